/*
 * Checked exception carrying an error message returned by the API server.
 */
package com.valdarix.api.utils;

/**
 * API返回错误，message为服务器返回的错误信息
 */
public class SDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDKException(String msg) {
		super(msg);
	}
}
