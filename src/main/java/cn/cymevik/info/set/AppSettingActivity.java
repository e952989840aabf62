/*
 * Settings screen for image-loading switches, cache size and clearing, update checks, help pages
 * and a grid of recommended apps. The two image flags are public statics that other classes can
 * read. They are saved together to the "loadImageSet" preferences on every toggle. Background work
 * reports back through handler by message code: the startup thread posts the cache size as code 5,
 * and CheckVersionTask posts 1, 2 or 4. Confirming the update dialog, or tapping an app that is
 * not installed, starts YzzService with the "download" action. BaseAsyncTask fills the app grid
 * after refreshing the app list in the local database.
 */
package cn.cymevik.info.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cymevik.info.DaoImpl.AppDatabase;
import cn.cymevik.info.R;
import cn.cymevik.info.lib.MyTask;
import cn.cymevik.info.ui.GuideActivity;
import cn.cymevik.info.news.Top_News;
import cn.cymevik.info.rss.RssItem;
import cn.cymevik.info.bean.UpdateInfoItem;
import cn.cymevik.info.set.adapter.AppItemAdapter;
import cn.cymevik.info.set.beans.AppInfo;
import cn.cymevik.info.ui.AboutUsActivity;
import cn.cymevik.info.ui.WriteAdviceActivity;
import cn.cymevik.info.util.AppUtil;
import cn.cymevik.info.util.CommonFunction;
import cn.cymevik.info.util.FileUtil;
import cn.cymevik.info.util.HttpNetUtil;
import cn.cymevik.info.util.Img_holder;
import cn.cymevik.info.util.UrlConst;
import cn.cymevik.info.util.YzzService;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.List;

public class AppSettingActivity extends Activity implements AdapterView.OnItemClickListener  {
	private ImageButton back; 
	private static boolean isLoadImg = true;
	public static boolean isWifyUse;
	public static boolean isSaveFlow, isNoImg; // 2个变量分别绑定'2g/3g不下载图片'和'禁止下载图片' 按钮

	private String noImg_key = "isNoImg_key";
	private String saveFlow_key = "isSaveFlow_key";
	/**
	 * Starts at 1 so the post-increment check in check_model_1 passes only the first time.
	 */
	private int loadImageOnlyOne = 1;
	/**
	 * Copied once when the activity is created; later changes to Top_News's field are not seen
	 * here.
	 */
	private boolean isHasLoadImage = Top_News.isHasLoadImage;
	private static UpdateInfoItem info = null;

	// GridView
	private AppItemAdapter appAdapter;
	private CustomGridView appGridView;

	private ImageButton noImg;
	private ImageButton flow_model_2;
	private TextView show_cache;
	private Button about, update, writeIdea, app_guide;

	/**
	 * These codes match the case labels in handler: 1 shows the update dialog, 2 and 3 show error
	 * toasts, 4 reports no update.
	 */
	private int UPDATA_CLIENT = 1;
	private int GET_UNDATAINFO_ERROR = 2;
	static int DOWN_ERROR = 3;
	private int NULL_UPDATE = 4;
	private Img_holder holder;
	private List<RssItem> TopNewsList;
	private String url = "http://bbs.example/thread-4946523-1-1.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting);
		// Binds views and computes the cache size off the main thread. The size text is sent to
		// handler as code 5 so the TextView is set on the handler's thread.
		new Thread() {
			@Override
			public void run() {

				update = (Button) findViewById(R.id.but_update);
				// 清空缓存
				LinearLayout layout_clear = (LinearLayout) findViewById(R.id.clear);
				show_cache = (TextView) layout_clear
						.findViewById(R.id.cache_size);
				layout_clear.setOnClickListener(aboutClick);

				writeIdea = (Button) findViewById(R.id.but_submit_idea);
				writeIdea.setOnClickListener(submitIdea);
				update.setOnClickListener(updateOnclick);
				app_guide = (Button) findViewById(R.id.but_app_guide);
				back = (ImageButton) findViewById(R.id.btn_setting_back);
				back.setOnClickListener(backOnclick);
				about = (Button) findViewById(R.id.but_about);
				about.setOnClickListener(aboutClick);
				app_guide.setOnClickListener(aboutClick);

				// show 缓存大小
				long cache_size = CommonFunction.getCacheSize(new File(
						UrlConst.CachePath));
				String cache_size_string = CommonFunction
						.setFileSize(cache_size);
				Message m = handler.obtainMessage(5, cache_size_string);
				handler.sendMessage(m);
			}
		}.start();
		
