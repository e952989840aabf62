/*
 * Holds process-wide state for the app, reached through getInstance once onCreate has stored the
 * instance; until then getInstance and getMemoryCache return null. onCreate builds a memory cache
 * sized from the heap and sets up the global image loader. The class keeps registered activities
 * so exitApp can close them all and end the process. It also keeps a Programa list and a
 * subscription listener so one screen can pass them to another.
 */
package cn.cymevik.info;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.util.LruCache;

import cn.cymevik.info.bean.Programa;
import cn.cymevik.info.ui.ProgramaSubscribeActivity;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class YzzApp extends Application {

    private static YzzApp myself;
    /**
     * Filled by addActivity and walked by exitApp, which finishes the entries in the order they
     * were added.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private static LruCache<String, Object[]> memoryCache;
    private List<Programa> allPrograma = null;
    public static boolean isGuideSet;
    public static boolean isGuidePage;
    public static boolean isGuideAltas;
    public static boolean isGuideScale;
    public static boolean isGuideSub;
    public static boolean isDownloadImgFromServer = false;
    public static boolean isDownloadImgInNetWork = false;
    public static int netState;

    /**
     * Set by one screen and read by another through this shared instance; it stays referenced
     * until it is replaced.
     */
    private ProgramaSubscribeActivity.UpdateSubscribeStatusInter updateSubscribeListener;

    @Override
    public void onCreate() {
        super.onCreate();
        myself = this;
        // 最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 取八分之一作为缓存大小
        int cacheSize = maxMemory / 8;
        // For example, a 64 MB heap gives maxMemory 67108864, so the cache limit is 8388608.
        memoryCache = new LruCache<String, Object[]>(cacheSize);

        initImageLoader(getApplicationContext());
    }

    public static YzzApp getInstance() {
        return myself;
    }

    public static LruCache<String, Object[]> getMemoryCache() {
        return memoryCache;
    }

    /**
     * activity加入管理列表
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 结束所有activity并退出应用
     *
     */
    public void exitApp() {
        // Each activity gets finish before System.exit(0) ends the process.
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "cn.cymevik.info/cache");
        // LIFO loads the most recently requested images first, and each image is held in memory at
        // only one size.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3) // 设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // This must run before any display call on ImageLoader, which is why onCreate calls it
        // before any activity starts.
        ImageLoader.getInstance().init(config);
    }

    public List<Programa> getAllPrograma() {
        return allPrograma;
    }

    public void setAllPrograma(List<Programa> allPrograma) {
        this.allPrograma = allPrograma;
    }

    public ProgramaSubscribeActivity.UpdateSubscribeStatusInter getUpdateSubscribeListener() {
        return updateSubscribeListener;
    }

    public void setUpdateSubscribeListener(ProgramaSubscribeActivity.UpdateSubscribeStatusInter updateSubscribeListener) {
        this.updateSubscribeListener = updateSubscribeListener;
    }
}
