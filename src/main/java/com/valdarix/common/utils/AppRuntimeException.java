/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException.
 */
package com.valdarix.common.utils;

public class AppRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppRuntimeException() {
	}

	public AppRuntimeException(final String message) {
		super(message);
	}

	public AppRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public AppRuntimeException(final Throwable cause) {
		super(cause);
	}
}
