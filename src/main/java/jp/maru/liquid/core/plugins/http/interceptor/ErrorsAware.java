package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.core.plugins.http.ActionErrorProxy;

/**
 * エラー保持インターフェース
 */
public interface ErrorsAware {

  /**
   * エラー保持設定
   * @param proxy
   */
  void setActionErrorProxy(ActionErrorProxy proxy);
}
