/*
 * Base for modules, with no-op init and strategy handling plus optional interceptor hooks.
 * getStrategy returns null, so ModuleManager matches plugins on the module's own @Plug alone
 * unless a subclass overrides it.
 */
package jp.maru.liquid.kernel.modules;

import jp.maru.liquid.kernel.modules.strategy.Strategy;

/**
 * 抽象モジュールクラス．
 */
abstract class AbstractModule implements Module {

    /** インターセプタ */
    protected ModuleInterceptor _interceptor;


    public void init() {

    }

    /**
     * The argument is dropped; subclasses that use strategies override both this and getStrategy.
     */
    public void setStrategy(Strategy strategy) {

    }

    public Strategy getStrategy() {
        return null;
    }

    public void setInterceptor(ModuleInterceptor interceptor ) {
        _interceptor = interceptor;
    }

    /**
     * サブクラスから前処理を呼び出す出口です．
     */
    protected void callPreProcess() {
        // With no interceptor set, pre- and post-processing do nothing.
        if (_interceptor != null) {
            _interceptor.preProcess();
        }
    }

    /**
     * サブクラスから後処理を呼び出す出口です．
     */
    protected void callPostProcess() {
        if (_interceptor != null) {
            _interceptor.postProcess();
        }
    }
}
