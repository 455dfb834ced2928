/*
 * Thrown when the requested action method cannot be found by name.
 */
package jp.maru.liquid.core.plugins.http;

public class HttpFileNotFoundException extends HttpServerException {
	public HttpFileNotFoundException(String msg) {
		super(msg);
	}
}
