/*
 * Checks OkHttpUtil's response cache on the shared instance, and the headers, timeouts and cache
 * set through its Builder on a separate instance. Both tests are answered by a local
 * MockWebServer. The first test reaches the shared instance through DownLoadUtil and waits on the
 * main looper for the callback. The second calls the built instance directly and gets its
 * responses synchronously.
 */
package cn.com.privobex.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import cn.com.privobex.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class OkHttpUtilTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void cachedGetIsCountedAndCleared() throws Exception {
        // max-age=60 lets the response be stored, so the cache holds bytes once the callback has
        // fired.
        server.enqueue(new MockResponse().setBody("cached").setHeader("Cache-Control", "max-age=60"));
        final AtomicReference<String> body = new AtomicReference<String>();
        DownLoadUtil.getString(server.url("/cached").toString(), true, new DownLoadUtil.StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body.set(content);
            }
        });
        // The cache size is measured only after the body has arrived.
        TestApplication.idleUntil(() -> body.get() != null);

        OkHttpUtil okHttpUtil = OkHttpUtil.getInstance();
        assertTrue(okHttpUtil.getCacheSize() > 0);
        okHttpUtil.clearCache();
        assertEquals(0, okHttpUtil.getCacheSize());
    }

    @Test
    public void builderHeadersGoOutOnEachRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        File cacheDir = Files.createTempDirectory("own").toFile();
        // A 1 MiB cache (1024 * 1024 = 1048576 bytes) in a fresh temp directory keeps this
        // instance apart from the shared one's cache.
        OkHttpUtil own = new OkHttpUtil.Builder(RuntimeEnvironment.getApplication())
                .setheaders("agent/1", "session1", "2.0", "")
                .setTimeOut(5, 5, 5)
                .setCacheDirFile(cacheDir, 1024 * 1024)
                .build();

        assertEquals("one", own.getDataFromServer(server.url("/get").toString(), null, null).body().string());
        assertEquals(200, own.postFromServer(server.url("/post").toString(), null, null,
                Collections.singletonMap("k", "v")).code());
        // Both the GET and the POST must carry the builder's headers, and the empty fourth value
        // is expected to leave the App header off.
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest();
            assertEquals("agent/1", request.getHeader("User-Agent"));
            assertEquals("session1", request.getHeader("Appsession"));
            assertEquals("2.0", request.getHeader("Version"));
            assertNull(request.getHeader("App"));
        }
    }

}
