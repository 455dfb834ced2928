/*
 * Implemented by actions that want HttpInterceptor to inject the current request.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.plugin.http.HttpRequest;

/**
 * HttpRequest 注入用インターフェース
 */
public interface HttpRequestAware {
    void setHttpRequest(HttpRequest request);
}
