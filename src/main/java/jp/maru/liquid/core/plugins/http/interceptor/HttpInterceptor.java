/*
 * Injects the context's request, response and session into an action according to which of
 * HttpRequestAware, HttpResponseAware and SessionAware it implements, then continues the chain.
 * Each check is independent, so an action implementing all three receives all three, and one
 * implementing none is invoked untouched.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.core.plugins.http.ActionContext;
import jp.maru.liquid.core.plugins.http.ActionInvocation;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * HTTP関連でリクエスト、レスポンスを注入するInterceptor
 */
public class HttpInterceptor implements Interceptor {
    public String intercept(ActionInvocation invocation) {
        Object action = invocation.getAction();
        ActionContext context = invocation.getInvocationContext();

        // 各Awareを実装したアクションにリクエスト、レスポンス、セッションを注入
        if (action instanceof HttpRequestAware) {
            HttpRequest request = context.getRequest();
            HttpRequestAware requestAware = (HttpRequestAware) action;
            requestAware.setHttpRequest(request);
        }

        if (action instanceof HttpResponseAware) {
            HttpResponse response = context.getResponse();
            HttpResponseAware responseAware = (HttpResponseAware) action;
            responseAware.setHttpResponse(response);
        }

        if (action instanceof SessionAware) {
            SessionAware sessionAware = (SessionAware)action;
            sessionAware.setSession(context.getSession());
        }
        // Runs after injection, so the action already holds these values when invoked.
        return invocation.invoke();
    }

}
