/*
 * Session contract that opens and closes, runs typed queries, manages transactions and refreshes
 * entities.
 */
package jp.maru.liquid.plugin.session;

/**
 * セッションインターフェース
 */
public interface Session {

  public void open();
  public void close();
  public <T> T execute(Query<T> query);
  public Transaction beginTransaction();
  public Transaction getTransaction();
  public void refresh(Object entity);
}
