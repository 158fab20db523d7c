/*
 * An OkHttpUtil Builder that can be obtained only through createDefault, which passes the context
 * straight to the parent Builder's constructor.
 */
package cn.com.privobex.okhttp;

import android.content.Context;

import cn.com.privobex.deprecated.OkHttpUtil;

/**
 * okhttp配置，即OkHttpUtil的Builder
 */
public class HttpConfig extends OkHttpUtil.Builder {

    private HttpConfig(Context context) {
        super(context);
    }

    public static HttpConfig createDefault(Context context) {
        return new HttpConfig(context);
    }

}
