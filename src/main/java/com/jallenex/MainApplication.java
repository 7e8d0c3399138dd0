/*
 * Sets up the process when the application starts. onCreate loads the online config and may
 * replace UrlConfig.HOST, configures the update agent, device info and crash handler, initialises
 * AudioLoader and ImageLoader on a cache directory under the app's files directory, starts the
 * message service, location and AddBookAsyncTask unless the run flag is set, and always starts
 * LocalHttpService. The constructor publishes the instance statically. A small in-memory string
 * store in a Bundle lasts only as long as the process.
 */
package com.jallenex;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.frontia.FrontiaApplication;
import com.jallenex.amap.NetLocationAmap;
import com.jallenex.db.AddBookAsyncTask;
import com.jallenex.im.ImService;
import com.jallenex.im.LocalHttpService;
import com.jallenex.net.UrlConfig;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.utils.CrashHandler;
import com.jallenex.utils.DeviceUtil;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.speex.encode.AudioLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;

/**
 * application全局变量 启动的时候会调用一次
 *
 */
public class MainApplication extends FrontiaApplication {



    public static final String TAG = "JalleNex";

    private static final long FREQUENCY = 5 * 1000;


    /**
     * onCreate starts ImService, the location helper and AddBookAsyncTask only while this is
     * false.
     */
    public boolean isRunService = false;

    public boolean getRunService() {
        return isRunService;
    }

    public void setRunService(boolean mIsRunService) {
        this.isRunService = mIsRunService;
    }

    public static MainApplication INSTANCE;

    public MainApplication() {
        // The system constructs the application before other components, so after that point
        // getInstance returns this object.
        INSTANCE = this;
    }

    public static MainApplication getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MainApplication();
        }
        return INSTANCE;
    }

    private Bundle mExtras;

    @Override
    public void onCreate() {
        super.onCreate();
        KKeyeKeyConfig SysPreferences = KKeyeKeyConfig.getInstance();
        // The online config is refreshed first. A non-empty "host" parameter then replaces
        // UrlConfig.HOST for this process, otherwise the built-in host stays.
        MobclickAgent.updateOnlineConfig(this);
        String newhost = MobclickAgent.getConfigParams(this, "host");
        if (!newhost.equals("")) {
            UrlConfig.HOST = newhost;
        }

        shareAppKeyUtils.CheckValue();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        DeviceUtil.getDeviceInfo(this);
        // The "gohome" flag is reset to false on every process start.
        KKeyeKeyConfig.getInstance().putBoolean("gohome", false);



        initErrorHandler();
        AudioLoader.init(getApplicationContext(), null);

        // getImageCachePath has already created the directory, so this check only repeats it
        // before the path is given to the image loader.
        File fileCache = new File(getImageCachePath());
        if (!fileCache.exists()) {
            fileCache.mkdirs();
        }
        initImageLoader(fileCache);
        ImageUtil.delAllFile(ImageUtil.getDir());


        if (!MainApplication.getInstance().getRunService()) {
            //启动消息的SERVICE
            Intent startservice = new Intent(this, ImService.class);
            LogDebugUtil.i(TAG, "startservice mainapplication");
            startService(startservice);
            NetLocationAmap nt = new NetLocationAmap(this);


            AddBookAsyncTask mTask = new AddBookAsyncTask();
            mTask.execute(0);


        }



        // Unlike the block above, this service starts on every launch regardless of the run flag.
        Intent startLocalHttpServerIntent = new Intent(this,LocalHttpService.class);
        startService(startLocalHttpServerIntent);








    }

    private void initImageLoader(File cacheDir) {
        // Memory cache is frequency-limited to 5 * 1024 * 1024 = 5 MB. Disk cache is capped at 200
        // MB and 1000 files. Decoding uses 3 threads at priority NORM_PRIORITY - 2 = 3.
        // The builder's size and count apply only to a disk cache that it makes itself, so the given
        // one carries the cap. If it cannot open, the builder makes its own capped one.
        DiskCache diskCache = null;
        try {
            diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 200 * 1024 * 1024, 1000);
        } catch (IOException e) {
        }
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(100, 100)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024).diskCacheFileCount(1000)
                .diskCache(diskCache)
                .diskCacheSize(200 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(configuration);

    }

    /**
     * 获取app 跟路径
     *
     * @return root path
     */
    public String getRootPath() {
        // This is the app's private internal files directory, so the cache below it is removed
        // with the app's data.
        return getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public String getImageCachePath() {
        // The directories are created if missing, but the path string is returned even when mkdirs
        // fails.
        File fileRootMimi = new File(getRootPath() + "/mimi/imageMimiCache");
        if (!fileRootMimi.exists()) {
            fileRootMimi.mkdirs();
        }
        return getRootPath() + "/mimi/imageMimiCache";
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initErrorHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

    }

    public void exitActivity() {
        // Only false is written here, so isRunning reports true only while some other write has
        // stored true.
        KKeyeKeyConfig.getInstance().putBoolean("mimiruning", false);
    }

    public boolean isRunning() {
        return KKeyeKeyConfig.getInstance().getBoolean("mimiruning", false);

    }

    public void putString(String key, String value) {
        // The Bundle is created on first write and lives only in memory, so values are lost when
        // the process ends.
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        mExtras.putString(key, value);
    }


    /**
     * 获取字符串
     *
     * @param key      键
     * @param defValue 没有值则返回默认值
     * @return 存储的值或默认值
     */
    public String getString(String key, String defValue) {
        // A missing key and a stored null both return defValue.
        if (mExtras != null) {
            String v = mExtras.getString(key);
            if (v != null) {
                defValue = v;
            }
        }
        return defValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public void remove(String key) {
        // Does nothing when no value has ever been stored.
        if (mExtras != null) {
            mExtras.remove(key);
        }
    }


}
