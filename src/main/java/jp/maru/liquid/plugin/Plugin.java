package jp.maru.liquid.plugin;

/**
 * Pluginインターフェース
 */
public interface Plugin {

  /**
   * 初期化します
   */
  public void init();
}
