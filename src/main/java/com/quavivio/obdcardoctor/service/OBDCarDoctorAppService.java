/*
 * Runs the app's server calls off the caller's thread and returns each result to a registered
 * listener; it also checks for, downloads and launches the install of app updates. A client binds
 * through LocalBinder, registers a ServiceCallback, then calls a request method with that
 * callback's hashCode. The request method takes a fresh id from generate, queues a ServiceThread
 * on the fixed pool and returns the id at once. The worker calls OBDCarDoctorAPIClient, wraps the
 * answer in a Result and passes it through sendResult and startCallback to the listener whose
 * hashCode matches. Offline requests and worker failures take the same route, with an error code
 * in arg2 and a null obj. Update checks and downloads instead report through mHandler, which opens
 * UpdateActivity, shows a failure toast or starts the package installer.
 */
package com.quavivio.obdcardoctor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.activity.UpdateActivity;
import com.quavivio.obdcardoctor.bean.CarHealth;
import com.quavivio.obdcardoctor.bean.CarMileage;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatusList;
import com.quavivio.obdcardoctor.bean.FaultReason;
import com.quavivio.obdcardoctor.bean.General;
import com.quavivio.obdcardoctor.bean.Timeseed;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.bean.VersionInfo;
import com.quavivio.obdcardoctor.util.UiCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OBDCarDoctorAppService extends Service implements
		IOBDCarDoctorAppService {
	private static final String TAG = OBDCarDoctorAppService.class
			.getSimpleName();

	/**
	 * Static, so it is shared by every instance; generate moves it, and the first id handed out is
	 * 1001.
	 */
	private static int messageId = 1000;
	/**
	 * Caps concurrent API calls at five; further tasks wait in the fixed pool's queue.
	 */
	private static final int MAX_WORK_THREAD = 5;

	private ExecutorService pool;
	/**
	 * Listeners keyed by their own hashCode, which is also the key every request method receives.
	 * A ConcurrentHashMap because pool threads iterate it while other threads register or remove
	 * listeners.
	 */
	private Map<Integer, ServiceCallback> observers;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Gives bound clients the service instance itself, so they call the request methods directly.
	 */
	public class LocalBinder extends Binder {
		public OBDCarDoctorAppService getService() {
			
			return OBDCarDoctorAppService.this;
		}
	}

	private OBDCarDoctorAPIClient client;
	private TelephonyManager telephoneMgr;

	/**
	 * Success and worker-error callbacks run on a pool thread, while offline errors run on
	 * mHandler's thread, so a listener must not assume one thread.
	 */
	public interface ServiceCallback {
		public void callback(int requestId, Result result);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "OBDCarDoctorAppService onCreate");
		pool = Executors.newFixedThreadPool(MAX_WORK_THREAD);
		observers = new ConcurrentHashMap<Integer, ServiceCallback>();
		client = new OBDCarDoctorAPIClient();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "OBDCarDoctorAppService onStartCommand startId " + startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "OBDCarDoctorAppService onBind");
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "BusDeliAppService onDestroy");
		if (pool != null && !pool.isShutdown()) {
			pool.shutdown();
		}
		observers.clear();
		super.onDestroy();
	}

	/**
	 * A listener whose hashCode equals one already stored replaces it, so two listeners with equal
	 * hashes cannot both receive results.
	 */
	public void registerServiceCallBack(ServiceCallback callback) {
		observers.put(callback.hashCode(), callback);
	}

	/**
	 * Removal is by hashCode, so any object with the same hash removes the stored listener;
	 * results for its pending requests are then dropped in startCallback.
	 */
	public void unregisterServiceCallBack(ServiceCallback callback) {
		observers.remove(callback.hashCode());
	}

	/**
	 * Returns true only if the package manager can parse the APK, the APK carries signatures, its
	 * package name equals this app's, and its signature array equals the installed one element by
	 * element in the same order. A parse failure or a lookup miss gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Synchronized because request methods can be called from several threads. Wrap example: at
	 * 2147483645 the next call increments to 2147483646, hits the limit and returns 1000, so ids
	 * stay positive.
	 */
	private synchronized int generate() {
		messageId++;
		if (messageId >= 2147483646)
			messageId = 1000;
		Log.d(TAG, "generate id：" + messageId);
		return messageId;
	}

	/**
	 * Posted to mHandler, so the callback runs after the caller receives the returned id.
	 */
	private int sendNetworkErrorMessage(final int messageId, final int hashcode,
			int requestType) {
		final Result result = new Result();
		result.requestType = requestType;
		result.obj = null;
		// ERROR_NETWORK in arg2 with a null obj lets a listener tell an offline failure from a
		// server answer; arg1 is not set here.
		result.arg2 = Constant.ERROR_NETWORK;

		mHandler.post(new Runnable() {
			public void run() {
				sendResult(messageId, hashcode, result);
			}
		});

		return messageId;
	}

	/**
	 * Stores the id, listener hash and request type up front, so run can still report a failure if
	 * doTask throws before it builds its own Result.
	 */
	private abstract class ServiceThread implements Runnable {

		private int messageId;
		private int hashcode;
		private int type;

		public ServiceThread(int msgId, int hashcode, int type) {
			this.messageId = msgId;
			this.hashcode = hashcode;
			this.type = type;
		}

		/**
		 * Catching Throwable turns even an Error or a runtime exception from the API client into
		 * an ERROR_UNKNOWN result for the right listener, instead of leaving the listener without
		 * an answer.
		 */
		public final void run() {
			try {
				doTask();
			} catch (Throwable e) {
				e.printStackTrace();
				sendError(messageId, hashcode, type);
			}
		}

		public abstract void doTask();
	}

	private void sendError(int messageId, int hashcode, int requestType) {
		Result result = new Result();
		result.requestType = requestType;
		result.obj = null;
		result.arg2 = Constant.ERROR_UNKNOWN;

		sendResult(messageId, hashcode, result);
	}

	/**
	 * The Message from obtainMessage only carries the id, hash and result into startCallback and
	 * is never sent, so the callback runs on whatever thread called sendResult: a pool thread for
	 * worker results.
	 */
	private void sendResult(int messageId, int hashcode, Result result) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = messageId;
		msg.arg2 = hashcode;
		msg.obj = result;

		startCallback(msg);
	}

	/**
	 * Scans the listeners in turn and stops at the first whose hashCode matches arg2; if none
	 * matches, for example after unregistering, the result is dropped without notice.
	 */
	private void startCallback(Message msg) {
		Iterator<ServiceCallback> iter = observers.values().iterator();
		while (iter.hasNext()) {
			ServiceCallback cb = iter.next();
			if (cb.hashCode() == msg.arg2) {
				cb.callback(msg.arg1, (Result) msg.obj);
				break;
			}
		}
	}

	/**
	 * These two constants share a value without conflict: one is a message what for mHandler, the
	 * other a notification id.
	 */
	private static final int MSG_CHECK_VERSION_UPDATES = 0x1001;
	private static final int CUSTOM_VIEW_ID = 0x1001;
	private static final int MSG_DOWNLOAD_ERROR = 2;
	private static final int MSG_DOWNLOAD_COMPLETE = 3;
	/**
	 * The no-argument Handler constructor runs during field setup, so this handler is bound to the
	 * looper of the thread that builds the service, the main thread, where activities and toasts
	 * can be started.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHECK_VERSION_UPDATES) {
				VersionInfo versionInfo = (VersionInfo) msg.obj;

				Intent intent = new Intent(OBDCarDoctorAppService.this,
						UpdateActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task of its
				// own to launch into.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Constant.VERSION_INFO,
						versionInfo);
				startActivity(intent);
			} else if (msg.what == MSG_DOWNLOAD_ERROR) {
				// Removes the progress notification; mNotificationManager is set by
				// downloadNewVersion, the only sender of this message.
				mNotificationManager.cancel(CUSTOM_VIEW_ID);
				Toast.makeText(getApplicationContext(), "下载软件更新失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_DOWNLOAD_COMPLETE) {
				File file = new File(UiCommon.INSTANCE.DEFAULT_APK_CACHE_PATH + File.separator + Constant.APK_NAME);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				startActivity(installIntent);
			}
		}
	};
	/**
	 * Assigned only in downloadNewVersion, so it stays null until a download has started.
	 */
	private NotificationManager mNotificationManager;
	@Override
	public int timeseedCGI(final int hashCode) {
		// Same pattern in every request method: offline calls fail with -1 through mHandler. Otherwise the
		// task is queued on the pool and the id is returned immediately.
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_TIMESEEDCGI);
		} else {
			// requestId is a final copy so the anonymous task can read it. The returned id is the
			// same value in both branches, since sendNetworkErrorMessage returns the id it is
			// given.
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_TIMESEEDCGI) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http timeseedCGI");
					// A blocking network call on a pool thread; if it throws, ServiceThread.run
					// sends ERROR_UNKNOWN instead of this result.
					Timeseed timeseed = client.timeseedCGI();
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http timeseedCGI");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_TIMESEEDCGI;
					result.obj = timeseed;

					// Delivered synchronously on this pool thread, so the listener must switch
					// threads before it touches views.
					sendResult(requestId, hashCode, result);
				}
			};
			// execute only queues the task; when all five workers are busy the task waits, and the
			// id is returned before any response arrives.
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http timeseedCGI create thread task");
		}

		return id;
	}

	@Override
	public int login(final int hashCode, final String usertype, final String ip, final String username, final String sign) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_LOGIN);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_LOGIN) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http login");
					User user = client.login(usertype, ip, username, sign);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http login");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_LOGIN;
					result.obj = user;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http login create thread task");
		}

		return id;
	}

	@Override
	public int getCarStatus(final int hashCode, final String uid, final String apptoken, final String usrtoken) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_GET_CAR_STATUS);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_GET_CAR_STATUS) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http getCarStatus");
					CarStatus carStatus = client.getCarStatus(uid, apptoken, usrtoken);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http getCarStatus");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_GET_CAR_STATUS;
					result.obj = carStatus;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http getCarStatus create thread task");
		}

		return id;
	}

	@Override
	public int getCarHealth(final int hashCode, final String uid, final String apptoken, final String usrtoken) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_GET_CAR_HEALTH);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_GET_CAR_HEALTH) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http getCarHealth");
					CarHealth carHealth = client.getCarHealth(uid, apptoken, usrtoken);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http getCarHealth");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_GET_CAR_HEALTH;
					result.obj = carHealth;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http getCarHealth create thread task");
		}

		return id;
	}

	@Override
	public int getCarMileage(final int hashCode, final String uid, final String apptoken, final String usrtoken) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_GET_CAR_MILEAGE);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_GET_CAR_MILEAGE) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http getCarMileage");
					CarMileage carMileage = client.getCarMileage(uid, apptoken, usrtoken);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http getCarMileage");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_GET_CAR_MILEAGE;
					result.obj = carMileage;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http getCarMileage create thread task");
		}

		return id;
	}

	@Override
	public int clearCarMileage(final int hashCode, final String uid, final String apptoken, final String usrtoken) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_CLEAR_CARE_MILEAGE);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_CLEAR_CARE_MILEAGE) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http clearCareMileage");
					CarMileage carMileage = client.clearCarMileage(uid, apptoken, usrtoken);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http clearCareMileage");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_CLEAR_CARE_MILEAGE;
					result.obj = carMileage;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http clearCareMileage create thread task");
		}

		return id;
	}

	@Override
	public int getFaultReason(final int hashCode, final String uid, final String apptoken, final String usrtoken, final String type) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_GET_FAULT_REASON);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_GET_FAULT_REASON) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http getFaultReason");
					FaultReason faultReason = client.getFaultReason(uid, apptoken, usrtoken, type);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http getFaultReason");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_GET_FAULT_REASON;
					result.obj = faultReason;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http getFaultReason create thread task");
		}

		return id;
	}

	@Override
	public void checkVersionUpdates() {
		if (OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			Runnable task = null;
			try {
				task = new Runnable() {
					public void run() {
						VersionInfo versionInfo = client.checkVersionUpdates();
						// Only a latest_version newer than the installed version name opens
						// UpdateActivity. A null info or null version does nothing.
						if (null != versionInfo && null != versionInfo.latest_version && compareVersions(versionInfo.latest_version, OBDCarDoctorApp.versionName) > 0) {
							// Sent to mHandler so UpdateActivity is started from the handler's
							// thread, not this pool thread.
							Message msg = mHandler.obtainMessage();
							msg.obj = versionInfo;
							msg.what = MSG_CHECK_VERSION_UPDATES;
							msg.sendToTarget();
						}
					}
				};
				// The catch also covers execute being rejected, as happens once onDestroy has shut
				// the pool down.
				pool.execute(task);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Compares dot-separated parts in turn, as numbers where both are digits and as text otherwise;
	 * a missing part counts as 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// For "1.10" against "1.9", 10 beats 9 numerically, giving a positive result where
			// text order would give a negative one. "1.2" against "1.2.0" pads the missing part
			// with "0" and returns 0. The 18-digit cap keeps Long.valueOf from overflowing.
			int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void downloadNewVersion(final String urlStr) {
		// 首先我们进行新通知(Notification)的声明
		Notification mNotification = new Notification.Builder(this.getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher).setTicker("开始下载...")
				.setWhen(System.currentTimeMillis())
				// 该通知将要显示
				.setContentTitle("开始下载...").setContentText("开始下载软件更新")
				.setContentIntent(PendingIntent.getActivity(
						this.getApplicationContext(), 0, new Intent(), 0)).build();

		// Kept in the field so mHandler can cancel the notification later.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 用我们最后一次定义的ID引用正在显示的通知
		mNotificationManager.notify(CUSTOM_VIEW_ID, mNotification);

		new Thread() {

			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {

					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
						return;
					}

					int contentLength = conn.getContentLength();
					// Only an exact zero is rejected; an unknown length comes back as -1 and
					// passes.
					if (contentLength == 0) {
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
						return;
					}

					String dirPath = UiCommon.INSTANCE.DEFAULT_APK_CACHE_PATH;
					String fileName = Constant.APK_NAME;

					File apkFile = new File(dirPath + File.separator + fileName);
					// A cached file of the exact expected size, signed like the installed app, is
					// installed directly without a new download; with a length of -1 the size
					// check never matches.
					if (apkFile.exists()
							&& contentLength == apkFile.length()
							&& hasSameSignature(apkFile)) {
						mNotificationManager.cancel(CUSTOM_VIEW_ID);
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
						return;
					}

					File dir = new File(dirPath);
					if (!dir.isDirectory()) {
						dir.mkdirs();
					}

					// Same path as apkFile; the old copy is removed and an empty file is created
					// before writing.
					File apkTempFile = new File(dirPath + File.separator
							+ fileName);
					if (apkTempFile.exists()) {
						apkTempFile.delete();
					}
					apkTempFile.createNewFile();

					// 下面定义通知(Notification)
					int icon = R.drawable.ic_launcher;
					CharSequence tickerText = "正在下载...";
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon,
							tickerText, when);

					// 设置为正在进行的通知，并使用自定义的显示View
					notification.flags |= Notification.FLAG_ONGOING_EVENT;

					PendingIntent contentIntent = PendingIntent.getActivity(
							getApplicationContext(), 0, new Intent(), 0);
					RemoteViews contentView = new RemoteViews(getPackageName(),
							R.layout.download_progress);
					contentView.setTextViewText(R.id.percentTv, "0%");
					// The bar starts as a determinate 0 of 100.
					contentView.setProgressBar(R.id.mProgressBar, 100, 0, false);
					notification.contentIntent = contentIntent;
					notification.contentView = contentView;

					// 更新通知进度条
					mNotificationManager.notify(CUSTOM_VIEW_ID, notification);

					is = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					fos = new FileOutputStream(apkTempFile);
					int percent = 0;
					int lastPercent = 0;
					int downLoadLength = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						downLoadLength = downLoadLength + len;
						// Computed in double to avoid int overflow: 20,480 of 2,048,000 bytes
						// gives 1. A notify happens only when the whole percent rises, so there
						// are at most about a hundred updates. With a length of -1 the value is
						// negative and the bar stays at 0%.
						percent = (int) (downLoadLength * 100.0d / contentLength);
						if (percent > lastPercent) {
							lastPercent = percent;
							notification.contentView.setTextViewText(
									R.id.percentTv, lastPercent + "%");
							notification.contentView.setProgressBar(
									R.id.mProgressBar, 100, lastPercent, false);
							mNotificationManager.notify(CUSTOM_VIEW_ID,
									notification);
						}
					}

					fos.flush();

					// Checked after the full write: an APK that cannot be parsed or is not signed
					// like the installed app is deleted and reported as an error, not offered to
					// the installer.
					if (!hasSameSignature(apkTempFile)) {
						apkTempFile.delete();
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
						return;
					}

					// The progress notification is removed before MSG_DOWNLOAD_COMPLETE launches
					// the install screen.
					mNotificationManager.cancel(CUSTOM_VIEW_ID);
					// 下载完毕后，启动Intent转到安装界面
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
					e.printStackTrace();
				} finally {
					// Runs on every exit path, including the early returns above, to release the
					// stream, file and connection.
					try {
						if (null != is) {
							is.close();
						}
						if (null != fos) {
							fos.close();
						}
						if (null != conn) {
							conn.disconnect();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			};
		}.start();

	}

	@Override
	public int addRevise(final int hashCode, final String uid, final int mile, final long date) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_ADD_REVISE);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_ADD_REVISE) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http addRevise");
					General general = client.addRevise(uid, mile, date);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http addRevise");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_ADD_REVISE;
					result.obj = general;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http addRevise create thread task");
		}

		return id;
	}

	@Override
	public int setRemindParm(final int hashCode, final String uid, final int maxmile, final int maxday) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_SET_REMIND);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_SET_REMIND) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http setRemindParm");
					General general = client.setRemindParm(uid, maxmile, maxday);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http setRemindParm");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_SET_REMIND;
					result.obj = general;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http setRemindParm create thread task");
		}

		return id;
	}

	@Override
	public int addmaintainRecord(final int hashCode, final String uid, final int mile, final long date) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_ADD_MAINTAIN_RECORD);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_ADD_MAINTAIN_RECORD) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http addmaintainRecord");
					General general = client.addmaintainRecord(uid, mile, date);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http addmaintainRecord");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_ADD_MAINTAIN_RECORD;
					result.obj = general;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http addmaintainRecord create thread task");
		}

		return id;
	}

	@Override
	public int getComStatusDetail(final int hashCode, final String uid, final String apptoken, final String usrtoken, final String comid) {
		int id = generate();
		if (!OBDCarDoctorApp.nwmgr.isNetWorkConnected()) {
			id = sendNetworkErrorMessage(id, hashCode,
					Constant.OBD_APIID_GET_COM_DETAIL);
		} else {
			final int requestId = id;
			ServiceThread task = new ServiceThread(id, hashCode,
					Constant.OBD_APIID_GET_COM_DETAIL) {
				@Override
				public void doTask() {
					Log.d(TAG, "[Request Message Id]:" + requestId
							+ "-http getComStatusDetail");
					ComStatusList resp = client.getComStatusDetail(uid, apptoken, usrtoken, comid);
					Log.d(TAG, "[Response Message Id]:" + requestId
							+ "-http getComStatusDetail");
					Result result = new Result();
					result.arg1 = requestId;
					result.requestType = Constant.OBD_APIID_GET_COM_DETAIL;
					result.obj = resp;

					sendResult(requestId, hashCode, result);
				}
			};
			pool.execute(task);
			Log.d(TAG, "[Request Message Id]:" + id
					+ "-http getComStatusDetail create thread task");
		}

		return id;
	}

}
