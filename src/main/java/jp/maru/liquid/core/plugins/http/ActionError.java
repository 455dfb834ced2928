/*
 * Holds a property name and error message, both fixed at construction with no setters;
 * ActionContext files each message under its property name.
 */
package jp.maru.liquid.core.plugins.http;

public class ActionError {
	private String _propertyName;
	private String _message;

	public ActionError(String propertyName, String message) {
		this._propertyName = propertyName;
		this._message = message;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	public String getMessage() {
		return _message;
	}
}
