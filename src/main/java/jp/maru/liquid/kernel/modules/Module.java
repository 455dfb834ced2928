package jp.maru.liquid.kernel.modules;

import jp.maru.liquid.kernel.modules.strategy.Strategy;
import jp.maru.liquid.plugin.Plugin;

/**
 * モジュール共通インターフェース．
 */
public interface Module {

    /**
     * 各モジュールが起動時に処理する初期化コードです．
     */
    public void init();


    /**
     * プラグインを接続するためのメソッドです．
     * @param plugin プラグイン
     */
    public void plug(Plugin plugin);

    /**
     * ストラテジを設定します．
     * @param strategy ストラテジ
     */
    public void setStrategy(Strategy strategy);

    /**
     * ストラテジを取得します．
     * @return ストラテジ
     */
    public Strategy getStrategy();

    /**
     * インターセプタを設定します．
     * @param interceptor インターセプタ
     */
    public void setInterceptor(ModuleInterceptor interceptor);
}
