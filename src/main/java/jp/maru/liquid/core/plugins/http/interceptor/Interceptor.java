/*
 * Wraps an action call; implementations return a result string or delegate to invocation.invoke().
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.core.plugins.http.ActionInvocation;

/**
 * action 対して操作を行うインターセプターインターフェース
 */
public interface Interceptor {
  String intercept(ActionInvocation invocation);
}
