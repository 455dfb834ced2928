/*
 * Error raised when a plugin's declared dependency is not loaded; catch (Exception) blocks do not
 * catch it.
 */
package jp.maru.liquid.kernel;

/**
 * プラグインが読み込まれていない場合に発生するエラー．
 */
public class PluginNotLoadedError extends Error {

    public PluginNotLoadedError(String message) {
        super(message);
    }
}
