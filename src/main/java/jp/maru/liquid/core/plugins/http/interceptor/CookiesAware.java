/*
 * Lets an action receive cookies as a map of strings.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import java.util.Map;

/**
 * Cookies 注入用インターフェース
 */
public interface CookiesAware {
  void setCookiesMap(Map<String, String> cookiesMap);
}
