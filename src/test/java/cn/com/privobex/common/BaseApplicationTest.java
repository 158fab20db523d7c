/*
 * Starts the test app, a BaseApplication subclass, and checks that its startup left both HTTP and
 * image loading ready. A DownLoadUtil request to a local server must get its body back, and the
 * Universal Image Loader singleton must report itself initialized. The test itself sets up neither
 * of them, so both can only come from the application's start.
 */
package cn.com.privobex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import cn.com.privobex.TestApplication;
import cn.com.privobex.deprecated.DownLoadUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseApplicationTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void startSetsUpHttpAndImageLoading() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        final AtomicReference<String> body = new AtomicReference<String>();
        DownLoadUtil.getStringNoCache(server.url("/start").toString(), new DownLoadUtil.StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body.set(content);
            }
        });
        // The callback is posted to the main looper, so the test idles that looper until the body
        // arrives or five seconds pass.
        TestApplication.idleUntil(() -> body.get() != null);
        assertEquals("hello", body.get());
        assertTrue(ImageLoader.getInstance().isInited());
    }

}
