/*
 * Drives DownLoadUtil against a local MockWebServer and checks what its handlers receive. Each
 * test queues server responses in the order its requests will be made. It then fires one request
 * at a time and waits through next() for the single callback that request produced, which keeps
 * each result matched to its request. Text, JSON, form POST, file download, image upload and
 * cancellation are covered, with assertions on both the callbacks and the requests the server
 * recorded.
 */
package cn.com.privobex.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.privobex.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DownLoadUtilTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    // what the handlers receive, on the main looper
    private final List<Object> received = new ArrayList<Object>();

    /**
     * Records a success as the status and content joined by one space, so 200 and "text" become
     * "200 text". A failure is recorded as the exception itself so tests can check its type.
     */
    private final DownLoadUtil.StringHttpHandler text = new DownLoadUtil.StringHttpHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            received.add(statusCode + " " + content);
        }

        @Override
        public void onFailure(Exception error) {
            received.add(error);
        }
    };

    /**
     * Both JSON overloads record the same format, so an object and an array are told apart only by
     * the printed body.
     */
    private final DownLoadUtil.JsonHttpHandler json = new DownLoadUtil.JsonHttpHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            received.add(statusCode + " " + response);
        }

        @Override
        public void onSuccess(int statusCode, JSONArray response) {
            received.add(statusCode + " " + response);
        }

        @Override
        public void onFailure(Exception error) {
            received.add(error);
        }
    };

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Idles the main looper until a handler has recorded something, then takes the oldest entry;
     * it times out after five seconds if no callback arrives.
     */
    private Object next() throws Exception {
        TestApplication.idleUntil(() -> !received.isEmpty());
        return received.remove(0);
    }

    @Test
    public void getTextReachesSuccessOrFailure() throws Exception {
        // Four responses serve the four calls below in order; the leading space and trailing
        // newline check that the delivered text comes back trimmed.
        server.enqueue(new MockResponse().setBody(" text \n"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setResponseCode(404));

        DownLoadUtil.getString(url("/a"), true, text);
        assertEquals("200 text", next());
        DownLoadUtil.getString(url("/b"), true, text);
        // The test expects a 500 reply to end in onFailure with an UnknownHostException rather
        // than in onSuccess.
        assertTrue(next() instanceof UnknownHostException);
        DownLoadUtil.getStringNoCache(url("/c"), text);
        // An empty 200 body is expected to fail with a NullPointerException, and the 404 below
        // with an UnknownHostException.
        assertTrue(next() instanceof NullPointerException);
        DownLoadUtil.getStringNoCache(url("/d"), text);
        assertTrue(next() instanceof UnknownHostException);
    }

    @Test
    public void getJsonParsesObjectOrArrayAndSendsParams() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":1}"));
        server.enqueue(new MockResponse().setBody("[1,2]"));
        server.enqueue(new MockResponse().setBody("{oops"));
        server.enqueue(new MockResponse().setBody("plain"));

        // A LinkedHashMap keeps insertion order, so the query string is predictable: "a b&c" is
        // encoded as a+b%26c, giving /obj?q=a+b%26c&n=1.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("q", "a b&c");
        params.put("n", "1");
        DownLoadUtil.getJson(url("/obj"), params, "tag", null, true, json);
        assertEquals("200 {\"a\":1}", next());
        // takeRequest returns requests in arrival order; only the first one is checked here.
        assertEquals("/obj?q=a+b%26c&n=1", server.takeRequest().getPath());
        DownLoadUtil.getJsonNoCache(url("/arr"), json);
        assertEquals("200 [1,2]", next());
        DownLoadUtil.getJson(url("/bad"), true, json);
        // Text that starts like an object but doesn't parse ends in onFailure with a
        // JSONException, while text that isn't JSON at all ends in a NullPointerException.
        assertTrue(next() instanceof JSONException);
        DownLoadUtil.getJsonNoCache(url("/plain"), json);
        assertTrue(next() instanceof NullPointerException);
    }

    @Test
    public void postJsonSendsFormAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        // In the form body a space is encoded as %20, unlike the + used in the GET query above,
        // giving name=li%20lei&age=3.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", "li lei");
        params.put("age", "3");

        // The singleton map supplies a request header that must reach the server unchanged.
        DownLoadUtil.postJson(url("/post"), Collections.singletonMap("X-Token", "t1"), params, json);
        assertEquals("200 {\"ok\":true}", next());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("t1", request.getHeader("X-Token"));
        assertEquals("name=li%20lei&age=3", request.getBody().readUtf8());
    }

    @Test
    public void downloadWritesFileAndUploadReturnsLargeImageUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        // The first upload reply lists a 200x200 and a 1024x1024 file, and the 1024x1024 URL is
        // expected back. The second lists only the 200x200 file, and an empty string is expected.
        server.enqueue(new MockResponse().setBody("{\"files\":[{\"fileName\":\"a_200x200.jpg\",\"url\":\"u200\"},"
                + "{\"fileName\":\"a_1024x1024.jpg\",\"url\":\"u1024\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"files\":[{\"fileName\":\"a_200x200.jpg\",\"url\":\"u200\"}]}"));

        File dest = File.createTempFile("down", ".txt");
        DownLoadUtil.downLoadFile(url("/file"), "file", dest, null);
        assertEquals("file body", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        // Discards the download's recorded request so the next takeRequest returns the upload.
        server.takeRequest();

        assertEquals("u1024", DownLoadUtil.upLoadImage(url("/up"), null, "IMAGE".getBytes("UTF-8")));
        RecordedRequest upload = server.takeRequest();
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(upload.getBody().readUtf8().contains("IMAGE"));
        assertEquals("", DownLoadUtil.upLoadImage(url("/up"), null, new byte[]{1}));
    }

    @Test
    public void cancelRequestEndsInFailure() throws Exception {
        // NO_RESPONSE keeps the connection open without answering, so the call stays in flight
        // until it is cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        String slow = url("/slow");

        DownLoadUtil.getStringNoCache(slow, text);
        // Waiting for the server to record the request makes sure the call has started before it
        // is cancelled.
        server.takeRequest();
        DownLoadUtil.cancelRequest(slow);
        // A cancelled call is expected to reach onFailure with an IOException.
        assertTrue(next() instanceof IOException);
    }

}
