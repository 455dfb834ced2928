/*
 * Creates the proxy for an action class and method. Guice uses DefaultActionProxyFactory through
 * @ImplementedBy when nothing else is bound.
 */
package jp.maru.liquid.core.plugins.http;

import com.google.inject.ImplementedBy;

import jp.maru.liquid.plugin.http.HttpRequest;

@ImplementedBy(DefaultActionProxyFactory.class)
public interface ActionProxyFactory {
	public ActionProxy createActionProxy(
			HttpRequest request,
			ActionContext actionContext,
			Class<? extends Object> action,
			String method
			) throws HttpServerException;
}
