/*
 * Runs the controller for one request. The constructor gets an ActionProxyFactory through Guice
 * member injection. The first execute call lazily builds an ActionContext from the request. Each
 * execute resolves an action class and method from a name, runs them through a proxy and returns
 * the template name. Content type and character encoding are written to the response as soon as
 * they are set. A model map must be set before the first execute, because the context is built
 * only once and keeps the map it was given.
 */
package jp.maru.liquid.core.plugins.http;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import jp.maru.liquid.core.GuiceModule;
import jp.maru.liquid.core.plugins.http.util.ActionHelper;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * <p>{@link ActionProxy}をリクエストに応じて適宜生成し、コントローラ
 * 部分を実行するクラスです。</p>
 *
 */
public class ActionEngine {
	/** デフォルトの実行メソッド名です。 */
	private static String DEFAULT_METHOD = "index";

	// コントローラに関わるオブジェクト
	private HttpRequest _request;
	private HttpResponse _response;
	private String _contentType = "text/html";
	private String _characterEncoding;

	private String _actionName;
	private String _actionClass;
	private Map<String, Object> _modelMap;
	private boolean _initRequest;

	private ActionContext _actionContext;
	private ActionProxyFactory _actionProxyFactory; // injected from guice.

	/**
	 * <p>新たにコントローラを生成します。</p>
	 * @param actionClass アクションクラスの名前です
	 * @param request
	 * @param response
	 */
	public ActionEngine(String actionClass, HttpRequest request, HttpResponse response) {
		if (actionClass == null)
			throw new NullPointerException("ActionClass is null.");
		if (request == null)
			throw new NullPointerException("HttpRequest is null.");
		if (response == null)
			throw new NullPointerException("HttpResponse is null.");

		this._actionClass = actionClass;
		this._request = request;
		this._response = response;

		// A fresh injector per engine calls the @Inject setter below. ActionProxyFactory names
		// DefaultActionProxyFactory through @ImplementedBy, which applies when GuiceModule binds
		// nothing else for it.
		Injector injector = Guice.createInjector(new GuiceModule());
		injector.injectMembers(this);
	}

	/**
	 * <p>コンテントタイプをセットします。"; charset=" にキャラクタセットを
	 * 付加したものを実際にセットする値とします。</p>
	 * @param contentType
	 */
	public void setContentType(String contentType) {
		this._contentType = contentType;

		StringBuilder responseContentType = new StringBuilder();
		responseContentType.append(contentType);
		// With encoding "UTF-8" already set, "text/html" is sent as "text/html; charset=UTF-8";
		// before any encoding is set, only the bare type is sent.
		if (_characterEncoding != null)
			responseContentType.append("; charset=").append(_characterEncoding);
		_response.setContentType(responseContentType.toString());
	}

	/**
	 * <p>リクエスト/レスポンスビッドのキャラクタセットをセットします。</p>
	 * @param encoding
	 * @throws UnsupportedEncodingException
	 */
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		this._characterEncoding = encoding;
		_request.setCharacterEncoding(encoding);
		// The stored content type is sent again with the new charset, so calling this after
		// setContentType keeps the chosen type.
		_response.setContentType(_contentType + "; charset=" + encoding);
	}

	/**
	 * <p>アクションクラスのModelMapを設定します。</p>
	 */
	public void setModelMap(Map<String, Object> modelMap) {
		this._modelMap = modelMap;
	}

	private void initRequest() {
		if (!_initRequest) {
			// The name is the URI after the first slash past position 0: "/app/user/list" gives
			// "user/list". With no second slash, indexOf yields -1 and the whole URI is kept.
			_actionName = _request.getRequestURI().substring(_request.getRequestURI().indexOf('/', 1) + 1);
			if (_modelMap == null) _modelMap = new HashMap<String, Object>();
			_actionContext = new ActionContext(_modelMap);
			_actionContext.setParameters(ActionHelper.getParameters(_request));
			_actionContext.setRequest(_request);
			_actionContext.setResponse(_response);
			_actionContext.setSession(new SessionMap<String, Object>(_request));
			// The flag makes later calls do nothing, so parameters and session are read only once
			// per engine.
			_initRequest = true;
		}
	}

	/**
	 * <p>リクエストに応じた {@link ActionProxy} のExecuteメソッドを実行します。
	 * 実行するメソッドは通常は **index** で、Templateという名前でセットさ
	 * れたファイル名が返ってきます。返り値がnullの場合、通常は
	 * 実行されたMethod名が使用され、**GetData** 実行後の場合は **GetData.ftl** などが使用されます。</p>
	 * @return テンプレート名を返します({@link ActionProxy#execute()}の実行結果)
	 * @throws HttpServerException
	 * @throws ClassNotFoundException
	 */
	public String execute() throws HttpServerException, ClassNotFoundException {
		initRequest();
		return execute(_actionName, DEFAULT_METHOD);
	}

	/**
	 * <p>指定されたActionクラスの指定されたMethodを実行します。</p>
	 * @param actionName アクションクラスの名前です。
	 * @param methodName 実行するメソッドの名前です。
	 * @return テンプレート名を返します({@link ActionProxy#execute()}の実行結果)
	 * @throws ClassNotFoundException
	 * @throws HttpServerException
	 */
	@SuppressWarnings("unchecked")
	public String execute(String actionName, String methodName) throws HttpServerException, ClassNotFoundException {
		initRequest();

		// Splits at the first slash. "user/list" gives action "user" and method "list", and
		// "user/" keeps the method passed in. "user/a/b" gives method "a/b".
		int slashPos = actionName.indexOf('/');
		if (slashPos > -1) {
			// 最後がスラッシュの場合はメソッド名を変更しない
			if (slashPos != actionName.length() - 1) {
				methodName = actionName.substring(slashPos + 1);
			}
			actionName = actionName.substring(0, slashPos);
		}

		// Each "*" in the configured pattern is replaced by the action name exactly as given:
		// "app.*Action" with "user" loads "app.userAction".
		Class action = Class.forName(_actionClass.replace("*", actionName));
		ActionProxy actionProxy = _actionProxyFactory.createActionProxy(_request, _actionContext, action, methodName);
		return actionProxy.execute();
	}

	@Inject
	public void setActionProxyFactory(ActionProxyFactory actionProxyFactory) {
		this._actionProxyFactory = actionProxyFactory;
	}
}
