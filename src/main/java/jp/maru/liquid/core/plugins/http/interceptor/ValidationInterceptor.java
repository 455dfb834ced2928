/*
 * Validates request parameters before running an action method and decides the result. It gives
 * ErrorsAware actions a proxy into the context's error list. When ValidateTransferMyself is
 * present, it rejects calls whose session-stored action is another instance. For Validation
 * methods, it checks each public setter's annotations against the matching parameter. Errors
 * collected there, or added while the action runs, turn the result into the Validation failure
 * value.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

import jp.maru.liquid.core.plugins.http.ActionContext;
import jp.maru.liquid.core.plugins.http.ActionError;
import jp.maru.liquid.core.plugins.http.ActionErrorProxy;
import jp.maru.liquid.core.plugins.http.ActionInvocation;
import jp.maru.liquid.core.plugins.http.annotation.validator.RequiredStringValidator;
import jp.maru.liquid.core.plugins.http.annotation.validator.StringLengthFieldValidator;
import jp.maru.liquid.core.plugins.http.annotation.validator.ValidateTransferMyself;
import jp.maru.liquid.core.plugins.http.annotation.validator.Validation;
import jp.maru.liquid.core.plugins.http.util.ActionHelper;

import org.apache.commons.validator.GenericValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * バリデータ用インターセプタ
 */
public class ValidationInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(ValidationInterceptor.class);

    public String intercept(ActionInvocation actionInvocation) {
        try {
            Object action = actionInvocation.getAction();
            final ActionContext context = actionInvocation.getInvocationContext();

            if (action instanceof ErrorsAware) {
                // Errors the action reports go straight to the context, so the do-while below sees
                // them after invoke.
                ActionErrorProxy proxy = new ActionErrorProxy() {
                    @Override
                    public void addActionError(ActionError actionError) {
                        context.addActionError(actionError);
                    }
                };

                ((ErrorsAware) action).setActionErrorProxy(proxy);
            }

            Map<String, Object> paramMap = context.getParameters(); // リクエストデータPOST/GET
            String methodName = actionInvocation.getProxy().getMethod(); //実行されているメソッド名
            // Only a public, no-argument method of this name is found; otherwise
            // NoSuchMethodException is caught below and null is returned.
            Method actionMethod = action.getClass().getMethod(methodName);
            Validation validation = actionMethod.getAnnotation(Validation.class);
            ValidateTransferMyself validateTrans = actionMethod.getAnnotation(ValidateTransferMyself.class);

            if (validateTrans != null) {
                Map sessionMap = context.getSession();
                // The key is Class.toString, "class " plus the full name; comparison is by
                // identity, so a missing entry or a different instance fails.
                Object sessionAction = sessionMap.get(action.getClass().toString());
                if (sessionAction != action) {
                    return validateTrans.failedReturn();
                }
            }
            if (validation != null) {
                // setterに対応するリクエストパラメータをアノテーションに従って検証
                Method methods[] = action.getClass().getMethods();
                for (Method method : methods) {
                    if (!method.getName().startsWith("set")) {
                        continue;
                    }
                    // Strips "set" and lowercases the next letter: setUserName reads parameter
                    // userName, setX reads x.
                    String paramName = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
                    String paramValue = (String) paramMap.get(paramName);
                    // Only annotations declared on this setter are checked; getMethods also yields
                    // inherited public setters.
                    Annotation[] annotations = method.getDeclaredAnnotations();

                    for (Annotation annotation : annotations) {
                        // A null, empty or whitespace-only value fails; each failing annotation
                        // adds one error.
                        if ((annotation instanceof RequiredStringValidator) && GenericValidator.isBlankOrNull(paramValue)) {
                            context.addActionError(new ActionError(
                                    paramName,
                                    ((RequiredStringValidator) annotation).message()
                            ));
                        }
                        // Blank values skip the length check, so optional fields pass unless also
                        // marked required.
                        if ((annotation instanceof StringLengthFieldValidator) && !GenericValidator.isBlankOrNull(paramValue)) {
                            StringLengthFieldValidator validator = (StringLengthFieldValidator) annotation;
                            int minLength = validator.minLength();
                            int maxLength = validator.maxLength();

                            int length;
                            if (validator.trim()) {
                                length = paramValue.trim().length();
                            } else {
                                length = paramValue.length();
                            }

                            // -1 disables a bound; e.g. minLength 3, maxLength 10, trim true and
                            // value "  ab  " give length 2, below 3, so an error is added.
                            if ((minLength != -1 && length < minLength)
                                    || (maxLength != -1 && length > maxLength)) {
                                context.addActionError(new ActionError(
                                        paramName,
                                        validator.message()
                                ));
                            }
                        }
                    }
                }
            }

            // The loop runs exactly twice. The first pass returns the failure value without
            // invoking if errors already exist, otherwise it invokes, and invokeCount drops from 1
            // to 0. The second pass rechecks, so errors the action added make the failure value
            // win over result; otherwise it exits with result. Without Validation, errors never
            // stop the call.
            int invokeCount = 1;
            String result = null;
            do  {
                if ((context.getActionErrors().size() > 0) && (validation != null)) {
                  // JSON returns the errors as ActionHelper renders them instead of failedReturn.
                  if (validation.valueConvert() == Validation.ConvertType.JSON) {
                    return ActionHelper.convertErrorToJSON(context);
                  }
                  return validation.failedReturn();
                } else if (invokeCount > 0) {
                  result = actionInvocation.invoke();
                }
            } while (invokeCount-- > 0);

            return result;
        } catch(NoSuchMethodException nsme) {
            logger.error(nsme.toString(), nsme);
            return null;
        }
    }
}
