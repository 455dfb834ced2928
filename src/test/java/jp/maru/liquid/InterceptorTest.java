/*
 * Exercises interceptors end to end against the actions in Actions: chaining and nesting,
 * authorization from cookies, validation with plain and JSON failures, errors passed to a
 * template, session transfer of an action, and cookie expiry. Those actions name the interceptor
 * classes defined here in their @Intercept annotations, and the shared request attribute trace
 * records the order in which the interceptors ran.
 */
package jp.maru.liquid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.maru.liquid.core.plugins.http.ActionInvocation;
import jp.maru.liquid.core.plugins.http.annotation.Intercept;
import jp.maru.liquid.core.plugins.http.interceptor.AuthorizeInterceptor;
import jp.maru.liquid.core.plugins.http.interceptor.Interceptor;
import jp.maru.liquid.plugin.http.Cookie;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpSession;

import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

public class InterceptorTest {

    /** Adds its class name to the request's trace, then goes on. */
    public static class First implements Interceptor {
        public String intercept(ActionInvocation invocation) {
            HttpRequest request = invocation.getInvocationContext().getRequest();
            Object trace = request.getAttribute("trace");
            // getSimpleName makes the subclasses Inner and Outer record their own names, so the
            // trace shows each interceptor that ran.
            request.setAttribute("trace", (trace == null ? "" : trace) + getClass().getSimpleName() + ">");
            // Invoking runs the next interceptor or the action, and its result passes back up
            // unchanged.
            return invocation.invoke();
        }
    }

    public static class Inner extends First {
    }

    @Intercept(Inner.class)
    public static class Outer extends First {
    }

    public static class TokenAuth extends AuthorizeInterceptor {
        /**
         * Grants access only for a cookie named token with the value ok; no cookies at all means
         * refusal.
         */
        public boolean authorize(HttpSession session, Cookie[] cookies) {
            return cookies != null && Arrays.stream(cookies)
                .anyMatch(c -> c.getName().equals("token") && c.getValue().equals("ok"));
        }
    }

    private static String remember(HttpResponse<?> response) {
        // Picks the remember cookie out of possibly several Set-Cookie headers, such as a session
        // cookie.
        return response.headers().allValues("Set-Cookie").stream()
            .filter(c -> c.startsWith("remember=")).findFirst().get();
    }

    @BeforeClass
    public static void boot() throws Exception {
        Server.boot();
    }

    @Test
    public void interceptorsRunInOrderWithNestedOnesAndInjectRequestAndResponse() throws Exception {
        HttpResponse<String> response = Server.send("/output/Chain", null, null);
        // First, then Inner nested under Outer, then the URI that the action appends.
        assertEquals("First>Inner>Outer>/output/Chain", response.body());
        assertTrue(remember(response).startsWith("remember=1;"));
    }

    @Test
    public void authorizeRunsTheActionOnlyWhenItAnswersTrue() throws Exception {
        assertEquals("denied", Server.get("/output/Secret", null));
        // A wrong token value is refused just like a missing cookie.
        assertEquals("denied", Server.get("/output/Secret", "token=bad"));
        assertEquals("secret", Server.get("/output/Secret", "token=ok"));
    }

    @Test
    public void validationStopsBlankShortAndLongValues() throws Exception {
        // A missing name fails the required check, while ab and abcdef fall outside lengths 3 to
        // 5.
        assertEquals("invalid", Server.get("/output/Signup", null));
        assertEquals("invalid", Server.get("/output/Signup?name=ab", null));
        assertEquals("invalid", Server.get("/output/Signup?name=abcdef", null));
        assertEquals("ok abcd", Server.get("/output/Signup?name=abcd", null));
    }

    @Test
    public void validationAnswersJsonErrors() throws Exception {
        Map<?, ?> json = (Map<?, ?>) JSONValue.parse(Server.get("/output/Signup/json", null));
        assertEquals(false, json.get("result"));
        // A missing name lists only the required error, not the length one.
        assertEquals(List.of(Map.of("property", "name", "message", "required")), json.get("errors"));
        assertEquals("ok", Server.get("/output/Signup/json?name=abc", null));
    }

    @Test
    public void errorsAddedByTheActionReachTheTemplate() throws Exception {
        assertEquals("Al is taken\n", Server.get("/action/Signup/taken?name=Al", null));
    }

    @Test
    public void transferKeepsAndDiscardDropsTheActionInTheSession() throws Exception {
        // With no session there is no stored Counter, so check answers stale and the response sets
        // the session cookie.
        HttpResponse<String> first = Server.send("/output/Counter/check", null, null);
        assertEquals("stale", first.body());
        String cookie = Server.sessionCookie(first);
        // keep's null result comes out as keep.ftl, and the instance is stored with count 1.
        assertEquals("keep.ftl", Server.get("/output/Counter/keep", cookie));
        // inc on the stored instance goes from 1 to 2.
        assertEquals("2", Server.get("/output/Counter/inc", cookie));
        assertEquals("same", Server.get("/output/Counter/check", cookie));
        // last increments to 3 and then drops the instance, so check is stale again and inc starts
        // a new one at 1.
        assertEquals("3", Server.get("/output/Counter/last", cookie));
        assertEquals("stale", Server.get("/output/Counter/check", cookie));
        assertEquals("1", Server.get("/output/Counter/inc", cookie));
    }

    @Test
    public void cookieExpiresMaxAgeAheadInGmt() throws Exception {
        // Takes the date between expires= and the next semicolon.
        String expires = remember(Server.send("/output/Chain", null, null)).split("expires=")[1].split(";")[0];
        // Parses the cookie date form of weekday, day-month-year, time and zone, with English
        // names.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        long ahead = format.parse(expires).getTime() - System.currentTimeMillis();
        // A max age of 3600 s should put expiry one hour ahead, with a minute of slack for timing.
        assertTrue(expires + " is " + ahead + " ms ahead", Math.abs(ahead - 3600000L) < 60000L);
    }
}
