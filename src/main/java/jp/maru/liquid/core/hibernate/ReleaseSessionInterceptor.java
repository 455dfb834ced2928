/*
 * Module interceptor that does nothing before processing and, after processing, closes the current
 * thread's session in HibernateSession's pool, if there is one.
 */
package jp.maru.liquid.core.hibernate;

import jp.maru.liquid.kernel.modules.ModuleInterceptor;

/**
 * メインエントリのリクエストが処理された際に、紐づくSessionを開放します
 */
public class ReleaseSessionInterceptor implements ModuleInterceptor
{
    /**
     * {@inheritDoc}
     */
    public void preProcess()
    {
    }

    /**
     * {@inheritDoc}
     */
    public void postProcess()
    {
        HibernateSession.releaseCurrentSession();
    }
}
