/*
 * Plugin with a single execute method that takes no arguments and returns nothing.
 */
package jp.maru.liquid.plugin;

/**
 * 実行可能プラグイン
 */
public interface ExecutablePlugin extends Plugin {
  public void execute();
}
