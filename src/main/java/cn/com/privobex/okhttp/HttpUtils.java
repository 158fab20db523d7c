/*
 * An eagerly created singleton whose init hands an HttpConfig, which is an OkHttpUtil Builder, to
 * OkHttpUtil's static setup; it keeps no state of its own.
 */
package cn.com.privobex.okhttp;

import cn.com.privobex.deprecated.OkHttpUtil;

/**
 * okhttp初始化入口，单例模式，交由OkHttpUtil完成
 */
public class HttpUtils {

    private static final HttpUtils httpUtils = new HttpUtils();

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return httpUtils;
    }

    public void init(HttpConfig config) {
        OkHttpUtil.initOkHttpConfig(config);
    }

}
