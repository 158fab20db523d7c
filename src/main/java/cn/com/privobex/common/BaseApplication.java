/*
 * Abstract Application base that sets up the shared HTTP client and the image loader once per
 * process start.
 */
package cn.com.privobex.common;

import android.app.Application;

import cn.com.privobex.imageloader.ImageLoader;
import cn.com.privobex.okhttp.HttpConfig;
import cn.com.privobex.okhttp.HttpUtils;

/**
 * 默认的基础Application
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //okhttp初始化
        HttpConfig config = HttpConfig.createDefault(this);
        // A subclass overriding onCreate must call super, or both of these stay unset.
        HttpUtils.getInstance().init(config);
        //图片加载初始化
        ImageLoader.init(getApplicationContext());
    }

}
