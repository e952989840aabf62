/*
 * Copies the saved settings and guide flags into YzzApp's static fields before anything else runs.
 * It also records the network state and adds the shortcut. After a fixed two-second delay it opens
 * MainActivity and finishes itself, so Back from the main screen never returns here.
 */
package cn.cymevik.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.util.CommonFunction;
import cn.cymevik.info.util.Constant;
import cn.cymevik.info.util.FileUtil;
import cn.cymevik.info.util.HttpNetUtil;

/**
 * 启动页: loads the saved settings and guide flags into YzzApp, adds the home shortcut and opens
 * the main screen once the welcome animation has played.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Must run before MainActivity starts, because later screens read these static flags;
		// AtlasDetailActivity checks isGuideAltas, for example.
		loadSettings();
		// Set once here because ConnectionStateReceiver only updates it when a broadcast arrives.
		YzzApp.netState = HttpNetUtil.checkNetwork(this);
		CommonFunction.addShortCut(this);
		findViewById(R.id.welcome).startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_alpha));
		// The Handler is created on the main thread, so the Runnable runs there after 2000 ms. The
		// delay is fixed and does not depend on the animation's length.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				// Finishing removes the welcome screen from the back stack.
				finish();
			}
		}, 2000);
	}

	/**
	 * Each flag is read from the SP_FILE preferences under its own key.
	 */
	private void loadSettings() {
		YzzApp.isDownloadImgFromServer = FileUtil.getBooleanFromSharedPreferences(this,
				Constant.IS_DOWNLOAD_IMG_FROM_SERVER, Constant.SP_FILE);
		YzzApp.isDownloadImgInNetWork = FileUtil.getBooleanFromSharedPreferences(this,
				Constant.IS_DOWNLOAD_IMG_IN_NETWORK, Constant.SP_FILE);
		YzzApp.isGuidePage = FileUtil.getBooleanFromSharedPreferences(this, Constant.IS_GUIDE_PAGE, Constant.SP_FILE);
		YzzApp.isGuideSub = FileUtil.getBooleanFromSharedPreferences(this, Constant.IS_GUIDE_SUB, Constant.SP_FILE);
		YzzApp.isGuideSet = FileUtil.getBooleanFromSharedPreferences(this, Constant.IS_GUIDE_SET, Constant.SP_FILE);
		YzzApp.isGuideAltas = FileUtil.getBooleanFromSharedPreferences(this, Constant.IS_GUIDE_ALTAS, Constant.SP_FILE);
		YzzApp.isGuideScale = FileUtil.getBooleanFromSharedPreferences(this, Constant.IS_GUIDE_SCALE, Constant.SP_FILE);
	}
}
