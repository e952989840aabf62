/*
 * Runs the settings screen, where two image buttons toggle global image-loading flags in YzzApp
 * and save them, and other buttons open the about and feedback screens, clear a cache folder or
 * check for updates. Cache clearing deletes the folder on a worker thread, then messages the
 * static mHandler, which closes the progress dialog and shows a toast. An update check goes from
 * getUpdateInfo to checkVersion, showUpdataDialog and downloadNewVersion, which queues a
 * DownloadManager job and stores its id and file name. DownLoadCompleteReceiver matches that id
 * and calls insallNewApk, which starts the installer only if isSignedLikeThisApp accepts the file.
 */
package cn.cymevik.info.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.bean.UpdateInfoItem;
import cn.cymevik.info.util.AppUtil;
import cn.cymevik.info.util.CommonFunction;
import cn.cymevik.info.util.FileUtil;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.Arrays;

public class SettingActivity extends Activity implements View.OnClickListener {
    private ImageButton mSettingBack;
    private ImageButton mSelect1;
    private ImageButton mSelect2;
    private Button mCheckUpdate, mAdvice, mAboutUs, mClearCache;
    private UpdateInfoItem updateInfoItem;
    /**
     * Registered in initVariate only on API 9 and above, so it stays null on older systems;
     * onDestroy checks for that.
     */
    private DownLoadCompleteReceiver completeReceiver;
    /**
     * Id returned by enqueue in downloadNewVersion; the receiver compares every completion
     * broadcast against it so other downloads are ignored.
     */
    private long downloadId;
    /**
     * Last path segment of the update URL, set when the download is queued and reused by
     * insallNewApk to locate the finished file.
     */
    private String apkName;
    /**
     * Static so the static mHandler can show its toast. It is set to the application context in
     * initVariate, so the handler relies on that having run and no closed screen is kept.
     */
    private static Context context;

