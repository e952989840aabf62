/*
 * Downloads a file named by an intent into /sdcard, shows its progress in a notification and then
 * passes the file to CommonFunction.installApk. An intent with action "download" and kind 0
 * carries the url directly. Any other kind carries a serialized AppInfo that supplies the url,
 * name, logo and notification id. downFile copies the file on a worker thread and reports to
 * MyHandler on the main thread with message 3 for progress, 2 for done and 4 for failure. The
 * static isDownloading flag turns away a second request with a toast while a download runs.
 * onCreate registers a connectivity-change receiver, and onDestroy unregisters it.
 */
package cn.cymevik.info.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.cymevik.info.R;
import cn.cymevik.info.lib.ConnectionStateReceiver;
import cn.cymevik.info.nativecache.ImageCache;
import cn.cymevik.info.set.beans.AppInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YzzService extends Service{

	private Notification notification;
    private NotificationManager nm;
    private RemoteViews views;
    private File tempFile = null;
    /**
     * When true, the copy loop stops and the partial file is deleted instead of installed.
     */
    private boolean cancelUpdate = false;
    /**
     * Last percentage reported, written by the worker thread and read by the handler.
     */
    private int download_precent = 0;
    /**
     * Defaults to 1234 and is replaced by the AppInfo id for recommended apps.
     */
    private int notificationId = 1234;
    /**
     * Static, so it is shared by every instance in the process. Message 3 sets it, and messages 2
     * and 4 clear it.
     */
    private static boolean isDownloading;
    private MyHandler myHandler;
    private int runTimes = 1;
	
	private IntentFilter filter;
	private ConnectionStateReceiver connReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		filter = new IntentFilter();
		connReceiver = new ConnectionStateReceiver();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connReceiver, filter);
		System.out.println("'''''''''serviceCreate''''''''''");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(isDownloading){
			Toast.makeText(getApplicationContext(), "正在下载中，请稍后..", Toast.LENGTH_SHORT).show();
		}else{
			Log.i("onStartCommand flags", String.valueOf(flags));
			final String action = intent.getAction();
			if(action!=null){
				if(action.equals("download")){
					nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	                notification = new Notification();
	                notification.icon = android.R.drawable.stat_sys_download;
	                notification.tickerText = "正在下载更新...";
	                notification.when = System.currentTimeMillis();
	                notification.defaults = Notification.DEFAULT_LIGHTS;  
	                // A missing extra gives 0, which selects the update path.
	                int kind = intent.getIntExtra("kind",0);
	                String downLoadUrl = null;
	                AppInfo appInfo = null;
	                if(kind==0){
	                	//更新
	                	downLoadUrl = intent.getStringExtra("url");
	                }else{
	                	//推荐下载
	                	appInfo = (AppInfo) intent.getSerializableExtra("appInfo");
	                	// For any kind other than 0, the intent must carry a non-null AppInfo, or
	                	// this line throws.
	                	downLoadUrl = appInfo.getDownloadUrl();
	                }
	                views = new RemoteViews(getPackageName(), R.layout.load_new_apk);
	                if(appInfo!=null){
	                	// The logo is fetched off the main thread and set on these views back on it.
	                	final RemoteViews logoViews = views;
	                	new AsyncTask<String, Void, Bitmap>() {
	                		@Override
	                		protected Bitmap doInBackground(String... url) {
	                			return new ImageCache().loadImageFromInternet(url[0]);
	                		}

	                		@Override
	                		protected void onPostExecute(Bitmap bp) {
	                			// Changing these views does not touch the posted notification; the
	                			// logo appears at the next message 3, which posts contentView
	                			// again.
	                			logoViews.setImageViewBitmap(R.id.update_iv_Logo, bp);
	                		}
	                	}.execute(appInfo.getImgUrlString());
	                	views.setTextViewText(R.id.update_txt_name, appInfo.getNameString());
	                	notificationId = appInfo.getId();
	                }
	             	notification.contentView = views;
	             	// Wraps an empty Intent, so the content intent names no activity.
	             	PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
	             	notification.contentIntent = pi;
	             	// onStartCommand runs on the main thread, so this handler's toasts and notify
	             	// calls also run there.
	             	myHandler = new MyHandler(Looper.myLooper(), this);
	             	// Posts the notification at 0% and marks isDownloading before the worker
	             	// thread starts.
	             	myHandler.sendEmptyMessage(3);
	                final String url = downLoadUrl;
	                downFile(url);  
				}
			}	
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connReceiver);
		System.out.println("'''''''''serviceDestroy''''''''''");
	}
	
	/**
	 * Code 3 refreshes progress, 2 installs the finished file, 4 shows an error and clears state,
	 * and 0 only shows msg.obj as a toast.
	 */
	class MyHandler extends Handler{
		private Context context;
		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				switch(msg.what){
				case 3:
					//下载中
					isDownloading = true;
					// Reads the field rather than msg.obj, so it always shows the latest
					// percentage.
					views.setTextViewText(R.id.update_tv_process, "已下载" + download_precent + "%");
					views.setProgressBar(R.id.update_pb_download,100,download_precent,false);
					notification.contentView = views;
					nm.notify(notificationId, notification); //更新通知
					break;
				case 2:
					//下载完成
					isDownloading = false;
					download_precent = 0;
					nm.cancel(notificationId);
					// msg.obj is the downloaded tempFile.
					CommonFunction.installApk((File)msg.obj,context);
					break;
				case 4:
					//下载过程出错
					isDownloading = false;
					download_precent = 0;
					nm.cancel(notificationId);
					Toast.makeText(context,msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(context,msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		
	}
	
	 /**
     * 下载文件
     */
	private void downFile(final String url) {
		new Thread(){
			public void run() {
				synchronized (this) {
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(url);
						HttpResponse response;
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						BufferedInputStream bis = null;
						if (is != null) {
							//检测路径是否存在,不存在创建
							tempFile = new File("//sdcard");
							if(!tempFile.exists()){
								tempFile.mkdir();
							}
							// The file name is the url text after its last slash; for example, a
							// url ending in "/a/app.apk" saves to /sdcard/app.apk.
							tempFile = new File("//sdcard//"+url.substring(url.lastIndexOf("/") + 1));
							if(!tempFile.exists()){
								tempFile.createNewFile();
							}
							bis = new BufferedInputStream(is);
							System.out.println("////////tempFile = "+tempFile.toString()+"////////");
							// Opening the stream truncates any file left by an earlier download.
							fos = new FileOutputStream(tempFile);
							bos = new BufferedOutputStream(fos);                        
							long count = 0;  
                            byte[] buffer = new byte[1024];  
                            int len = 0;  
                            int precent;  
                            while ((len = bis.read(buffer)) != -1&&!cancelUpdate) {  
                                bos.write(buffer, 0, len);  
                                count += len;
                                // Example: with length 2,000,000, a count of 100,000 gives 5;
                                // since 5 minus 0 is at least 5, a progress message is sent.
                                precent = (int) (((double) count / length) * 100);  
                                // 每下载完成5%发送一次消息  
                                if (precent - download_precent >= 5) {  
                                	// Stores the actual value, so a jump from 0 to 7 records 7 and
                                	// the next report waits for 12.
                                	download_precent = precent;
                                    Message msg = myHandler.obtainMessage(3, precent);
                                    myHandler.sendMessage(msg);
                                }
                            }
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
						}    
						if(!cancelUpdate){
							 Message msg = myHandler.obtainMessage(2, tempFile);
			                 myHandler.sendMessage(msg);
						}else{
							tempFile.delete();
						}
					} catch (ClientProtocolException e) {
						// Each failure type sends the same message 4, which clears isDownloading
						// and removes the notification.
						Message msg = myHandler.obtainMessage(4, "下载更新文件失败");
                        myHandler.sendMessage(msg);
					} catch (IOException e) {
						Message msg = myHandler.obtainMessage(4, "下载更新文件失败");
                        myHandler.sendMessage(msg);
					} catch(Exception e){
						Message msg = myHandler.obtainMessage(4, "下载更新文件失败");
                        myHandler.sendMessage(msg);
					}
										 
				}
			}
		}.start();
	}
}
