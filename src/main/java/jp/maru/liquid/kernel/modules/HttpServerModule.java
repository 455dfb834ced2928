/*
 * Serves HTTP for plugged HttpServerPlugin instances through an injected HttpConnector,
 * registering one synchronous handler per plugin. Each request is wrapped in the framework's
 * request and response types and passed with the plugin to the strategy. The response is then
 * flushed and submitted in the same call, with interceptor hooks before and after. The connector
 * must be set before init and the strategy before any request, or the calls on them throw
 * NullPointerException.
 */
package jp.maru.liquid.kernel.modules;

import java.io.IOException;

import jp.maru.liquid.annotation.Plug;
import jp.maru.liquid.kernel.modules.http.AbstractNHttpRequestHandler;
import jp.maru.liquid.kernel.modules.http.DefaultHttpListener;
import jp.maru.liquid.kernel.modules.http.HttpConnector;
import jp.maru.liquid.kernel.modules.http.HttpCoreRequest;
import jp.maru.liquid.kernel.modules.http.HttpCoreResponse;
import jp.maru.liquid.kernel.modules.strategy.HttpStrategy;
import jp.maru.liquid.kernel.modules.strategy.Strategy;
import jp.maru.liquid.plugin.HttpServerCommonPlugin;
import jp.maru.liquid.plugin.HttpServerPlugin;
import jp.maru.liquid.plugin.Plugin;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.nio.protocol.NHttpResponseTrigger;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTPサーバモジュール．<p/>
 * HTTPサーバ機能をリスナへ提供します．<br/>
 * パブリックメソッド{@link #setConnector(HttpConnector)}からコネクタクラスを受け取り，
 * HTTPリクエストを処理します．<br/>
 * {@link SyncNHttpRequestHandlerImpl}が実際のリクエスト受け取りを行います．<br/>
 * また，ストラテジクラスの実行メソッドを呼び出します．<br/>
 * リクエストは，HttpCoreのHttpRequestからLiquid標準のHttpRequestへ
 * ラップしてリスナへ譲渡されます．<br/>
 * レスポンスも同様に，HttpCoreのHttpResponseがHttpResponseへラップされて譲渡されます．
 */
public class HttpServerModule extends AbstractModule {

    /** Logger */
    private static final Logger logger =
        LoggerFactory.getLogger(HttpServerModule.class);

    /** HTTPコネクタ */
    protected HttpConnector _connector;

    /** ストラテジ */
    protected HttpStrategy _strategy;

    /**
     * Skipping listen when the connector already listens lets a connector given to more than one
     * module listen only once.
     */
    @Override
    public void init() {
        // Listen
        if (!_connector.isListened()) {
            _connector.listen();
        }
    }

    /**
     * ストラテジを設定します．
     * @param strategy ストラテジ
     */
    @Override
    public void setStrategy(Strategy strategy) {
        // A strategy that is not an HttpStrategy throws ClassCastException here. Because
        // getStrategy returns it, ModuleManager also requires plugins to match the strategy's
        // @Plug.
        _strategy = (HttpStrategy)strategy;
    }

    /**
     * ストラテジを取得します．
     * @return ストラテジ
     */
    @Override
    public Strategy getStrategy() {
        return _strategy;
    }


    /**
     * HTTPサーバプラグインを接続します．
     * @param plugin プラグイン
     */
    @Plug(HttpServerPlugin.class)
    public void plug(Plugin plugin) {
        HttpServerPlugin serverPlugin = (HttpServerPlugin)plugin;
        // Each plugin gets its own handler instance, bound to that plugin.
        _connector.register(serverPlugin,
            new SyncNHttpRequestHandlerImpl(serverPlugin));
    }


    /**
     * HTTPコネクタを設定します．
     * @param connector コネクタ
     */
    public void setConnector(HttpConnector connector) {
        _connector = connector;
    }


    @Override
    public String toString() {
        return "HttpServerModule";
    }


    /**
     * 同期HTTPリクエストハンドラ
     */
    class SyncNHttpRequestHandlerImpl extends AbstractNHttpRequestHandler {

        private HttpServerCommonPlugin _plugin;

        SyncNHttpRequestHandlerImpl(HttpServerCommonPlugin plugin) {
            _plugin = plugin;
        }


        /*
         * Sync:
         * (1)リクエストを受け，ストラテジ実行;
         * (2)ストラテジ側でForward:
         */
        public void handle(HttpRequest request, HttpResponse response,
            NHttpResponseTrigger trigger, HttpContext context)
            throws HttpException, IOException {

            // 前処理の呼び出し
            callPreProcess();

            // Wrapping.
            HttpCoreRequest coreRequest = new HttpCoreRequest(request);
            // Everything runs on the calling thread, in this order: the strategy executes the
            // plugin, the buffered response is flushed, the post hook runs, and only then is the
            // response submitted. If the strategy or flush throws, handle exits before
            // callPostProcess and submitResponse.
            HttpCoreResponse coreResponse = new HttpCoreResponse(response);

            // 各種リスナの設定
            coreRequest.setHttpGenericListener(
                new DefaultHttpListener(coreRequest, coreResponse));

            // プラグインの実行
            _strategy.execute(_plugin, coreRequest, coreResponse);

            // フラッシュ
            coreResponse.flushBuffer();

            // 後処理の呼び出し
            callPostProcess();

            // Sync Response
            trigger.submitResponse(response);
        }
    }
}
