/*
 * Reports the current connection type as a code: 1 mobile only, 2 Wi-Fi only, 3 both, 4 neither.
 */
package cn.cymevik.info.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.cymevik.info.YzzApp;

/**
 * 网络状态Util
 */
public class HttpNetUtil {
	
	/**
	 * 当前网络状态
	 */
	public static int checkNetwork(Context context) {
		NetworkInfo.State mobilestate = null, wifistate = null;
		// The context argument is not used; the service comes from the application instance.
		ConnectivityManager conMan = (ConnectivityManager) YzzApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Types 0 and 1 are the mobile and Wi-Fi network types. A failed lookup leaves the
			// state null, which counts as not connected.
			mobilestate = conMan.getNetworkInfo(0).getState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			wifistate = conMan.getNetworkInfo(1).getState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mobilestate == NetworkInfo.State.CONNECTED && wifistate != NetworkInfo.State.CONNECTED) {
			//mobile

			return 1;
		} else if (mobilestate != NetworkInfo.State.CONNECTED && wifistate == NetworkInfo.State.CONNECTED) {
			//wifi

			return 2;
		} else if (mobilestate == NetworkInfo.State.CONNECTED && wifistate == NetworkInfo.State.CONNECTED) {
			//mobile和wifi

			return 3;
		} else if (mobilestate != NetworkInfo.State.CONNECTED && wifistate != NetworkInfo.State.CONNECTED) {

			return 4;
		}

		return 0;
	}
}
