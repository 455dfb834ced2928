/*
 * Variant of the HTTP server module for plugins that answer later; each plugged
 * AsyncHttpServerPlugin gets its own handler on the shared connector. A request is wrapped, the
 * wrappers and the plugin are stored in the HttpContext, and the plugin receives httpConnected
 * with an event and a trigger. The response is produced and submitted only when the plugin calls
 * resume. Connection close, timeout and fatal errors come back through an EventListener, which
 * rebuilds an event from the context attributes and sends httpDisconnected. Connect and disconnect
 * events for one request compare equal, so a plugin can key pending requests by them.
 */
package jp.maru.liquid.kernel.modules;

import java.io.IOException;

import jp.maru.liquid.annotation.Plug;
import jp.maru.liquid.kernel.modules.http.AbstractNHttpRequestHandler;
import jp.maru.liquid.kernel.modules.http.DefaultHttpListener;
import jp.maru.liquid.kernel.modules.http.HttpCoreRequest;
import jp.maru.liquid.kernel.modules.http.HttpCoreResponse;
import jp.maru.liquid.plugin.AsyncHttpServerPlugin;
import jp.maru.liquid.plugin.Plugin;
import jp.maru.liquid.plugin.http.AsyncHttpEvent;
import jp.maru.liquid.plugin.http.AsyncTrigger;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

import org.apache.http.HttpException;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.EventListener;
import org.apache.http.nio.protocol.NHttpResponseTrigger;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非同期HTTPモジュール
 */
public class AsyncHttpServerModule extends HttpServerModule {

    /** Logger */
    private static final Logger logger =
        LoggerFactory.getLogger(AsyncHttpServerModule.class);


    @Plug(AsyncHttpServerPlugin.class)
    public void plug(Plugin plugin) {
        // The cast relies on ModuleManager having matched the @Plug class first.
        AsyncHttpServerPlugin asyncPlugin = (AsyncHttpServerPlugin)plugin;
        _connector.register(asyncPlugin,
            new AsyncNHttpRequestHandlerImpl(asyncPlugin));
    }


    @Override
    public String toString() {
        return "AsyncHttpServerPlugin";
    }


    /**
     * 非同期リクエストハンドラ
     */
    class AsyncNHttpRequestHandlerImpl extends AbstractNHttpRequestHandler {

        /**
         * The plugin this handler serves; the listener compares the context's asyncPlugin
         * attribute with it by reference.
         */
        private AsyncHttpServerPlugin _plugin;

        /**
         * コンストラクタ
         * @param plugin プラグイン
         */
        AsyncNHttpRequestHandlerImpl(AsyncHttpServerPlugin plugin) {
            // Building a handler also registers a listener, so a handler is created once per
            // plugin, as plug does.
            _plugin = plugin;
            // A new listener is added for each plugged plugin; it raises disconnect events only
            // for the requests that this plugin handled.
            _connector.addEventListener(new AsyncEventListener());
        }


        /*
         * Async:
         * (1)リクエストを受け，リクエスト，レスポンス，トリガをイベント発
         *    行；(2)プラグイン側でリスナ実装，イベントを略同時発行:
         */
        public void handle(final org.apache.http.HttpRequest request,
            final org.apache.http.HttpResponse response,
            final NHttpResponseTrigger trigger,
            final HttpContext context) throws HttpException, IOException {

            // 前処理の呼び出し
            callPreProcess();

            // Wrapping HttpServer objects.
            final HttpCoreRequest coreRequest = new HttpCoreRequest(request);
            // Unlike the sync handler, handle returns right after httpConnected without running
            // the strategy. Until the plugin calls resume, no response is submitted and the
            // connection stays open.
            final HttpCoreResponse coreResponse =
                new HttpCoreResponse(response);

            // * HttpContextにリクエストとレスポンスをセットしておきます．
            // リスナの切断処理で呼び出してもらう為です．
            context.setAttribute("coreRequest", coreRequest);
            // The listener reads these attributes on disconnect; it raises an event only when
            // asyncPlugin is its own plugin, so not before a request has been handled.
            context.setAttribute("coreResponse", coreResponse);
            // asyncPlugin is set after both wrappers, so whenever a listener finds its plugin
            // here, the request and response it reads are already present.
            context.setAttribute("asyncPlugin", _plugin);


            // 各種リスナを設定
            coreRequest.setHttpGenericListener(
                new DefaultHttpListener(coreRequest, coreResponse));


            // connectedのイベント発行
            _plugin.httpConnected(new AsyncHttpEvent() {

                public HttpRequest getRequest() {
                    return coreRequest;
                }

                public HttpResponse getResponse() {
                    return coreResponse;
                }

                // Equality follows the request, so this event equals the
                // AsyncListenerHttpEvent later raised for the same request.
                public int hashCode() {
                    return coreRequest.hashCode();
                }

                public boolean equals(Object o) {
                    // Identity comes first; otherwise any AsyncHttpEvent holding this very
                    // coreRequest instance, compared by reference, counts as equal.
                    if (super.equals(o)) {
                        return true;
                    }
                    else if (o instanceof AsyncHttpEvent &&
                        ((AsyncHttpEvent)o).getRequest() == coreRequest) {
                        return true;
                    }

                    return false;
                }

                @Override
                public String toString() {
                    return "AsyncEvent[" + hashCode() + "]";
                }
            }, new AsyncTrigger() {

                // Guards against running the strategy and submitting twice. It is set only after
                // submitResponse succeeds, so if the strategy or the flush throws, a later resume
                // runs everything again.
                boolean _resumed;

                public void resume() throws IOException {
                    if (_resumed) {
                        return;
                    }

                    // プラグインの実行
                    _strategy.execute(_plugin, coreRequest, coreResponse);

                    // フラッシュ
                    coreResponse.flushBuffer();

                    // 後処理の呼び出し
                    callPostProcess();

                    // Submit Async Response
                    trigger.submitResponse(response);

                    _resumed = true;
                }
            });
        }


