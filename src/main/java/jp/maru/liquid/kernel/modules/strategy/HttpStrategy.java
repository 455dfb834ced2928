package jp.maru.liquid.kernel.modules.strategy;

import java.io.IOException;

import jp.maru.liquid.plugin.HttpServerCommonPlugin;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * HTTPストラテジーインターフェース
 */
public interface HttpStrategy extends Strategy {

  /**
   * リクエストを処理します。
   * @param plugin プラグイン
   * @param request HTTPリクエスト
   * @param response HTTPレスポンス
   * @throws IOException
   */
  public void execute(HttpServerCommonPlugin plugin, HttpRequest request, HttpResponse response) throws IOException;
}
