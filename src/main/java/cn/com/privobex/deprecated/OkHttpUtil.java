/*
 * Wraps a single OkHttp 2.x client, kept as a process-wide singleton with a disk response cache,
 * timeouts and default headers set up by the nested Builder. A caller must run initOkHttpConfig or
 * defaultOkHttpConfig first, because getInstance throws until one of them has stored an instance.
 * Each request method checks the URL and builds a Request through addHeaders, which applies the
 * tag, the builder-wide headers and then the per-call headers. Some methods then choose a cache
 * policy. The request is then either enqueued with a callback or executed on the calling thread,
 * returning the Response. Calls given a tag can later be cancelled by that tag.
 */
package cn.com.privobex.deprecated;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OkHttpUtil {
	private final OkHttpClient mOkHttpClient;
	/**
	 * Volatile, so an instance written inside the synchronized block is visible to getInstance on
	 * other threads.
	 */
	private static volatile OkHttpUtil mOkHttpUtil;
	private Cache cache;
	private File cacheDir;
	private Map<String, String> partHeaders;

	/**
	 * Seconds passed to maxStale when getStringFromServer runs with refresh false.
	 */
	private int cacheTime;

	/**
	 * Disk cache limit in bytes, used by build when the configured size is zero or negative.
	 */
	private static final int DISK_CACHE_SIZE = 10383360;
	private static final String OKHTTP_CACHE = "okCache";
	private static final String WARNING_RE_INIT_CONFIG = "Try to initialize OkHttpUtil which had already been initialized before";
	private static final String URL_ERROR_NOT_VALID = "URL is not valid";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType FILE = MediaType.parse("multipart/form-data; charset=utf-8");
	private static final MediaType IMAGE_JPG = MediaType.parse("image/pjpeg");
	static final String CHARSET_NAME = "UTF-8";

	/**
	 * Throws NullPointerException until an init method has stored an instance, so calls must come
	 * after initOkHttpConfig or defaultOkHttpConfig.
	 */
	public static OkHttpUtil getInstance() {
		if (mOkHttpUtil == null) {
			throw new NullPointerException(WARNING_RE_INIT_CONFIG);
		}
		return mOkHttpUtil;
	}

	/**
	 * Builds from the context with every builder default: no extra headers, timeouts of 10, 30 and
	 * 30 seconds, and the default cache directory and size.
	 */
	public static void defaultOkHttpConfig(Context context) {
		if (mOkHttpUtil == null) {
			synchronized (OkHttpUtil.class) {
				mOkHttpUtil = new OkHttpUtil.Builder(context).build();
			}
		}
	}

	/**
	 * Stores the builder's result only while no instance exists, so once one is set any later
	 * configuration is ignored. The second null check inside the lock stops two racing callers
	 * from both building.
	 */
	public static void initOkHttpConfig(OkHttpUtil.Builder builder) {
		if (mOkHttpUtil == null) {
			synchronized (OkHttpUtil.class) {
				if (mOkHttpUtil == null) {
					mOkHttpUtil = builder.build();
				}
			}
		}
	}

	/**
	 * Package-private, so instances come from Builder.build. Timeouts are in seconds,
	 * connection-failure retry is on, and the given cache becomes the client's response cache.
	 */
	OkHttpUtil(File cacheDir, Cache cache, Map<String, String> partHeaders, int connectTimeout,
			int readTimeout, int writeTimeout, int cacheTime) {
		this.cacheDir = cacheDir;
		this.cache = cache;
		this.partHeaders = partHeaders;
		this.cacheTime = cacheTime;

		mOkHttpClient = new OkHttpClient();

		mOkHttpClient.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
		mOkHttpClient.setRetryOnConnectionFailure(true);
		mOkHttpClient.setCache(cache);
		// okhttp cache enabled
	}
	
	/**
	 * Returns the bytes currently stored by the cache; on IOException it prints the trace and
	 * returns 0.
	 */
	public long getCacheSize() {
		long size = 0;
		try {
			size = cache.getSize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Removes every cached response; an IOException is printed, not thrown.
	 */
	public void clearCache() {
		try {
			cache.evictAll();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Response execute(Request request) throws IOException {
		return mOkHttpClient.newCall(request).execute();
	}

	private void enqueue(Request request, Callback responseCallback) {
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}
	
	/**
	 * The callback ignores both success and failure, so the caller never learns the outcome.
	 */
	private void enqueue(Request request) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
			}

			@Override
			public void onFailure(Request request, IOException e) {
			}
		});
	}

	/**
	 * With refresh true, no-cache forces the response to be validated with the server. Otherwise a
	 * cached response up to cacheTime seconds stale may be served, so with the default 31536000 a
	 * year-old body is still accepted. A bad URL returns without calling the callback, and build
	 * errors are printed.
	 */
	public void getStringFromServer(String url, String tag, Map<String, String> headersMap, boolean refresh,
			Callback responseCallback) {
		if (checkUrl(url))
			return;
		try {
			Request.Builder bind = new Request.Builder();
			bind.url(url);
			// resource tag
			addHeaders(bind, tag, headersMap);
			if (refresh) {
				bind.cacheControl(new CacheControl.Builder().noCache().build());
			} else {
				bind.cacheControl(new CacheControl.Builder().maxStale(cacheTime, TimeUnit.SECONDS).build());
			}

			Request request = bind.build();
			enqueue(request, responseCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getRereshStringFromServer(String url, String tag, Map<String, String> headersMap,
			Callback responseCallback) {
		if (checkUrl(url))
			return;
		try {
			Request.Builder bind = new Request.Builder();
			bind.url(url);
			// resource tag
			addHeaders(bind, tag, headersMap);
			// Max-age 0 means any cached copy must be revalidated with the server before it is
			// used.
			bind.cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build());
			Request request = bind.build();
			enqueue(request, responseCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends no Cache-Control directive, so the client's cache follows the server's response
	 * headers.
	 */
	public void getStringFromServerNoCacheControl(String url, String tag, Map<String, String> headersMap,
			Callback responseCallback) {
		if (checkUrl(url))
			return;
		try {
			Request.Builder bind = new Request.Builder();
			bind.url(url);
			// resource tag
			addHeaders(bind, tag, headersMap);
			Request request = bind.build();
			enqueue(request, responseCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No-store keeps the response out of the cache and stops a cached copy being served.
	 */
	public void getStringFromServer(String url, String tag, Map<String, String> headersMap, Callback responseCallback) {
		if (checkUrl(url))
			return;
		try {
			Request.Builder bind = new Request.Builder();
			bind.url(url);
			// resource tag
			addHeaders(bind, tag, headersMap);
			bind.cacheControl(new CacheControl.Builder().noStore().build());
			Request request = bind.build();
			enqueue(request, responseCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the calling thread. It throws IllegalStateException for a bad URL and lets network
	 * IOExceptions propagate.
	 */
	public Response getDataFromServer(String url, String tag, Map<String, String> headersMap) throws Exception {
		if (checkUrl(url))
			throw new IllegalStateException(URL_ERROR_NOT_VALID);
		Request.Builder bind = new Request.Builder();
		bind.url(url);
		addHeaders(bind, tag, headersMap);
		bind.cacheControl(new CacheControl.Builder().noStore().build());
		Request request = bind.build();
		return execute(request);
	}

	public static String encode(String url) {
		if (url != null) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String query = uri.getQuery();
				if (!TextUtils.isEmpty(query)) {
					url = url.replace(query, Uri.encode(query, "=&"));
				}
			}
		}
		return url;
	}

	/**
	 * header() replaces an earlier value with the same name, so per-call headers, applied after
	 * the builder-wide ones, win on a clash. The tag set here is what cancel matches.
	 */
	private void addHeaders(Request.Builder bind, String tag, Map<String, String> headersMap) {
		if (!TextUtils.isEmpty(tag)) {
			bind.tag(tag);
		}
		if (partHeaders != null && partHeaders.size() > 0) {
			for (Entry<String, String> header : partHeaders.entrySet()) {
				bind.header(header.getKey(), header.getValue());
			}
		}
		if (headersMap != null && headersMap.size() > 0) {
			for (Entry<String, String> header : headersMap.entrySet()) {
				bind.header(header.getKey(), header.getValue());
			}
		}
	}

	/**
	 * True means reject: the URL is empty or does not start with "http", a prefix that https URLs
	 * also have.
	 */
	private boolean checkUrl(String url) {
		return TextUtils.isEmpty(url) || !url.startsWith("http");
	}

	private static String formatParams(List<BasicNameValuePair> params) {
		return URLEncodedUtils.format(params, CHARSET_NAME);
	}

	/**
	 * Form-encodes keys and values as UTF-8, so {"q":"a b"} gives "url?q=a+b". "?" is always
	 * appended, so an empty map gives "url?". The map must be non-null because it is iterated.
	 */
	public static String attachHttpGetParams(String url, Map<String, String> paramsMap) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (Iterator<Entry<String, String>> itr = paramsMap.entrySet().iterator(); itr.hasNext();) {
			Entry<String, String> entry = itr.next();
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return url + "?" + formatParams(params);
	}

	/**
	 * Name and value are joined without any encoding, so the caller must pass them already
	 * encoded.
	 */
	public String attachHttpGetParams(String url, String name, String value) {
		return url + "?" + name + "=" + value;
	}

	/**
	 * Posts bodyMap as a form body asynchronously; bodyMap must be non-null. A null callback
	 * selects the no-op callback. Unlike the GET methods, exceptions thrown while building the
	 * request are not caught here.
	 */
	public void postFromServer(String url, String tag, Map<String, String> headersMap, Map<String, String> bodyMap,
			Callback responseCallback) {
		if (checkUrl(url))
			return;
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Iterator<Entry<String, String>> itr = bodyMap.entrySet().iterator(); itr.hasNext();) {
			Entry<String, String> entry = itr.next();
			builder.add(entry.getKey(), entry.getValue());
		}
		RequestBody body = builder.build();
		Request.Builder bind = new Request.Builder();
		bind.url(url);
		addHeaders(bind, tag, headersMap);
		Request request = bind.post(body).build();
		if (responseCallback == null) {
			enqueue(request);
		} else {
			enqueue(request, responseCallback);
		}
	}
	
	/**
	 * Passes no tag and no callback, so this post cannot be cancelled by tag and its result is
	 * discarded.
	 */
	public void postFromServerNoBack(String url, Map<String, String> headersMap, Map<String, String> bodyMap) {
		postFromServer(url, null, headersMap, bodyMap, null);
	}

	/**
	 * Synchronous form post. It throws IllegalStateException for a bad URL and returns the raw
	 * Response for the caller to read and close.
	 */
	public Response postFromServer(String url, String tag, Map<String, String> headersMap, Map<String, String> bodyMap)
			throws Exception {
		if (checkUrl(url))
			throw new IllegalStateException(URL_ERROR_NOT_VALID);
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Iterator<Entry<String, String>> itr = bodyMap.entrySet().iterator(); itr.hasNext();) {
			Entry<String, String> entry = itr.next();
			builder.add(entry.getKey(), entry.getValue());
		}
		RequestBody body = builder.build();
		Request.Builder bind = new Request.Builder();
		bind.url(url);
		addHeaders(bind, tag, headersMap);
		Request request = bind.post(body).build();
		return execute(request);
	}

	/**
	 * Sends the bytes as one multipart part named "file". The filename is the current Date's
	 * toString plus ".png", and the part's content type is image/pjpeg.
	 */
	public Response postImage(String url, String tag, Map<String, String> headersMap, byte[] content) throws Exception {
		if (checkUrl(url))
			throw new IllegalStateException(URL_ERROR_NOT_VALID);
		RequestBody body = new MultipartBuilder().type(FILE)
				.addFormDataPart("file", new Date() + ".png", RequestBody.create(IMAGE_JPG, content)).build();

		Request.Builder bind = new Request.Builder();
		bind.url(url);
		addHeaders(bind, tag, headersMap);
		Request request = bind.post(body).tag(tag).build();
		return execute(request);
	}

	/**
	 * Cancels every queued or running call whose tag equals the given one.
	 */
	public void cancel(String tag) {
		mOkHttpClient.cancel(tag);
	}

	/**
	 * Holds the configuration; build fills in a cache directory and size when none were set.
	 */
	public static class Builder {
		private int connectTimeout = 10;
		private int readTimeout = 30;
		private int writeTimeout = 30;

		private Context context;
		private int cacheSize;
		private File cacheDir;
		private Cache cache;
		private Map<String, String> partHeaders;
		/**
		 * 365 days in seconds, used as the default maxStale.
		 */
		private int cacheTime = 365 * 24 * 60 * 60;

		public Builder(Context context) {
			if (context == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			// Keeps only the application context, so the builder does not hold on to a
			// shorter-lived one.
			this.context = context.getApplicationContext();
		}

		/**
		 * Creates the "okCache" folder under the app's cache directory if it is missing; the
		 * mkdirs result is not checked.
		 */
		private File createCacheDir(Context context) {
			File cache = new File(context.getCacheDir().getAbsolutePath() + File.separatorChar + OKHTTP_CACHE);
			if (!cache.exists()) {
				cache.mkdirs();
			}
			return cache;
		}

		/**
		 * Replaces any earlier headers with a fresh map that holds only the non-empty values
		 * given. These headers are added to every request.
		 */
		public OkHttpUtil.Builder setheaders(String userAgent, String appsession, String version, String app) {
			partHeaders = new HashMap<String, String>();

			if (!TextUtils.isEmpty(userAgent)) {
				partHeaders.put("User-Agent", userAgent);
			}
			if (!TextUtils.isEmpty(appsession)) {
				partHeaders.put("Appsession", appsession);
			}
			if (!TextUtils.isEmpty(version)) {
				partHeaders.put("Version", version);
			}
			if (!TextUtils.isEmpty(app)) {
				partHeaders.put("App", app);
			}

			return this;
		}

		public OkHttpUtil.Builder setTimeOut(int connectTime, int readTime, int writeTime) {
			connectTimeout = connectTime;
			readTimeout = readTime;
			writeTimeout = writeTime;
			return this;
		}

		/**
		 * A size of 0 or less falls back to DISK_CACHE_SIZE in build.
		 */
		public OkHttpUtil.Builder setCacheDirFile(File cacheDir, int cacheSize) {
			this.cacheDir = cacheDir;
			this.cacheSize = cacheSize;
			return this;
		}
		

		public OkHttpUtil.Builder setCacheTime(int cacheTime) {
			this.cacheTime = cacheTime;
			return this;
		}

		/**
		 * Each call makes a new Cache over the chosen directory and a new OkHttpUtil; only
		 * initOkHttpConfig stores one as the shared instance.
		 */
		public OkHttpUtil build() {
			if (cacheDir == null) {
				cacheDir = createCacheDir(context);
			}
			if (cacheSize <= 0) {
				cacheSize = DISK_CACHE_SIZE;
			}
			cache = new Cache(cacheDir, cacheSize);
			return new OkHttpUtil(cacheDir, cache, partHeaders, connectTimeout, readTimeout, writeTimeout, cacheTime);
		}
	}
}
