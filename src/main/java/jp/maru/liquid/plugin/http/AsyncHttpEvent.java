/*
 * Pairs the request and response of one asynchronous HTTP exchange.
 */
package jp.maru.liquid.plugin.http;

/**
 * 非同期イベント
 */
public interface AsyncHttpEvent {
  public HttpRequest getRequest();
  public HttpResponse getResponse();
}
