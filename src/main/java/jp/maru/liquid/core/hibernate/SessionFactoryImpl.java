/*
 * Loads a Spring application context from applicationContext.xml on the classpath and exposes its
 * sessionFactory bean; @Singleton keeps Guice to one instance, so the context is loaded once per
 * injector.
 */
package jp.maru.liquid.core.hibernate;

import com.google.inject.Singleton;

import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

@Singleton
public class SessionFactoryImpl implements SessionFactory
{
    private org.hibernate.SessionFactory _sessionFactory;

    public SessionFactoryImpl()
    {
        ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        // Throws if the bean is missing, and the cast fails if the bean is not a Hibernate
        // SessionFactory.
        _sessionFactory = (org.hibernate.SessionFactory) context.getBean("sessionFactory");
    }

    /**
     * {@inheritDoc}
     */
    public org.hibernate.SessionFactory getFactory()
    {
        return _sessionFactory;
    }

    /**
     * {@inheritDoc}
     */
    public Session openSession()
    {
        return _sessionFactory.openSession();
    }
}