		//更多推荐
		Button but_more = (Button)findViewById(R.id.setting_btn_more);
		but_more.setOnClickListener(aboutClick);
		appGridView = (CustomGridView)findViewById(R.id.setting_gv_app);
		appGridView.setOnItemClickListener(this);
	
		// Loads the recommended apps in the background; the grid gets its adapter in
		// onPostExecute.
		BaseAsyncTask task = new BaseAsyncTask();
		task.execute();
		
		noImg = (ImageButton) findViewById(R.id.select_1);
		flow_model_2 = (ImageButton) findViewById(R.id.select_2);

		System.out.println("isSaveFlow_key" + isSaveFlow);
		if (isSaveFlow) {
			flow_model_2.setImageResource(R.drawable.on);
		} else
			flow_model_2.setImageResource(R.drawable.off);

		// The icon is inverted relative to the flag: isNoImg true shows the off drawable, and
		// false shows on.
		if (isNoImg) {
			noImg.setImageResource(R.drawable.off);
		} else
			noImg.setImageResource(R.drawable.on);

		noImg.setOnClickListener(check_model_1);
		flow_model_2.setOnClickListener(model_2);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private View.OnClickListener check_model_1 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			StatService.onEvent(AppSettingActivity.this, "NoLoadImage_id", "禁止从网络下载图片按钮被点击");
			
