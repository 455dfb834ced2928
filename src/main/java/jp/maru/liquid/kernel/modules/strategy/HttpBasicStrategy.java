/*
 * Runs a request by casting the plugin to HttpBasicPlugin and passing it the request and response;
 * @Plug ties this strategy to that plugin type.
 */
package jp.maru.liquid.kernel.modules.strategy;

import java.io.IOException;

import jp.maru.liquid.annotation.Plug;
import jp.maru.liquid.plugin.HttpBasicPlugin;
import jp.maru.liquid.plugin.HttpServerCommonPlugin;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * HTTPストラテジ基本クラス
 */
@Plug(HttpBasicPlugin.class)
public class HttpBasicStrategy implements HttpStrategy {

  /**
   * A plugin that is not an HttpBasicPlugin makes the cast throw ClassCastException.
   */
  public void execute(HttpServerCommonPlugin plugin, HttpRequest request, HttpResponse response) throws IOException {
    ((HttpBasicPlugin)plugin).execute(request, response);
  }

  /*
   * (既存のJavadocを使用)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return "HttpBasicStrategy";
  }
}
