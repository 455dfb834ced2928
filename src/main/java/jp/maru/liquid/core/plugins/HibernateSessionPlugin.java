/*
 * Session plugin that builds HibernateSession wrappers around the Hibernate SessionFactory it
 * receives by injection. The factory arrives through the @Inject setter, which runs when the
 * inherited init is called after an injector has been set.
 */
package jp.maru.liquid.core.plugins;

import com.google.inject.Inject;

import jp.maru.liquid.core.hibernate.HibernateSession;
import jp.maru.liquid.core.hibernate.SessionFactory;
import jp.maru.liquid.plugin.SessionPlugin;
import jp.maru.liquid.plugin.session.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSessionPlugin extends GuiceInjectorSupport implements SessionPlugin
{
    /** {@link Logger} */
    public static Logger logger = LoggerFactory.getLogger(HibernateSessionPlugin.class);

    /** インジェクションで受け取るSessionFactory */
    private SessionFactory _sessionFactory;

    /**
     * {@inheritDoc}
     */
    public Session createSession()
    {
        // Each call makes a new wrapper that is not yet open; callers must call open before using
        // it.
        return new HibernateSession(_sessionFactory.getFactory());
    }

    /**
     * {@inheritDoc}
     */
    public void refresh(Object object)
    {
        Session session = createSession();
        // open registers the session for this thread and nothing here closes it, so it stays open
        // until HibernateSession.releaseCurrentSession runs, as
        // ReleaseSessionInterceptor.postProcess does.
        session.open();
        session.refresh(object);
    }

    /**
     * Sets a hibernate sessionfactory
     *
     * @param sessionFactory hibernate sessionfactory
     */
    @Inject
    public void setSessionFactory(SessionFactory sessionFactory)
    {
        _sessionFactory = sessionFactory;
    }
}
