/*
 * Plugin that stores and returns the URI it binds to.
 */
package jp.maru.liquid.plugin;

/**
 * 共通サーバープラグイン
 */
public interface HttpServerCommonPlugin extends Plugin {
  public void setBindURI(String bindURI);
  public String getBindURI();
}
