/*
 * On each broadcast it rechecks the network into YzzApp.netState. It sets isWifyUse to true only
 * when that state is 2 or 3.
 */
package cn.cymevik.info.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cymevik.info.YzzApp;
import cn.cymevik.info.set.AppSettingActivity;
import cn.cymevik.info.util.HttpNetUtil;

/**
 * 网络变化时更新网络状态和是否用wifi
 */
public class ConnectionStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		YzzApp.netState = HttpNetUtil.checkNetwork(context);
		AppSettingActivity.isWifyUse = YzzApp.netState == 2 || YzzApp.netState == 3;
	}
}
