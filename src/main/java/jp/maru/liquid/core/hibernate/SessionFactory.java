/*
 * Supplies the Hibernate SessionFactory and new Hibernate sessions; @ImplementedBy lets Guice
 * inject SessionFactoryImpl without an explicit binding.
 */
package jp.maru.liquid.core.hibernate;

import com.google.inject.ImplementedBy;

import org.hibernate.Session;

@ImplementedBy(SessionFactoryImpl.class)
public interface SessionFactory
{
    /**
     * hibernateのSessionFactoryを返します
     *
     * @return org.hibernate.SessionFactory
     */
    public org.hibernate.SessionFactory getFactory();

    /**
     * 対象のSessionを新規に開始します
     *
     * @return org.hibernate.Session
     */
    public Session openSession();
}
