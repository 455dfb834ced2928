/*
 * Checked exception carrying a message for failures while preparing an action.
 */
package jp.maru.liquid.core.plugins.http;

public class HttpServerException extends Exception {
	public HttpServerException(String msg) {
		super(msg);
	}
}
