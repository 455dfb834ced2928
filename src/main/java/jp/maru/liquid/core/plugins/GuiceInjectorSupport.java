/*
 * Base class that gives subclasses Guice member injection on demand: setInjector must be called
 * before init, which injects this object's @Inject members.
 */
package jp.maru.liquid.core.plugins;

import com.google.inject.Injector;

public class GuiceInjectorSupport
{
    /** injector instance */
    Injector _injector;

    /**
     * 保持しているインジェクタによるBindingを実行します。
     */
    public void init()
    {
        _injector.injectMembers(this);
    }

    /**
     * Injectorを受け取ります
     *
     * @param injector
     */
    public void setInjector(Injector injector) {
        this._injector = injector;
    }
}