			// Each branch flips isNoImg and saves both flags, so the stored pair always matches
			// the statics.
			if (isNoImg) {
				isNoImg = false;
				noImg.setImageResource(R.drawable.on);
				writeFile(saveFlow_key, isSaveFlow, noImg_key, isNoImg);
			} else {
				isNoImg = true;
				noImg.setImageResource(R.drawable.off);
				writeFile(saveFlow_key, isSaveFlow, noImg_key, isNoImg);
				// 只在第一次开启时显示头条图片
				if (!isHasLoadImage)
					if ((loadImageOnlyOne++) == 1) {
						System.out.println("loadImageOnlyOne="
								+ loadImageOnlyOne);
						showTopNewsImage();
					}

			}

		}
	};

	// 检查更新
	private View.OnClickListener updateOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			new Thread(new CheckVersionTask()).start();
		}
	};

	// 返回键
	private View.OnClickListener backOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			returnBack();
		}
	};

	// 意见反馈
	private View.OnClickListener submitIdea = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent it = new Intent(AppSettingActivity.this, WriteAdviceActivity.class);
			startActivity(it);
		}
	};

	// 2g 3g 不下载图片
	private View.OnClickListener model_2 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			StatService.onEvent(AppSettingActivity.this, "SaveFlow_id", "2G/3G下不下载图片按钮被点击");
			
			if (isSaveFlow) {
				isSaveFlow = false;
				flow_model_2.setImageResource(R.drawable.off);
				writeFile(saveFlow_key, isSaveFlow, noImg_key, isNoImg);
				// Setting isHasLoadImage after loading stops later toggles from starting the image
				// tasks again.
				if (!isHasLoadImage){
					showTopNewsImage();
					isHasLoadImage=true;
				}

			} else {
				isSaveFlow = true;
				flow_model_2.setImageResource(R.drawable.on);
				writeFile(saveFlow_key, isSaveFlow, noImg_key, isNoImg);
			}

		}
	};

	private View.OnClickListener aboutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.but_about:
				Intent it = new Intent(AppSettingActivity.this,AboutUsActivity.class);
				startActivity(it);
				break;
			case R.id.but_app_guide:
				Intent it1 = new Intent(AppSettingActivity.this,GuideActivity.class);
				startActivity(it1);
				break;
			// The cache is deleted 3000 ms later in a Runnable posted to handler. The dialog stays
			// up until then, and the label is reset to "0KB" without measuring again.
			case R.id.clear:
				final ProgressDialog myDialog = new ProgressDialog(AppSettingActivity.this);
				myDialog.setMessage( "正在清除，请稍等...");   
				myDialog.setCancelable(true);   
				myDialog.show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						FileUtil.deleteFile(new File(UrlConst.CachePath));
						show_cache.setText("0KB");
						myDialog.cancel();
					}
				}, 3000);
				break;
			case R.id.setting_btn_more:
				startActivity(new Intent(AppSettingActivity.this,MoreAppActivity.class));
				break;
			}
		}
	};

	/**
	 * Created as a field on the thread that builds the activity. Its messages and posted Runnables
	 * run there, which is why worker threads hand UI changes to it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 显示提示信息
				showUpdataDialog(AppSettingActivity.this, info);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(AppSettingActivity.this, "已经是最新的版本",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				CharSequence cache_size = (CharSequence) msg.obj;
				show_cache.setText(cache_size);
				break;
			}
		}
	};

	// 保存到sharepreferences
	private void writeFile(String key1, boolean value1, String key2,
			boolean value2) {
		// Both flags are written in one editor, and commit writes synchronously before returning.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"loadImageSet", MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key1, value1)
				.putBoolean(key2, value2).commit();
	}

	private void showTopNewsImage() {
		TopNewsList = Top_News.list;
		holder = Top_News.holder;

		// Returns early when Top_News has no items or no holder yet.
		if (TopNewsList.size() == 0 || holder == null)
			return;

		// Images load only when isNoImg is true and either save-flow is off or isWifyUse is set.
		if ((!isSaveFlow || isWifyUse) && isNoImg) {
			String img_url;
			// At most the first three items are used; a two-item list runs for i = 0 and 1 only.
			// Items with a null image are skipped.
			for (int i = 0; i < 3 && i < TopNewsList.size(); i++) {
				img_url = TopNewsList.get(i).getImg();
				if (img_url != null) {
					MyTask task = new MyTask();
					task.execute(img_url, holder, i);
				}
			}
			// Color.alpha(0) evaluates to 0, which as a text colour is fully transparent.
			holder.date_tv.setTextColor(android.graphics.Color.alpha(0));
		} else
			holder.date_tv.setTextColor(android.graphics.Color.BLACK);

	}

	public static boolean isLoadImg() {
		return isLoadImg;
	}

	public boolean isWifyUse() {
		return isWifyUse;
	}

	public static boolean isSaveFlow() {
		return isSaveFlow;
	}

	/**
	 * RESULT_OK is set before finish so the caller receives it. The transition is overridden after
	 * finish to slide the screen out to the right.
	 */
	private void returnBack() {
		setResult(RESULT_OK);
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	// 显示提示对话框
	public void showUpdataDialog(final Activity context, final UpdateInfoItem info) {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle( "版本升级");
		builer.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装   setPositiveButton
		builer.setPositiveButton( "确定", listener);
		// 当点取消按钮时不做任何操作
		builer.setNegativeButton( "取消",listener);
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Downloads on a worker thread, passing the progress dialog to getFileFromServer and taking
	 * the URL from the static info. It waits 3 seconds before installing. Any exception posts
	 * DOWN_ERROR so the failure toast is shown by handler.
	 */
	private void downLoadApk(String saveFileName, String apkUrl) {
		final ProgressDialog pd; // 进度条对话框  
	    pd = new  ProgressDialog(this);   
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    pd.setMessage( "正在下载更新..." );
	    pd.show();
	    new  Thread(){   
	           @Override   
	           public void run() {   
	               try {   
	            	   File file= CommonFunction.getFileFromServer(UrlConst.saveAppPath, info.getUrl(), pd);
	                   sleep(3000);   
	                   CommonFunction.installApk(file,AppSettingActivity.this);   
	                   pd.dismiss();   //结束掉进度条对话框  
	               } catch (Exception e) {   
	                   Message msg = new Message();  
	                   msg.what = DOWN_ERROR;   
	                   handler.sendMessage(msg);   
	                   pd.dismiss();
	                   e.printStackTrace();  
	          Log.i("错误", e.getMessage());
	               }   
	           }}.start(); 

	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener () {  
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			// kind 0 together with the url extra is sent to YzzService for the update download.
			case DialogInterface.BUTTON_POSITIVE:
				Log.i("下载提示", "下载apk,更新");
				Intent i = new Intent(AppSettingActivity.this, YzzService.class)
					.setAction("download");
				i.putExtra("kind", 0);
				i.putExtra("url", info.getUrl());
				startService(i);
				break;
			default:
				break;
			}
		} 	                   	                       
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// An installed app is opened through the package name found by BaseAsyncTask. Otherwise
		// the whole AppInfo is sent to YzzService with kind 1.
		AppInfo appInfo = appAdapter.getItem(position);
		if(appInfo.isInstall()){
			PackageManager packageManager = getPackageManager();
			Intent intent =packageManager.getLaunchIntentForPackage(appInfo.getPackageNameString());
			startActivity(intent);
		}else{
			Intent i = new Intent(this, YzzService.class)
			.setAction("download");
			i.putExtra("kind", 1);
			i.putExtra("appInfo", appInfo);
			startService(i);
		}
	}
	
	class BaseAsyncTask extends AsyncTask<String, Integer, List<AppInfo>>{
		
		@Override
		protected List<AppInfo> doInBackground(String... params) {
			String name = getResources().getString(R.string.app_name);
			AppDatabase appDatabase = new AppDatabase(AppSettingActivity.this);
			List<AppInfo> appInfos;
			// The existing comment treats a checkNetwork result of 4 as no network; in that case
			// the saved list is read from AppDatabase.
			if(HttpNetUtil.checkNetwork(AppSettingActivity.this)!=4){
				appInfos = CommonFunction.getApps(name);
			}else{//没网络
				appInfos = appDatabase.findAppInfos();
			}
			 PackageManager pm = getPackageManager();
			 List<PackageInfo> pinfos = pm.getInstalledPackages(0);
			 // An app counts as installed when a non-system package has a label equal to its name.
			 // Any installed app with the same label therefore matches. Each app is checked
			 // against every installed package.
			 for (int i=0;i<appInfos.size();i++) {
				AppInfo appInfo = appInfos.get(i);
				for (int j=0;j<pinfos.size();j++) {
					PackageInfo packageInfo = pinfos.get(j);
					// A zero result means the FLAG_SYSTEM bit is clear, so only user-installed
					// packages are compared.
					if ((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)<=0){
						String n=pm.getApplicationLabel(
								packageInfo.applicationInfo).toString(); 
						if(n.equals(appInfo.getNameString())){
							String pname = packageInfo.packageName;
							appInfo.setInstall(true);
							appInfo.setPackageNameString(pname);
						}
					}
				}
			}
			 // The stored list is replaced with the fresh one, installed marks included, so the
			 // offline path later shows it.
			 appDatabase.deleteApps();
			 appDatabase.saveApps(appInfos);
			return appInfos;
		}
		@Override
		protected void onPostExecute(List<AppInfo> result) {
			super.onPostExecute(result);
			appAdapter = new AppItemAdapter(AppSettingActivity.this, result);
			appGridView.setAdapter(appAdapter);
		}
	}
	
	/**
	 * Fetches update info on a worker thread and stores it in the static info for the dialog.
	 * Versions are compared as floats, so a server "1.10" (1.1) against a current "1.2" counts as
	 * no update. Any exception, including a failed fetch or an unparsable version, sends code 2.
	 */
	public class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			try {
				info = CommonFunction.getUpdataInfo(UrlConst.updatePath);
				float version_new = Float.valueOf(info.getVersion());
				float version_cur = Float.valueOf(AppUtil
						.getVersionName(AppSettingActivity.this));
				if (version_new <= version_cur) {
					// 版本号相同无需升级
					Log.i("提示", "版本号相同无需升级" + info.getVersion());
					handler.sendEmptyMessage(NULL_UPDATE);
				} else {
					Log.i("提示", "版本号不同 ,提示用户升级 " + info.getVersion());
					handler.sendEmptyMessage(UPDATA_CLIENT);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
				e.printStackTrace();
				Log.i("other", String.valueOf(e.getMessage()));
			
			}
		}
	}
}
