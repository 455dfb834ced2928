/*
 * Implemented by actions that HttpInterceptor gives the context's session map.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import java.util.Map;

/**
 * セッション 注入用インターフェース
 */
public interface SessionAware {
  void setSession(Map<String, Object> session);
}
