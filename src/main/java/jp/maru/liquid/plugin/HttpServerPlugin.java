package jp.maru.liquid.plugin;

/**
 * サーバープラグイン
 */
public interface HttpServerPlugin extends HttpServerCommonPlugin {

}
