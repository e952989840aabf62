/*
 * Runs a started service whose single background thread checks the clock every second and, in the
 * first minute of each hour, fetches one news item through CommonFunction.getPush. If an item
 * comes back, it posts notification 0 with the item's title, the current time and an image
 * downloaded on the same thread. Tapping the notification opens PushActivity with the item's "url"
 * extra. The loop runs while the volatile push flag is true, and onDestroy clears that flag.
 */
package cn.cymevik.info.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.cymevik.info.R;
import cn.cymevik.info.nativecache.ImageCache;
import cn.cymevik.info.news.PushActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class PushService extends Service{
	private Notification notification;
	private NotificationManager nm;
	private RemoteViews views;
	/**
	 * Written by onDestroy on the main thread and read by the polling thread, so it is volatile to
	 * make the change visible to the loop.
	 */
	private volatile Boolean push = true;
	private ImageCache imageLoder;
	private Thread pushThread;
	/**
	 * Hour of day, from 0 to 23, that has already been handled; -1 means none yet.
	 */
	private int pushedHour = -1;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		push = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One polling thread per service; a later start finds it running.
		if (pushThread != null)
			return super.onStartCommand(intent, flags, startId);
		pushThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(push){
					Date nowTime = new Date();
					SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
					String strTime = time.format(nowTime);
					//解析当前时间
					GregorianCalendar gregorianCalendar = new GregorianCalendar();
					gregorianCalendar.setTime(nowTime);
					// Once in minute 0 of each hour, since a loop a little over a second long can
					// step past second 0.
					if(gregorianCalendar.get(Calendar.MINUTE)==0&&gregorianCalendar.get(Calendar.HOUR_OF_DAY)!=pushedHour){
						// Recorded before the fetch, so a null result is not retried that hour.
						// Example: at 14:00:00 pushedHour becomes 14, the passes from 14:00:01 to
						// 14:00:59 are skipped, and 15:00:00 fires again.
						pushedHour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
						nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						notification = new Notification();
						notification.icon = R.drawable.applogo;
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = "游戏资讯快报...";
						notification.when = System.currentTimeMillis();
						notification.defaults = Notification.DEFAULT_SOUND;
						// Inside this block, push names the fetched map and hides the running
						// flag.
						Map<String, String> push = CommonFunction.getPush("叶子猪游戏通新闻");
						if(push!=null){
							views = new RemoteViews(getPackageName(),R.layout.push_noti);
							views.setTextViewText(R.id.push_content, push.get("title"));
							views.setTextViewText(R.id.push_time, strTime);
							// The download runs on the polling thread, and a failed fetch gives a
							// null bitmap.
							views.setImageViewBitmap(R.id.push_logo, getImageFromInternet(push.get("image")));
							notification.contentView = views;
							Intent intent = new Intent(getApplicationContext(),PushActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("url", push.get("url"));
							// FLAG_CANCEL_CURRENT drops any earlier pending intent with request
							// code 0, so the new url extra is the one delivered.
							PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
									0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
							notification.contentIntent = contentIntent;
							// The id is always 0, so each new item replaces the previous
							// notification.
							nm.notify(0, notification);
						}
					}
					// An interruption is only printed, and the loop goes on while push stays true.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		pushThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Decodes the HTTP response body into a bitmap. Returns null when the address is malformed,
	 * the request fails or memory runs out, and closes the stream whenever it was opened.
	 */
	public Bitmap getImageFromInternet(String imageAddress){
		Bitmap bp = null;
		InputStream is = null;
		try {

			System.out.println("////////////////////////////load image url = "+imageAddress+"///////////////////////////////");
			URL arraUrl = new URL(imageAddress);
			HttpURLConnection conn = (HttpURLConnection) arraUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bp = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return bp;
	}
	
	

}
