/*
 * Wraps one Hibernate session per thread. open either opens a new Hibernate session or, when the
 * current thread already has a wrapper in the static pool, borrows that wrapper's underlying
 * session, and then registers itself as the thread's entry. execute, refresh and the transaction
 * methods all work on that underlying session, so open must be called first. close, or the static
 * releaseCurrentSession, closes the underlying session and removes the thread's entry.
 */
package jp.maru.liquid.core.hibernate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.maru.liquid.plugin.session.Query;
import jp.maru.liquid.plugin.session.Session;
import jp.maru.liquid.plugin.session.Transaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSession implements Session
{
    public static Logger logger = LoggerFactory.getLogger(HibernateSession.class);

    /** session pool */
    private static final Map<Thread, Session> __sessionPool = new ConcurrentHashMap<Thread, Session>();

    /** hibernate SessionFactory */
    private org.hibernate.SessionFactory _sessionFactory;

    /** inner hibernate session */
    private org.hibernate.Session _session;

    /** inner hibernate transaction */
    private Transaction _transaction;

    /**
     * Constructor.
     *
     * @param sessionFactory hibernate sessionfactory
     */
    public HibernateSession(org.hibernate.SessionFactory sessionFactory) {
        _sessionFactory = sessionFactory;
    }

    /**
     * {@inheritDoc}
     */
    public void open()
    {
        // Only HibernateSession instances are ever put in the pool, by this method, so the cast
        // holds; two wrappers opened on one thread end up sharing a single Hibernate session.
        HibernateSession session = (HibernateSession) __sessionPool.get(
                Thread.currentThread());
        if (session == null) {
            _session = _sessionFactory.openSession();
        } else {
            _session = session._session;
        }
        // The newest wrapper replaces any earlier one as the thread's entry, so
        // releaseCurrentSession closes through this one.
        __sessionPool.put(Thread.currentThread(), this);

        if (logger.isDebugEnabled()) {
            if (session == null)
                logger.debug("Session is attached. -> " + Thread.currentThread());
            else if (logger.isDebugEnabled())
                logger.debug("Session is re-used. -> " + Thread.currentThread());
        }
    }

    /**
     * {@inheritDoc}
     */
    public <T> T execute(Query<T> query)
    {
        // The query must be a HibernateQuery, otherwise this cast throws ClassCastException.
        HibernateQuery<T> hquery = (HibernateQuery<T>) query;
        return hquery.execute(_session);
    }

    /**
     * {@inheritDoc}
     */
    public void close()
    {
        // Closing any wrapper closes the shared Hibernate session, and the thread's pool entry is
        // dropped even when it holds a different wrapper.
        _session.close();

        __sessionPool.remove(Thread.currentThread());

        if (logger.isDebugEnabled())
            logger.debug("Session is released. -> " + Thread.currentThread());
    }

    /**
     * {@inheritDoc}
     */
    public Transaction beginTransaction()
    {
        // Reuses the cached wrapper from getTransaction, so repeated calls begin the same
        // Hibernate transaction object again.
        _transaction = getTransaction();
        _transaction.begin();
        return _transaction;
    }

    /**
     * {@inheritDoc}
     */
    public Transaction getTransaction()
    {
        // Created lazily from the open session and cached for the life of this wrapper.
        if (_transaction == null) {
            _transaction = new HibernateTransaction(_session.getTransaction());
        }
        return _transaction;
    }

    /**
     * 現在のスレッドが持つSessionを閉じます
     */
    public static void releaseCurrentSession()
    {
        // Does nothing when the thread has no entry, for example when open was never called or
        // close already ran.
        Session session = __sessionPool.get(Thread.currentThread());
        if (session != null) {
            session.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void refresh(Object object)
    {
        _session.refresh(object);
    }
}
