/*
 * Plugin that creates Session objects and refreshes a given target.
 */
package jp.maru.liquid.plugin;

import jp.maru.liquid.plugin.session.Session;

/**
 * セッションプラグイン
 */
public interface SessionPlugin extends Plugin {
  public Session createSession();
  public void refresh(Object target);
}
