/*
 * Subtype of AppRuntimeException that only adds constructors passing message and cause through, so
 * cancellation can be caught apart from other AppRuntimeException failures.
 */
package com.valdarix.common.utils;

public class AppRuntimeCancelException extends AppRuntimeException {
			private static final long serialVersionUID = -1273223116570415161L;

			  public AppRuntimeCancelException() {
			  }

	public AppRuntimeCancelException(final String message) {
		super(message);
	}

	public AppRuntimeCancelException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public AppRuntimeCancelException(final Throwable cause) {
		super(cause);
	}
}
