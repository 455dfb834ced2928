package jp.maru.liquid.plugin;

import java.io.IOException;
import java.util.Map;

import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

/**
 * テンプレートプラグイン
 */
public interface HttpTemplatePlugin extends Plugin {

  /**
   * ビジネスロジックを実行します
   * @param request HTTPリクエスト
   * @param response HTTPレスポンス
   * @param model モデルマップ
   * @return テンプレート名
   * @throws IOException
   */
  public String action(HttpRequest request, HttpResponse response, Map<String, Object> model) throws IOException;
  /**
   * Used as a file system directory; a relative path resolves against the process working
   * directory.
   */
  public String getTemplatePath();
}
