/*
 * Handle with a single resume call that may throw IOException.
 */
package jp.maru.liquid.plugin.http;

import java.io.IOException;

/**
 * 非同期トリガー
 */
public interface AsyncTrigger {
  public void resume() throws IOException;
}
