/*
 * Runs a configured action class for a request through ActionEngine and turns the action's string
 * result into what the template layer should render. A result ending in "()" names another action
 * and method to run on the same engine. A result starting with ">" redirects, null means nothing
 * is rendered, and any other string is returned as the template name. A missing action class or a
 * not-found server error answers 404, other server errors answer 500, and each caught error
 * returns null.
 */
package jp.maru.liquid.core.plugins;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.maru.liquid.core.plugins.http.ActionEngine;
import jp.maru.liquid.core.plugins.http.HttpFileNotFoundException;
import jp.maru.liquid.core.plugins.http.HttpServerException;
import jp.maru.liquid.plugin.HttpServerPlugin;
import jp.maru.liquid.plugin.HttpTemplatePlugin;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action のTemplate実行Plugin
 */
public class HttpActionPlugin implements HttpServerPlugin, HttpTemplatePlugin
{
    /** {@link Logger} */
    private static final Logger logger = LoggerFactory.getLogger(HttpActionPlugin.class);

    /** Actionがフォワードし合う最大深度 */
    private static final int MAX_FORWARD = 10;

    /**
     * Name of the action class handed to a new ActionEngine on every request.
     */
    private String _actionClass;

    /** template path */
    private String _templatePath;

    /** bind uri */
    private String _bindUri;

    /** encoding */
    private String _encoding;

    /**
     * {@inheritDoc}
     */
    public void init()
    {
        // No setup is needed; all configuration arrives through the setters.
        return;
    }

    /**
     * {@inheritDoc}
     */
    public String action(HttpRequest request, HttpResponse response, Map<String, Object> model)
    {
        // Counts passes through the loop below: the check i++ < MAX_FORWARD succeeds for i = 0
        // through 9 and fails at 10, so the body runs at most 11 times, and after that the method
        // falls through to return null with no template.
        int i = 0;
        try {
            // A fresh engine is built per request, and this same engine then runs every forwarded
            // action, with content type text/html in the configured encoding.
            ActionEngine engine = new ActionEngine(_actionClass, request, response);
            engine.setContentType("text/html");
            engine.setCharacterEncoding(_encoding);
            // The caller's model map is set once, before the first action runs, on the engine used
            // for the whole forward chain.
            engine.setModelMap(model);

            // A null result, first or forwarded, means the action dealt with the response itself,
            // so no template is rendered.
            String template = engine.execute();

            do {
                if (template == null)
                    return null;

                if (template.endsWith("()")) {
                    // アクションの実行結果が「アクション名/メソッド名()」だった場合は、次のアクションを実行する
                    int delim = template.indexOf('/');
                    // For "user/list()", delim is 4, so actionName is "user" and methodName is
                    // "list", with the trailing "()" cut off.
                    String actionName = template.substring(0, delim);
                    String methodName = template.substring(delim + 1, template.length() - 2);
                    template = engine.execute(actionName, methodName);
                    // In a do-while, continue jumps to the loop condition, so each forward counts
                    // against MAX_FORWARD.
                    continue;
                } else if (template.startsWith(">")) {
                    //支持されたテンプレート名が > で始まっていた場合は
                    // リダイレクトと解釈する
                    String url = template.substring(1);
                    // For ">/login" the redirect target is "/login"; null is returned so no
                    // template is rendered after the redirect.
                    response.sendRedirect(url);

                    return null;
                }
                // テンプレートのレンダリングへ処理を渡す
                return template;
            } while (i++ < MAX_FORWARD);

        } catch (ClassNotFoundException cnfe) {
            // An unknown action class becomes a 404.
            logger.warn("Action is not found. " + request.getRequestURI());
            sendError(response, HttpResponse.SC_NOT_FOUND);
        } catch (UnsupportedEncodingException se) {
            // Only logged: no error status is sent, and the method returns null.
            logger.error("Encoding is unsupported. " + _encoding);
        } catch (HttpServerException hse) {
            logger.warn(hse.getMessage());
            // A not-found error produces a 404, any other server error a 500.
            sendError(response, hse instanceof HttpFileNotFoundException ? HttpResponse.SC_NOT_FOUND : 500);
        }
        // Reached after any caught exception or when the forward limit is used up.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setBindURI(String uri)
    {
        _bindUri = uri;
    }

    /**
     * {@inheritDoc}
     */
    public String getBindURI() {
        return _bindUri;
    }

    /**
     * {@inheritDoc}
     */
    public void setTemplatePath(String templatePath) {
        _templatePath = templatePath;
    }

    /**
     * {@inheritDoc}
     */
    public String getTemplatePath() {
        return _templatePath;
    }

    /**
     * Action class name
     * @param actionClass The actionClass to set.
     */
    public void setActionClass(String actionClass)
    {
        _actionClass = actionClass;
    }

    /**
     * エンコード文字列
     * @param encoding The encoding to set.
     */
    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }

    /**
     * ServletResponseのsendErrorをラップします。
     *
     * @param response HttpServletResponse
     * @param sc status code
     */
    private static void sendError(HttpResponse response, int sc)
    {
        // Failures while sending the error status are logged rather than thrown, so the catch
        // blocks in action cannot throw from here.
        try {
            response.sendError(sc);
        } catch (IOException ioe) {
            logger.warn(ioe.getMessage(), ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // Fixed name, the same whatever action class is configured.
        return "HttpActionPlugin";
    }
}
