/*
 * Adapts a Hibernate transaction to the framework's Transaction interface, passing begin, commit
 * and rollback straight to the wrapped object.
 */
package jp.maru.liquid.core.hibernate;

import jp.maru.liquid.plugin.session.Transaction;

/**
 * hibernate Transaction のラッパー
 */
public class HibernateTransaction implements Transaction
{
    /** inner hibernate transaction */
    private org.hibernate.Transaction _transaction;

    /**
     * Constructor.
     *
     * @param transaction hibernate.Transaction
     */
    public HibernateTransaction(org.hibernate.Transaction transaction) {
        // HibernateSession.getTransaction builds one of these around its session's transaction and
        // caches it.
        _transaction = transaction;
    }

    /**
     * {@inheritDoc}
     */
    public void begin()
    {
        _transaction.begin();
    }

    /**
     * {@inheritDoc}
     */
    public void commit()
    {
        _transaction.commit();
    }

    /**
     * {@inheritDoc}
     */
    public void rollback()
    {
        _transaction.rollback();
    }
}
