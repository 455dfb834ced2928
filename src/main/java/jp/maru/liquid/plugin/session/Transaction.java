/*
 * Transaction contract with begin, commit and rollback operations.
 */
package jp.maru.liquid.plugin.session;

/**
 * トランザクション
 */
public interface Transaction {

  public void begin();

  public void commit();

  public void rollback();
}