    @SuppressLint("InlinedApi")
	private void initVariate() {
        // Set before anything else here, because mHandler and the toasts in checkVersion and
        // getUpdateInfo read this static field.
        context = getApplicationContext();
        mAboutUs = (Button) findViewById(R.id.btn_about);
        mAdvice = (Button) findViewById(R.id.btn_submit_idea);
        mCheckUpdate = (Button) findViewById(R.id.btn_update);
        mClearCache = (Button) findViewById(R.id.btn_app_clear);
        mSelect1 = (ImageButton) findViewById(R.id.ibn_select_1);
        mSelect2 = (ImageButton) findViewById(R.id.ibn_select_2);
        mSettingBack = (ImageButton) findViewById(R.id.ibn_setting_back);
        // DownloadManager and its completion broadcast exist only from API 9; below that,
        // downloads go through the browser and no receiver is needed.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            completeReceiver = new DownLoadCompleteReceiver();
            registerReceiver(completeReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void initListener() {
        mAboutUs.setOnClickListener(this);
        mAdvice.setOnClickListener(this);
        mCheckUpdate.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mSelect1.setOnClickListener(this);
        mSelect2.setOnClickListener(this);
        mSettingBack.setOnClickListener(this);
    }

    /**
     * Makes each switch image match its flag when the screen opens; the switch methods keep them
     * in step after that.
     */
    private void initView() {
    	if(YzzApp.isDownloadImgFromServer){
    		mSelect1.setImageResource(R.drawable.switch_on);
    	}else{
    		mSelect1.setImageResource(R.drawable.switch_off);
    	}
    	if(YzzApp.isDownloadImgInNetWork){
    		mSelect2.setImageResource(R.drawable.switch_on);
    	}else{
    		mSelect2.setImageResource(R.drawable.switch_off);
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // initVariate must come first, because initView and initListener use the views it looks
        // up.
        initVariate();
        initView();
        initListener();
		// The flag is set right after the guide starts, so while it stays true the guide is not
		// started again from this screen.
		if (!YzzApp.isGuideSet) {
			CommonFunction.startGuide(this, R.drawable.guide_set,
					"is_guide_set");
			YzzApp.isGuideSet = true;
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibn_setting_back:
                backToMain();
                break;
            case R.id.ibn_select_1:
                StatService.onEvent(this, "NoLoadImage_id", "禁止从服务器下载图片按钮被点击");
                switchButton1();
                break;
            case R.id.ibn_select_2:
                StatService.onEvent(this, "SaveFlow_id", "2G/3G网络不下载图片按钮被点击");
                switchButton2();
                break;
            case R.id.btn_update:
                getUpdateInfo();//获取最新版本号信息
                break;
            case R.id.btn_submit_idea:
                writeAdvice();
                break;
            case R.id.btn_about:
                aboutUs();
                break;
            case R.id.btn_app_clear:
                deleteCache();
                break;
            default:
                break;
        }
    }

    /**
	 * 功能 :  显示关于我们页面
	 */
    private void aboutUs() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    /**
     * 功能：清除缓存
     */
    private void deleteCache() {
        CommonFunction.showProgress(this, "清除缓存中....");
        // Deleting the folder can take a while, so it runs off the UI thread; the result comes
        // back through mHandler.
        new Thread() {
    		@Override
    		public void run() {
    			File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
    			// The path is built by hand, e.g. "<external root>/cn.cymevik.info/cache".
    			String filePathString = sdDir.getPath() + "/" + "cn.cymevik.info"+"/";
    			String cachePath = filePathString +"cache";
    			FileUtil.deleteFile(new File(cachePath));
    			// Sent whatever deleteFile did, so the toast reports success even if files remain.
    			mHandler.sendEmptyMessage(DELETE_SUCCESS);
    		}
    	}.start();
    }
    
    /**
     * 删除完缓存后，toast提示删除成功
     */
    private static final int DELETE_SUCCESS = 0;
    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * created it; that lets the worker thread in deleteCache close the dialog and show the toast
     * through it.
     */
    private static Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case DELETE_SUCCESS:
    			CommonFunction.cancelProgress();
    			Toast.makeText(context, "删除缓存成功！", Toast.LENGTH_SHORT).show();
    	        break;

    		}
    		super.handleMessage(msg);
    	}
    };

    
    /**
     * 下载最新版本的安装包
     */
    @SuppressLint("NewApi")
	private void downloadNewVersion() {
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            DownloadManager manger = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // updateInfoItem is set in checkVersion before the dialog appears, so this only runs
            // after a newer version was found.
            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(updateInfoItem.getUrl()));
            down.setShowRunningNotification(true);
            down.setTitle("玩命下载中.....");
            down.setVisibleInDownloadsUi(true);
            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);//在两种网络下都允许下载
            down.setAllowedOverRoaming(false);
            down.setDescription(AppUtil.getApplicationName(context));
            // For a URL ending in "files/app_2.apk", split on "/" gives "app_2.apk" as the last
            // element, and that becomes the saved file name.
            String[] split = updateInfoItem.getUrl().split("/");
            apkName = split[split.length - 1];
            down.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, apkName);// 设置下载的路径
            // Saving the id here lets DownLoadCompleteReceiver recognise the matching completion
            // broadcast.
            downloadId = manger.enqueue(down);
        } else {
            /**调用浏览器来下载最新的版本**/
            String url = updateInfoItem.getUrl();
            // Fallback for API below 9: the URL opens in a viewer such as the browser, and
            // installation is left to the user.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**接收下载完成后的广播，从而自动开启安装页面**/
    class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("InlinedApi")
		public void onReceive(Context context, Intent intent) {
            // Uses -1 when the extra is absent, so the download id stays the only value that
            // triggers installation.
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId == downloadId) {
                insallNewApk();
            }
        }
    }

    private void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("发现新版本!");
        builer.setMessage(updateInfoItem.getDescription());
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadNewVersion();//下载最新版本的安装包
                    }
                });
        builer.setNegativeButton("下次再说", null);
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    private void checkVersion(UpdateInfoItem updateInfoItem){
        // Both versions are compared as floats, e.g. server "1.3" against installed "1.2" gives
        // 1.3 > 1.2 and the dialog appears.
        float newVersion = Float.valueOf(updateInfoItem.getVersion());
        // If the installed version cannot be read, oldVersion keeps the new value, so the app is
        // reported as up to date.
        float oldVersion = newVersion;
        try {
            oldVersion = Float.valueOf(AppUtil.getVersionName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "获取应用版本号失败！", Toast.LENGTH_LONG).show();
        }
        if (newVersion <= oldVersion) {
            Toast.makeText(context, "已经是最新版本!", Toast.LENGTH_LONG).show();
        } else {
            // Kept for downloadNewVersion, which reads its URL when the user confirms.
            this.updateInfoItem = updateInfoItem;
            showUpdataDialog();
        }
    }

    /**
     * 检查版本更新
     */
    private void getUpdateInfo() {
        CommonFunction.showProgress(this, "检验更新中.......");
        YzzClient.getUpdateInfo(this, new YzzClient.HttpResultInterface() {
            @Override
            public void resultCallBack(Object[] result, int statusCode, String msg) {
                // The progress dialog is closed before either branch, so it goes away on failure
                // too.
                CommonFunction.cancelProgress();
                // Any status other than FAIL_CODE counts as success, and the first result element
                // is cast to UpdateInfoItem.
                if (statusCode == FAIL_CODE) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                } else {
                    checkVersion((UpdateInfoItem) result[0]);
                }
            }
        });
    }

    private void writeAdvice() {
        startActivity(new Intent(this, WriteAdviceActivity.class));
    }

    
    /**
     * 功能：控制按按钮转换
     */
    private void switchButton1() {
    	// Flips the global flag first, then updates the image and saves the new value under
    	// "IsDownloadImgFromServer", so memory, screen and storage agree.
    	YzzApp.isDownloadImgFromServer = !YzzApp.isDownloadImgFromServer;
    	if(YzzApp.isDownloadImgFromServer){
    		mSelect1.setImageResource(R.drawable.switch_on);
    	}else{
    		mSelect1.setImageResource(R.drawable.switch_off);
    	}
        FileUtil.saveToSharedPreferences(this, "IsDownloadImgFromServer", YzzApp.isDownloadImgFromServer, "cn.cymevik.info");
    }

    private void switchButton2() {
    	// Same pattern as switchButton1, saving under "IsDownloadImgInNetWork".
    	YzzApp.isDownloadImgInNetWork = !YzzApp.isDownloadImgInNetWork;
    	if(YzzApp.isDownloadImgInNetWork){
    		mSelect2.setImageResource(R.drawable.switch_on);
    	}else{
    		mSelect2.setImageResource(R.drawable.switch_off);
    	}
        FileUtil.saveToSharedPreferences(this, "IsDownloadImgInNetWork", YzzApp.isDownloadImgInNetWork, "cn.cymevik.info");
    }

    private void backToMain() {
        // RESULT_OK goes back to the calling screen; the transition override must follow finish to
        // replace the closing animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**自动开启安装页面**/
    @SuppressLint("NewApi")
	private void insallNewApk() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Rebuilds the spot where downloadNewVersion put the file, e.g. "<external
        // root>/Download/app_2.apk", from the same apkName.
        String path = rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkName;
        // Stops installation when the archive cannot be read or has a different package name or
        // signatures.
        if (!isSignedLikeThisApp(path)) {
            Toast.makeText(context, "安装包校验失败！", Toast.LENGTH_LONG).show();
            return;
        }
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**检查安装包与当前应用的包名和签名是否一致**/
    private boolean isSignedLikeThisApp(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when initVariate skipped registration below API 9, and
        // unregistering one never registered would throw.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics service can track how long this
		// screen is shown.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
