/*
 * Adds asynchronous callbacks to a server plugin, one on connect, which also receives an
 * AsyncTrigger, and one on disconnect.
 */
package jp.maru.liquid.plugin;

import jp.maru.liquid.plugin.http.AsyncHttpEvent;
import jp.maru.liquid.plugin.http.AsyncTrigger;

/**
 * 非同期HttpServerPlugin
 */
public interface AsyncHttpServerPlugin extends HttpServerCommonPlugin {
  public void httpConnected(AsyncHttpEvent event, AsyncTrigger trigger);
  public void httpDisconnected(AsyncHttpEvent event);
}
