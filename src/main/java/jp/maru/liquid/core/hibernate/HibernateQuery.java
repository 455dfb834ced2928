/*
 * Query that runs itself against a Hibernate Session, which HibernateSession.execute supplies.
 */
package jp.maru.liquid.core.hibernate;

import jp.maru.liquid.plugin.session.Query;

import org.hibernate.Session;

public interface HibernateQuery<T> extends Query<T>
{
    public T execute(Session session);
}
