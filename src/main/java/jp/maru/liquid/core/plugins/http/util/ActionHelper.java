/*
 * Static helpers for the MVC plugin's HTTP actions. One copies every request parameter into a map
 * and logs each at debug level. The other renders the errors collected on an ActionContext as a
 * JSON failure object. The two methods share no state and can be called in any order.
 */
package jp.maru.liquid.core.plugins.http.util;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import jp.maru.liquid.core.plugins.http.ActionContext;
import jp.maru.liquid.core.plugins.http.ActionError;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.util.StringHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MVCプラグインの補助クラス．
 */
public class ActionHelper {

    private static final Logger logger =
        LoggerFactory.getLogger(ActionHelper.class);

    /**
     * HTTPリクエストのパラメータをセットしたMapを取得します．
     * @param request リクエスト
     * @return Map
     */
    public static Map<String, Object> getParameters(HttpRequest request) {

        // Each name from the enumeration is stored with the value getParameter returns for it, so
        // an empty enumeration yields an empty map and a repeated name keeps its last value.
        Enumeration<String> enu = request.getParameterNames();
        Map<String, Object> map = new StringHashMap<String, Object>();

        while(enu.hasMoreElements()) {

            String paramName = enu.nextElement();
            map.put(paramName, request.getParameter(paramName));

            // The guard skips the string building and the second getParameter call when debug
            // logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("Param -> " + paramName + "=" +
                    request.getParameter(paramName));
            }
        }

        return map;
    }

    /**
     * エラーの情報をJSON形式で返します．<p/>
     * エラーの数だけ，以下のような形式で出力されます．<br/>
     * [{"property":"プロパティ名", "message":"エラーメッセージ"}]
     * @param context コンテキスト
     * @return JSON形式のテキスト
     */
    public static String convertErrorToJSON(ActionContext context) {
        // The output always carries result false and wraps the error array, e.g. two errors give
        // {"result":false,"errors":[{"property":"name","message":"..."},{...}]}, and no errors
        // give an empty array; key order inside each object follows json-simple's HashMap and is
        // not fixed.
        JSONObject json = new JSONObject();
        json.put("result", Boolean.FALSE);

        JSONArray jarray = new JSONArray();
        json.put("errors", jarray);

        List<ActionError> errors = context.getActionErrors();
        for(ActionError error : errors) {
            JSONObject jobj = new JSONObject();
            jobj.put("property", error.getPropertyName());
            jobj.put("message", error.getMessage());
            jarray.add(jobj);
        }

        return json.toString();
    }


}
