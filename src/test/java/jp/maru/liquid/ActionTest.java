/*
 * Checks, through real HTTP calls to the booted server, how action URLs resolve: /action paths
 * render the template a method names, /output paths write the method's result, and a session
 * cookie carries state between requests. Every test relies on boot having run first.
 */
package jp.maru.liquid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActionTest {

    @BeforeClass
    public static void boot() throws Exception {
        Server.boot();
    }

    @Test
    public void templateActionRendersForwardsRedirectsAndMisses() throws Exception {
        // %20 is decoded before setName, and the expected text ends with the template's trailing
        // newline.
        assertEquals("Hi Ann Lee\n", Server.get("/action/Greet?name=Ann%20Lee", null));
        // forward returns Greet/index(), which runs index on the same action and still sees the
        // name parameter.
        assertEquals("Hi Bo\n", Server.get("/action/Greet/forward?name=Bo", null));
        assertEquals(404, Server.send("/action/Greet/missing", null, null).statusCode());
        // A result starting with > becomes a 302 whose Location is the rest of the string.
        HttpResponse<String> redirect = Server.send("/action/Greet/redirect", null, null);
        assertEquals(302, redirect.statusCode());
        assertEquals("/action/Greet", redirect.headers().firstValue("Location").get());
        // the forwarded method fails and names no template, so nothing is rendered
        assertEquals("", Server.get("/action/Greet/forwardFail", null));
    }

    @Test
    public void unknownActionIsNotFoundAndUnbuildableOneIsAnError() throws Exception {
        assertEquals(404, Server.send("/action/Nope", null, null).statusCode());
        assertEquals(404, Server.send("/output/Nope", null, null).statusCode());
        // Hidden exists but has only a private constructor, so building it fails with 500 rather
        // than 404.
        assertEquals(500, Server.send("/output/Hidden", null, null).statusCode());
    }

    @Test
    public void outputActionWritesResultOfDecodedAndConvertedParameters() throws Exception {
        // text comes from the query and count, flag and stamp from the form body; 1%2C234 decodes
        // to 1,234, which must arrive as 1234, and yes as true.
        HttpResponse<String> response = Server.send("/output/Form?text=a%26b%20c", null, "count=1%2C234&flag=yes&stamp=5");
        assertEquals("a&b c|1234|true", response.body());
    }

    @Test
    public void sessionCookieRestoresTheSessionUntilCleared() throws Exception {
        HttpResponse<String> first = Server.send("/output/Visit", null, null);
        assertEquals("seen=null was null", first.body());
        // The first visit gets a new 26-character alphanumeric session id.
        assertTrue(first.headers().firstValue("Set-Cookie").get().matches("liquidsessionid=[A-Za-z0-9]{26}; path=/;"));
        String cookie = Server.sessionCookie(first);
        HttpResponse<String> second = Server.send("/output/Visit", cookie, null);
        assertEquals("seen=yes was yes", second.body());
        // A known session id is not sent again.
        assertFalse(second.headers().firstValue("Set-Cookie").isPresent());
        // reset clears the session map, so index sees no seen value once more.
        assertEquals("seen=null was null", Server.get("/output/Visit/reset", cookie));
    }
}
