package jp.maru.liquid.kernel.modules;

/**
 * モジュールインターセプタ．
 */
public interface ModuleInterceptor {

    /**
     * 処理の前に呼び出されます．
     */
    public void preProcess();

    /**
     * 処理の後に呼び出されます．
     * preProcess()の後に呼び出されるとは限りません．
     */
    public void postProcess();
}
