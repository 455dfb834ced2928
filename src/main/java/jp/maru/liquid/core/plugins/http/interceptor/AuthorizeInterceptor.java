/*
 * Gates an action behind a login check: intercept reads the request's session and cookies and
 * hands them to the subclass's authorize. It then either continues the chain or returns the action
 * class's AuthFailedTo value as the result.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.core.plugins.http.ActionContext;
import jp.maru.liquid.core.plugins.http.ActionInvocation;
import jp.maru.liquid.core.plugins.http.annotation.AuthFailedTo;
import jp.maru.liquid.plugin.http.Cookie;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpSession;

/**
 * 認証チェック用インターセプタ
 * 画面にアクセスする場合にHTTPセッションやクッキーを元に
 * ログインチェックを行う
 */
public abstract class AuthorizeInterceptor implements Interceptor {
  /**
   * 認証チェックインターセプタ
   */
  public String intercept(ActionInvocation invocation) {
    Object action = invocation.getAction();
    ActionContext context = invocation.getInvocationContext();
    HttpRequest request = context.getRequest();

    Cookie[] cookies = request.getCookies();
    if (!authorize(request.getSession(), cookies)) {
      AuthFailedTo failedReturn = action.getClass().getAnnotation(AuthFailedTo.class);
      return failedReturn.value();
    }

    return invocation.invoke();
  }

  /**
   * Subclasses decide from the session and cookies; returning false stops the chain before the
   * action runs.
   */
  public abstract boolean authorize(HttpSession session, Cookie[] cookies);
}
