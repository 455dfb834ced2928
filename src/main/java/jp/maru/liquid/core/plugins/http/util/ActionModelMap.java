/*
 * A HashMap that falls back to the action object's getters when a key is missing, so a reader sees
 * both explicitly put values and the action's properties through one map.
 */
package jp.maru.liquid.core.plugins.http.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * アクションモデルマップ．
 */
public class ActionModelMap<K, V> extends HashMap<K, V> {

    private static final Logger logger =
        LoggerFactory.getLogger(ActionModelMap.class);

    private Object _action;

    /**
     * コンストラクタ．
     * @param action アクション
     */
    public ActionModelMap(Object action) {
        _action = action;
    }


    /**
     * Present keys win, even when mapped to null. Otherwise the key, which must be a non-empty
     * String, becomes a getter name, e.g. "userName" gives getUserName(), and that public
     * no-argument method is invoked on the action. A missing getter logs a warning and yields
     * null. The result is never stored, so every miss invokes the getter again. Access and getter
     * exceptions are rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public V get(Object name) {
        if (this.containsKey(name)) {
            return super.get(name);
        }

        try {
            String mName = (String)name;
            StringBuilder methodName = new StringBuilder("get")
                .append(Character.toUpperCase(mName.charAt(0)))
                .append(mName.substring(1));

            Method method = _action.getClass().getMethod(methodName.toString());

            return (V)method.invoke(_action);
        } catch (NoSuchMethodException nsme) {
            logger.warn(nsme.toString());
            return null;
        } catch (IllegalAccessException iae) {
            throw new RuntimeException(iae);
        } catch (InvocationTargetException ite) {
            throw new RuntimeException(ite);
        }

    }

    @Override
    public V put(K key, V value) {
        return super.put(key, value);
    }
}
