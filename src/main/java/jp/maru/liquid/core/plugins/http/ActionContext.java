/*
 * Gathers what a template can read for one request. The wrapped action, parameters, session and
 * errors go into the context map passed to the constructor, under "action", "params", "session"
 * and "errors". The request and response are kept only as fields. Because that map is the caller's
 * own object, these entries appear in it directly.
 */
package jp.maru.liquid.core.plugins.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.maru.liquid.core.plugins.http.util.ActionModelMap;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;
import jp.maru.liquid.util.StringHashMap;

/**
 * アクションクラスからテンプレートへアクセスするための中継となる
 * オブジェクト。
 *
 */
public class ActionContext {
	private ArrayList<ActionError> _actionErrors;
	private Map<String, Object> _contextMap;
	private Map<String, Object> _parameterMap;
	private Map<String, Object> _sessionMap;
	private Map<String, String> _errorMap;

	private HttpRequest _request;
	private HttpResponse _response;

	/**
	 * The errors map is registered here, so the "errors" key exists even if no error is ever
	 * added.
	 */
	public ActionContext(Map<String, Object> context) {
		_contextMap = context;
		_actionErrors = new ArrayList<ActionError>();
		_errorMap = new StringHashMap<String, String>();
		_contextMap.put("errors", _errorMap);
	}

	public void setAction(Object actionObject) {
		_contextMap.put("action", new ActionModelMap<String, Object>(actionObject));
	}

	public Map<String, Object> getParameters() {
		return _parameterMap;
	}

	public void setParameters(Map<String, Object> parameters) {
		this._parameterMap = parameters;
		_contextMap.put("params", parameters);
	}

	/**
	 * The list keeps every error in order, but the map keeps one message per property. A second
	 * error for the same property overwrites the earlier message in the map.
	 */
	public void addActionError(ActionError actionError) {
		_actionErrors.add(actionError);
		_errorMap.put(
				actionError.getPropertyName(),
				actionError.getMessage());
	}

	@SuppressWarnings("unchecked")
	public List<ActionError> getActionErrors() {
		// ArrayList.clone gives a shallow copy, so changing the returned list leaves the context's
		// own list unchanged.
		return (List<ActionError>) _actionErrors.clone();
	}

	public Map<String, Object> getContextMap() {
		return _contextMap;
	}

	public HttpRequest getRequest() {
		return _request;
	}

	public void setRequest(HttpRequest request) {
		this._request = request;
	}

	public HttpResponse getResponse() {
		return _response;
	}

	public void setResponse(HttpResponse response) {
		this._response = response;
	}

	public Map<String, Object> getSession() {
		return _sessionMap;
	}

	public void setSession(Map<String, Object> session) {
		_sessionMap = session;
		_contextMap.put("session", session);
	}

}
