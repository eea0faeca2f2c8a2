/*
 * Sets up process-wide services when the app process starts. attachBaseContext installs multidex,
 * and onCreate then starts the BLE SDK, the disk logger, the shared configurator, Dexter, the
 * Retrofit client and Fresco, in that order. The Retrofit setup, its header callback and the
 * Fresco setup all fetch the application context through XcarKt.sGetApplicationContext, so they
 * run after XcarKt.sInit has received this Application. Every request built by RetrofitManager is
 * handed the response cache together with the logging, cache, header and Stetho interceptors
 * created in initRetrofit.
 */
package com.bratetix.cpm;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.bratetix.cpm.base.network.CacheInterceptor;
import com.bratetix.cpm.utils.SharePreferenceUtil;
import com.bratetix.cpm.utils.fresco.FrescoUtilsKt;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.karumi.dexter.Dexter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.dorrorel.configuration.Configurator;
import com.dorrorel.configuration.XcarKt;
import com.dorrorel.core.network.RetrofitManager;
import com.dorrorel.kotlindemo.retrofitDemo.net.TokenInterceptor;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

public class CpmApplication extends Application {

    /**
     * Base URL given to the configurator and, unless the cpm.host system property is set, to
     * RetrofitManager.
     */
    private final String HTTPS_HOST = "https://203.0.113.10:8080/";

    /**
     * 为65535方法数做的支持
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here rather than in onCreate so that classes stored in secondary dex files can
        // already be loaded by everything onCreate starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the success callback is overridden, and it just writes a debug line tagged
        // CpmApplication.
        BleSdkWrapper.init(this, new BleCallbackWrapper() {
            @Override
            public void setSuccess() {
                Logger.t("CpmApplication").d("BleSdkWrapper init success");
            }
        });
        initLogger();

        // sInit receives this Application before any XcarKt.sGetApplicationContext call further
        // down in this class.
        Configurator configurator = XcarKt.sInit(this);
        configurator.configure();
        configurator
                ///生产环境:false，开发调试环境:true
                .withDevelop(false)
                ///当前版本的请求host地址
                .withHost(HTTPS_HOST)
                ///日志tag
                .withTag("CPM_LOG")
                ///版本名
                .withVersionName("1.0")
                ///版本code
                .withVersionCode(1)
                ///初始化配置
                .configure();
        Dexter.initialize(getApplicationContext());
        initRetrofit();
        initStetho();
        initFresco();
    }

    private void initFresco() {
        FrescoUtilsKt.initFresco(XcarKt.sGetApplicationContext(),false);
    }

    private void initRetrofit(){
        //okHttp缓存配置类
        Cache cache = new Cache(new File(XcarKt.sGetApplicationContext().getCacheDir(),"responses"),50*1024*1024);
        //**配置Logger
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.t("http").d(message);
            }
        });
        // At level NONE the interceptor emits nothing, so the "http" Logger callback above
        // receives no messages until this level is raised.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // the setting "cpm.host" points the app at another server (a local one in runs and tests)
        RetrofitManager.INSTANCE.init(System.getProperty("cpm.host", HTTPS_HOST),
                                        cache,
                                        loggingInterceptor,
                new CacheInterceptor(),
                new TokenInterceptor() {
                    @NonNull
                    @Override
                    public Map<String, Object> headers() {
                        // Builds a new map on each call from the stored "authorization"
                        // preference; a null or empty value leaves the map empty, so no
                        // Authorization entry is supplied.
                        Map<String,Object> map = new HashMap<>();
                        String value = SharePreferenceUtil.getStringValue(XcarKt.sGetApplicationContext(),"authorization");
                        if(!(value == null || value.isEmpty())){
                            map.put("Authorization",value);
                        }
                        return map;
                    }

                    @NotNull
                    @Override
                    public String keyForToken() {
                        return "";
                    }

                    @NotNull
                    @Override
                    public String token(@NonNull String tokenStr) {
                        return "";
                    }
                },
                new StethoInterceptor());
    }

    private void initLogger() {
        initLoggerFile();
    }

    /**
     * Static, so it can run without an instance; it directs log files to a cpmLog folder on
     * external storage and writes them on a dedicated HandlerThread.
     */
    public static void initLoggerFile(){
        String pathDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separatorChar + "cpmLog";
        // The thread is started before its looper is handed to the write handler, because
        // getLooper needs a running thread.
        HandlerThread ht = new HandlerThread("AndroidFileLogger." + pathDir);
        ht.start();
        try {
            //通过反射调用logger的WriteHandler构造
            Class<?> classWriteHandler = Class.forName("com.orhanobut.logger.DiskLogStrategy$WriteHandler");
            Constructor<?> constructor = classWriteHandler.getDeclaredConstructor(Looper.class, String.class, int.class);
            constructor.setAccessible(true);
            // The handler is bound to ht's looper, so disk writes happen on that thread instead of
            // the caller's; 10240000 is passed as the constructor's int argument.
            Handler handler = (Handler) constructor.newInstance(ht.getLooper(), pathDir, 10240000);

            //修改这些参数可以更改日志是否换行，以及打印有多少方法栈数据（即逻辑执行文件路头，函数执行路线）
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .logStrategy(new DiskLogStrategy(handler))
                    .showThreadInfo(false).methodCount(0).methodOffset(7).tag("cpm").build();
            Logger.addLogAdapter(new DiskLogAdapter(formatStrategy){
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    ///此结果为false，不输出日志。
                    return false;
                }
            });
        }catch (Exception e){
            // If any reflective step fails, the stack trace is printed and the thread is stopped
            // so it is not left idling; no disk adapter is added in that case.
            e.printStackTrace();
            ht.quit();
        }
    }

    private void initStetho() {
    }

}
