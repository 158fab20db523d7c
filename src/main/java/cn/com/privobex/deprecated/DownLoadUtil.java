/*
 * Issues HTTP requests through the OkHttpUtil helper and returns text, JSON or files to callers.
 * The asynchronous methods pass an OkHttp Callback to the helper, then post each result to the
 * caller's Handler subclass, so onSuccess and onFailure run on that handler's Looper thread. Each
 * request family has overloads that chain to one full method, filling in the URL as the second
 * string argument, null headers and a cache flag. downLoadFile and upLoadImage get a Response back
 * directly, so they block the calling thread. Non-success statuses arrive as UnknownHostException,
 * and empty or non-JSON bodies as NullPointerException.
 */
package cn.com.privobex.deprecated;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadUtil {

    /**
     * Results arrive through post(), so an instance needs a Looper: the no-argument Handler
     * constructor binds to the current thread's Looper and throws on a thread that has none.
     */
    public static abstract class StringHttpHandler extends Handler {

        public abstract void onSuccess(int statusCode, String content);

        /**
         * Does nothing by default, so a subclass that does not override it silently ignores every
         * network, status and empty-body failure.
         */
        public void onFailure(final Exception error) {
        }

    }

    /**
     * Which onSuccess is called depends on the first character of the trimmed body, '{' or '[';
     * both default to doing nothing, so override the one the endpoint returns.
     */
    public static abstract class JsonHttpHandler extends Handler {

        public void onSuccess(final int statusCode, JSONObject response) {
        }

        public void onSuccess(final int statusCode, JSONArray response) {
        }

        public void onFailure(final Exception error) {
        }

    }

    /**
     * String请求模式（不使用本地缓存）
     */
    public static void getStringNoCache(final String httpUrl,
            final StringHttpHandler handler) {
        // Reuses the URL as the second string passed to the helper.
        getStringNoCache(httpUrl, httpUrl, handler);
    }

    public static void getStringNoCache(final String httpUrl,
            final String params, final StringHttpHandler handler) {
        // Null headers means no extra request headers are supplied by this overload.
        getStringNoCache(httpUrl, params, null, handler);
    }

    public static void getStringNoCache(final String httpUrl,
            final String params, Map<String, String> headers,
            final StringHttpHandler handler) {
        // The URL is run through OkHttpUtil.encode before the request is built, so callers pass it
        // unencoded.
        final String correctUrl = OkHttpUtil.encode(httpUrl);
        OkHttpUtil.getInstance().getStringFromServer(correctUrl, params,
                headers, new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException exception) {
                        // Posting moves the call off the thread running this callback and onto the
                        // handler's thread; the IOException is passed through unchanged.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(exception);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Read before branching because the posted success runnable reports this
                        // code, for example 200 or 304.
                        final int code = response.code();
                        // 304 (Not Modified) is treated as success
                        if (!response.isSuccessful() && code != 304) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The status code is not carried in this exception, so a 404
                                    // and a 500 look the same to the handler.
                                    handler.onFailure(new UnknownHostException());
                                }
                            });
                        } else {
                            // string() consumes the body, so it is read once here, off the handler
                            // thread, and only the trimmed String is captured by the runnable.
                            final String result = response.body().string().trim();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A 304 with an empty body passes the status check but ends
                                    // here as a NullPointerException, because the trimmed result
                                    // is empty.
                                    if (!TextUtils.isEmpty(result)) {
                                        handler.onSuccess(code, result);
                                    } else {
                                        handler.onFailure(new NullPointerException());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * String请求模式
     */
    public static void getString(final String httpUrl,
            boolean withHttpCache, final StringHttpHandler handler) {
        // Same as getStringNoCache apart from the withHttpCache flag, which is forwarded to the
        // helper's cache-aware overload.
        getString(httpUrl, httpUrl, withHttpCache, handler);
    }

    public static void getString(final String httpUrl,
            final String params, boolean withHttpCache,
            final StringHttpHandler handler) {
        // Null headers; the flag chooses the cached or uncached path inside the helper.
        getString(httpUrl, params, null, withHttpCache, handler);
    }

    public static void getString(final String httpUrl,
            final String params, Map<String, String> headers,
            boolean withHttpCache, final StringHttpHandler handler) {
        // Encoded exactly as in getStringNoCache.
        final String correctUrl = OkHttpUtil.encode(httpUrl);
        OkHttpUtil.getInstance().getStringFromServer(correctUrl, params,
                headers, withHttpCache, new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException exception) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(exception);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        final int code = response.code();
                        // 304 (Not Modified) is treated as success here as well.
                        if (!response.isSuccessful() && code != 304) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onFailure(new UnknownHostException());
                                }
                            });
                        } else {
                            final String result = response.body().string().trim();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(result)) {
                                        handler.onSuccess(code, result);
                                    } else {
                                        handler.onFailure(new NullPointerException());
                                    }
                                }
                            });
                        }

                    }
                });

    }

    /**
     * Json请求模式（不使用本地缓存）
     */
    public static void getJsonNoCache(final String httpUrl,
            final JsonHttpHandler handler) {
        // The URL also serves as the second string argument.
        getJsonNoCache(httpUrl, httpUrl, handler);
    }

    public static void getJsonNoCache(final String httpUrl,
            final String params, final JsonHttpHandler handler) {
        getJsonNoCache(httpUrl, params, null, handler);
    }

    public static void getJsonNoCache(final String httpUrl,
            final String params, Map<String, String> headers,
            final JsonHttpHandler handler) {
        // Unlike the other GET methods, the URL is not passed through OkHttpUtil.encode, so it
        // must already be in the form to send.
        OkHttpUtil.getInstance().getStringFromServer(httpUrl, params,
                headers, new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException exception) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(exception);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        final int code = response.code();
                        if (!response.isSuccessful() && code != 304) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onFailure(new UnknownHostException());
                                }
                            });
                        } else {
                            final String result = response.body().string().trim();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            // Dispatch is by the first character after trimming: a
                                            // body of "  {\"a\":1} " becomes a JSONObject, and
                                            // "[1,2]" becomes a JSONArray.
                                            if (result.startsWith("{")) {
                                                handler.onSuccess(code, new JSONObject(result));
                                            } else if (result.startsWith("[")) {
                                                handler.onSuccess(code, new JSONArray(result));
                                            } else {
                                                // A non-empty body that starts with neither bracket,
                                                // such as "ok", is reported as a
                                                // NullPointerException rather than a parse error.
                                                handler.onFailure(new NullPointerException());
                                            }
                                        } catch (JSONException e) {
                                            // Malformed JSON such as "{abc" raises JSONException,
                                            // which is printed and then handed to onFailure.
                                            e.printStackTrace();
                                            handler.onFailure(e);
                                        }
                                    } else {
                                        handler.onFailure(new NullPointerException());
                                    }
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Json请求模式
     */

    public static void getJson(final String httpUrl, boolean withHttpCache,
            final JsonHttpHandler handler) {
        // Defaults the second string to the URL and headers to null.
        getJson(httpUrl, httpUrl, withHttpCache, handler);
    }

    public static void getJson(final String httpUrl,
            final String params, boolean withHttpCache,
            final JsonHttpHandler handler) {
        getJson(httpUrl, params, null, withHttpCache, handler);
    }

    /**
     * Headers without a separate tag: the URL is reused as the tag.
     */
    public static void getJson(final String httpUrl,
            Map<String, String> headers, boolean withHttpCache,
            final JsonHttpHandler handler) {
        getJson(httpUrl, httpUrl, headers, withHttpCache, handler);
    }

    public static void getJson(final String httpUrl, final String params,
            Map<String, String> headers, boolean withHttpCache,
            final JsonHttpHandler handler) {
        // A null paramsMap makes the full overload only encode the URL instead of appending query
        // parameters.
        getJson(httpUrl, null, params, headers, withHttpCache, handler);
    }

    public static void getJson(final String httpUrl, Map<String, String> paramsMap,
            final String httpTag, Map<String, String> headers, boolean withHttpCache, final JsonHttpHandler handler) {
        String finalUrl;
        // With a map, attachHttpGetParams builds the URL and encode is not applied on this branch;
        // without one, the URL is only encoded.
        if (paramsMap != null) {
            finalUrl = OkHttpUtil.attachHttpGetParams(httpUrl, paramsMap);
        } else {
            finalUrl = OkHttpUtil.encode(httpUrl);
        }
        // httpTag takes the slot that the other overloads fill with params or the URL itself.
        OkHttpUtil.getInstance().getStringFromServer(finalUrl, httpTag,
                headers, withHttpCache, new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException exception) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(exception);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        final int code = response.code();
                        // Same rule as the string methods: any 2xx status or 304 counts as
                        // success.
                        if (!response.isSuccessful() && code != 304) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onFailure(new UnknownHostException());
                                }
                            });
                        } else {
                            final String result = response.body().string().trim();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            if (result.startsWith("{")) {
                                                handler.onSuccess(code, new JSONObject(result));
                                            } else if (result.startsWith("[")) {
                                                handler.onSuccess(code, new JSONArray(result));
                                            } else {
                                                handler.onFailure(new NullPointerException());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            handler.onFailure(e);
                                        }
                                    } else {
                                        handler.onFailure(new NullPointerException());
                                    }
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Post方式请求网络
     */
    public static void postJson(final String httpUrl,
            Map<String, String> headers, Map<String, String> params,
            final JsonHttpHandler handler) {
        // The URL doubles as the second string argument, and params is sent as the POST body
        // fields by the helper.
        OkHttpUtil.getInstance().postFromServer(httpUrl, httpUrl, headers,
                params, new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException exception) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(exception);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Only isSuccessful (2xx) counts here, so a 304 reaches onFailure, unlike
                        // the GET methods.
                        if (!response.isSuccessful()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onFailure(new UnknownHostException());
                                }
                            });
                        } else {
                            // Read only on the success path, since the failure runnable does not
                            // report a code.
                            final int code = response.code();
                            final String result = response.body().string().trim();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            // Only a JSON object is accepted; a top-level array
                                            // such as "[1]" goes to onFailure as a
                                            // NullPointerException, and the array onSuccess is
                                            // never called.
                                            if (result.startsWith("{")) {
                                                handler.onSuccess(code, new JSONObject(result));
                                            } else {
                                                handler.onFailure(new NullPointerException());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            handler.onFailure(e);
                                        }
                                    } else {
                                        handler.onFailure(new NullPointerException());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 下载文件
     */
    public static void downLoadFile(String httpUrl, String httpTag, File destPath, Map<String, String> headers) {
        // Returns without a request unless destPath already exists as a regular file;
        // FileOutputStream then truncates it and writes from the start, so the caller must create
        // the file first.
        if (!destPath.exists() || !destPath.isFile()) return;

        OutputStream outputStream = null;
        try {
            // Blocks until the helper returns a Response, so call this off the UI thread.
            Response response = OkHttpUtil.getInstance().getDataFromServer(httpUrl, httpTag, headers);
            if (response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();
                outputStream = new FileOutputStream(destPath);
                // Copies in 5120-byte chunks until read returns -1 at end of stream; len holds the
                // bytes filled in each pass.
                byte[] buf = new byte[5 * 1024];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                // A non-success status leaves the file untouched, without writing or truncating
                // it.
                outputStream.flush();
            }
        } catch (Exception e) {
            // Every exception is printed and swallowed, so the method returns normally either way;
            // the caller can only judge the outcome by inspecting the file.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when the copy throws partway
            // through.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传文件
     */
    public static String upLoadImage(String httpUrl,
            Map<String, String> headers, byte[] byteArr) {
        // Stays empty when the status is not successful, when the request throws, or when no
        // matching file entry is found.
        String imgUrl = "";
        try {
            // Synchronous upload; the URL is reused as the second string argument.
            Response response = OkHttpUtil.getInstance().postImage(httpUrl, httpUrl, headers, byteArr);
            if (response.isSuccessful()) {
                // The trimmed body is handed to getImgUrl, which picks one URL out of the JSON
                // reply.
                imgUrl = getImgUrl(response.body().string().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * 取消某请求
     */
    public static void cancelRequest(String url) {
        // Forwards the string unchanged to the helper's cancel.
        OkHttpUtil.getInstance().cancel(url);
    }

    /**
     * 获取图片的链接
     */
    private static String getImgUrl(String imageResult) {
        // Expects an object with a "files" array of entries that each have "fileName" and "url".
        JSONObject obj = null;
        try {
            obj = new JSONObject(imageResult);
            JSONArray array = obj
                    .getJSONArray("files");
            // Returns the first entry whose fileName contains "_1024x1024": with files
            // [{fileName:"a_512x512.jpg"},{fileName:"a_1024x1024.jpg",url:"u"}] the result is "u".
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                if (obj.getString("fileName").contains("_1024x1024")) {
                    return obj
                            .getString("url");
                }
            }
        } catch (JSONException e) {
            // Missing keys or bad JSON throw JSONException, which is printed and falls through to
            // the empty result.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 拼接会话Cookie
     */
    public static String getCookieValue(String cookieId) {
        // Builds a cookie pair such as "common_session_id=abc"; a null id yields
        // "common_session_id=null" through string concatenation.
        return "common_session_id=" + cookieId;
    }

}