        /**
         * Asyncリスナ
         */
        class AsyncEventListener implements EventListener {

            /**
             * コネクションがオープンした時のリスナ
             * @param conn コネクション
             */
            public void connectionOpen(NHttpConnection conn) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Async connectionOpen -> " + conn);
                }
            }


            /**
             * コネクションがタイムアウトした時のリスナ
             * @param conn コネクション
             */
            public void connectionTimeout(NHttpConnection conn) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Async connectionTimeout -> " + conn);
                }

                // A connection never handled by an async handler has no asyncPlugin attribute, so
                // the null never matches and no event is raised.
                if (conn.getContext().getAttribute("asyncPlugin") == _plugin) {
                    // 切断イベント発行
                    _plugin.httpDisconnected(new AsyncListenerHttpEvent(conn));
                }

            }


            /**
             * コネクションがクローズした時のリスナ
             * @param conn コネクション
             */
            public void connectionClosed(NHttpConnection conn) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Async connectionClosed -> " + conn);
                }

                // Close, timeout and the two fatal callbacks each raise their own event, so one
                // request can reach httpDisconnected more than once; those events equal each other
                // and the connected event.
                if (conn.getContext().getAttribute("asyncPlugin") == _plugin) {
                    // 切断イベント発行
                    _plugin.httpDisconnected(new AsyncListenerHttpEvent(conn));
                }
            }



            /**
             * 致命的なIO例外が発生した時のリスナ
             * @param ex IOException
             * @param conn コネクション
             */
            public void fatalIOException(IOException ex, NHttpConnection conn) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Async fatalIOException -> " + conn);
                }

                if (conn.getContext().getAttribute("asyncPlugin") == _plugin) {
                    // 切断イベント発行
                    _plugin.httpDisconnected(new AsyncListenerHttpEvent(conn));
                }
            }


            /**
             * プロトコル例外が発生した時のリスナ
             * @param ex HttpException
             * @param conn コネクション
             */
            public void fatalProtocolException(HttpException ex,
                NHttpConnection conn) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Async fatalProtocolException -> " + conn);
                }

                if (conn.getContext().getAttribute("asyncPlugin") == _plugin) {
                    // 切断イベント発行
                    _plugin.httpDisconnected(new AsyncListenerHttpEvent(conn));
                }
            }
        }
    }



    /**
     * Asyncリスナから発行する切断時のイベントクラス
     */
    static class AsyncListenerHttpEvent implements AsyncHttpEvent {

        /**
         * Read once at construction, so they hold whatever the context attributes were when the
         * disconnect callback fired.
         */
        private HttpCoreRequest _coreRequest;

        private HttpCoreResponse _coreResponse;

        /**
         * コンストラクタ
         * @param conn コネクション
         */
        AsyncListenerHttpEvent(NHttpConnection conn) {
            _coreRequest = (HttpCoreRequest)
                    conn.getContext().getAttribute("coreRequest");
            _coreResponse = (HttpCoreResponse)
                conn.getContext().getAttribute("coreResponse");
        }

        /**
         * リクエストを取得します．
         * @return HTTPリクエスト
         */
        public HttpRequest getRequest() {
            return _coreRequest;
        }


        /**
         * レスポンスを取得します．
         * @return HTTPレスポンス
         */
        public HttpResponse getResponse() {
            return _coreResponse;
        }

        /**
         * ハッシュコードを取得します．
         * リクエストのハッシュコードを返します．
         * @return ハッシュコード
         */
        public int hashCode() {
            // Uses the request's hash, like the connected event, so equal events land in the same
            // bucket of a hash-based collection.
            return _coreRequest.hashCode();
        }

        /**
         * 同値判定を行います．
         * @param o 判定オブジェクト
         * @return 同一ならtrue
         */
        public boolean equals(Object o) {
            // Equal to any AsyncHttpEvent whose getRequest returns this same coreRequest,
            // including the anonymous connected event built in handle.
            if (super.equals(o)) {
                return true;
            }
            else if (o instanceof AsyncHttpEvent &&
                ((AsyncHttpEvent)o).getRequest() == _coreRequest) {
                return true;
            }

            return false;
        }


        /**
         * 文字列に変換します．
         * イベントクラスの文字列とハッシュコードです．
         * @return 文字列
         */
        @Override
        public String toString() {
            // The text shows the request's hash, so the connected and disconnected events for one
            // request print the same.
            return "AsyncEvent[" + hashCode() + "]";
        }
    }
}
