/*
 * Startup for the whole process: onCreate keeps the application in a static field. It then sets up
 * the NoHttp networking library, the Hyphenate EMClient chat SDK with default EMOptions and debug
 * logging off, and Universal Image Loader with its default configuration.
 */
package com.valdemex.fangka.common;

import android.app.Application;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yolanda.nohttp.NoHttp;

public class BaseApplication extends Application {
    /**
     * Stays null until onCreate runs. After that, static code can reach an application-scoped
     * Context that outlives any activity.
     */
    public static Application instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NoHttp.initialize(this);//初始化NoHttp
        EMOptions options = new EMOptions();
        EMClient.getInstance().init(this, options);
        EMClient.getInstance().setDebugMode(false);
        // ImageLoader must be initialised here before any displayImage call, such as the avatar
        // load in FourthFragment.onResume.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
    }
}
