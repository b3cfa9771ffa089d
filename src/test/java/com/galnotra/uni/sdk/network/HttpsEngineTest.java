/*
 * Exercises HttpsEngine's async and sync GET and POST calls against StandInServer, steering its
 * failNext counter and reading its requests log. Async answers arrive through Answer and are
 * awaited by polling with waitFor. host() reads which host each attempt reached. Log indexes count
 * from a test's first request, so the log must be empty when each test begins.
 */
package com.galnotra.uni.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.galnotra.uni.sdk.GameTestBase;
import com.galnotra.uni.sdk.UniSDK;
import com.galnotra.uni.stubserver.StandInServer;

import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpsEngineTest extends GameTestBase {

    private final HttpsEngine engine = HttpsEngine.getInstance();

    /** Keeps the one answer of a request: its code, then the body or the exception. */
    private static final class Answer implements HttpsEngine.HttpRequestListener {
        /**
         * volatile, so that a result written by whichever thread runs the callback is seen by the
         * polling in await; null means no answer has arrived yet.
         */
        volatile Object[] result;

        @Override
        public void onSuccess(int responseCode, String msg, Bundle extra) {
            result = new Object[]{responseCode, msg, extra};
        }

        @Override
        public void onFail(int errorCode, Exception exception, Bundle extra) {
            result = new Object[]{errorCode, exception, extra};
        }
    }

    /**
     * Returns only once a callback has stored a result, so the caller can read its three entries
     * right away.
     */
    private Object[] await(final Answer answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.result != null;
            }
        });
        return answer.result;
    }

    private static String host(int request) {
        // A log line is "host path body", so the text before the first space is the host:
        // "cn.gameserver.example /version " gives "cn.gameserver.example".
        return StandInServer.requests.get(request).split(" ")[0];
    }

    @Test
    public void postAndGetRequestsAsyncAndSync() throws Exception {
        Bundle extra = new Bundle();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("plat_token", "t1");
        Answer post = new Answer();
        assertTrue(engine.postHttpRequestAsync("https", "test.gameserver.example", 7443, "/auth", params, extra, post));
        Object[] posted = await(post);
        assertEquals(200, posted[0]);
        // /auth echoes plat_token back in its JSON, which shows that the form parameter reached
        // the server.
        assertTrue(((String) posted[1]).contains("\"plat_token\": \"t1\""));
        // The listener gets back the very Bundle that was passed in.
        assertSame(extra, posted[2]);

        HttpsEngine.Response sync = engine.postHttpRequestSync(new URL("https://test.gameserver.example:7443/version"), "", null, 0, false);
        assertTrue(sync.isSuccess());
        assertEquals("{\"eula_version\": 1}", sync.getResponseMsg());

        Answer get = new Answer();
        assertTrue(engine.getHttpRequestAsync("https", "test.gameserver.example", 7443, "/version", params, null, get));
        assertEquals(200, await(get)[0]);
        assertTrue(engine.getHttpRequestSync(new URL("https://test.gameserver.example:7443/version"), null, 0).isSuccess());

        // StandInServer answers 404 for any path it does not know, and a 404 is expected to count
        // as not a success.
        HttpsEngine.Response missing = engine.getHttpRequestSync(new URL("https://test.gameserver.example:7443/nothing"), null, 0);
        assertEquals(404, missing.getResponseCode());
        assertFalse(missing.isSuccess());
    }

    @Test
    public void anEngineCreatedAgainAfterDestroySendsAgain() throws Exception {
        // After onDestroy and then onCreate, in that order, the singleton is expected to accept
        // and finish a request again.
        engine.onDestroy();
        engine.onCreate();
        Answer answer = new Answer();
        assertTrue(engine.postHttpRequestAsync("https", "test.gameserver.example", 7443, "/version", null, null, answer));
        assertEquals(200, await(answer)[0]);
    }

    @Test
    public void requestStringBuilding() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a b", "x&y");
        params.put("flag", null);
        params.put("n", "1");
        // Form encoding turns the space into +, turns & in a value into %26, and leaves only the
        // key for a null value; the LinkedHashMap's order is kept.
        assertEquals("a+b=x%26y&flag&n=1", HttpsEngine.buildRequestParams(params));
        // With true and false, nothing is encoded and each value is wrapped in double quotes,
        // while the null value still gives the bare key.
        assertEquals("a b=\"x&y\"&flag&n=\"1\"", HttpsEngine.buildRequestParams(params, true, false));
        assertNull(HttpsEngine.buildRequestParams(null));
    }

    @Test
    public void retriesAlternateTheFinalAndRetryHosts() throws Exception {
        UniSDK.getInstance().getProxy().mIsDebug = false;
        // The first two attempts get HTTP 500 and the third succeeds, so two retries mean three
        // attempts, and the log shows them alternating between cn and cn-1.
        StandInServer.failNext.set(2);
        Answer answer = new Answer();
        assertTrue(engine.postHttpRequestAsync(new URL("https://cn.gameserver.example/version"), "", null, answer, 2, false));
        assertEquals(200, await(answer)[0]);
        assertEquals(Arrays.asList("cn.gameserver.example", "cn-1.gameserver.example", "cn.gameserver.example"),
                Arrays.asList(host(0), host(1), host(2)));

        // with no retry left the HTTP code is the answer
        StandInServer.failNext.set(1);
        Answer failed = new Answer();
        engine.postHttpRequestAsync(new URL("https://cn.gameserver.example/version"), "", null, failed, 0, false);
        // This single attempt uses up failNext, so its 500 is what reaches the listener.
        assertEquals(500, await(failed)[0]);

        // the synchronous request retries on the same host
        StandInServer.requests.clear();
        // Clearing the log makes host(0) and host(1) this request's two attempts rather than
        // earlier ones.
        StandInServer.failNext.set(1);
        assertTrue(engine.postHttpRequestSync(new URL("https://cn.gameserver.example/version"), "", null, 1, false).isSuccess());
        assertEquals(Arrays.asList("cn.gameserver.example", "cn.gameserver.example"), Arrays.asList(host(0), host(1)));
    }

    @Test
    public void badArgumentsAndNoNetworkAreRefused() throws Exception {
        URL url = new URL("https://test.gameserver.example:7443/version");
        // A negative retry count and an empty host are refused before any request is sent.
        assertFalse(engine.postHttpRequestAsync(url, "", null, new Answer(), -1, false));
        assertFalse(engine.postHttpRequestAsync("https", "", 7443, "/version", null, null, new Answer()));
        assertNull(engine.getHttpRequestSync(url, null, -1));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        assertFalse(engine.postHttpRequestAsync(url, "", null, offline, 0, false));
        // result is read without await, so the -2 failure must reach the listener before
        // postHttpRequestAsync returns false.
        assertEquals(-2, offline.result[0]);
        assertNull(engine.postHttpRequestSync(url, "", null, 0, false));
        assertTrue(StandInServer.requests.isEmpty());
    }
}
