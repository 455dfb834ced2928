/*
 * Implemented by actions that want HttpInterceptor to inject the current response.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * HttpResponse 注入用インターフェース
 */
public interface HttpResponseAware {
    void setHttpResponse(HttpResponse response);
}
