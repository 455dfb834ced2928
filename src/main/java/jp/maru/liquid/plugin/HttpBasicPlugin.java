package jp.maru.liquid.plugin;

import java.io.IOException;

import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * HTTPリクエスト基本プラグイン
 */
public interface HttpBasicPlugin extends Plugin {

  /**
   * リクエストを処理します。
   * @param request HTTPリクエスト
   * @param response HTTPレスポンス
   */
  public abstract void execute(HttpRequest request, HttpResponse response) throws IOException;
}
