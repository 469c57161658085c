package com.valdarix.api.utils;

/**
 * html广告内容处理
 */
public class H5Utils {

	/**
	 * Returns a whole html page: a full document is kept as it is, a fragment is put into a plain
	 * page with no margins.
	 */
	public static String getHtmlData(String h5data) {
		// Case-insensitive test; h5data must not be null.
		if (h5data.toLowerCase().contains("<html")) {
			return h5data;
		}
		return "<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\">"
				+ "</head><body style=\"margin:0;padding:0\">" + h5data + "</body></html>";
	}
}
