/*
 * Installs a process-wide handler for uncaught exceptions that shows a toast, writes device
 * details and the stack trace to a log file, then ends the process. The single eager instance must
 * be given a context through init before any crash, because the toast, the package lookup and the
 * process kill all use it. handleException drives the sequence: collectDeviceInfo fills the shared
 * deviceInfo map, and saveCrashInfo turns that map plus the stack trace into the file contents.
 */
package com.cyvorio.en.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.hyena.framework.clientlog.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类 ,当程序发生Uncaught异常的时候,有该类来接管程序 <br/>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** CrashHandler实例 */
	private static CrashHandler instance = new CrashHandler();

	/** 程序的Context对象 */
	private Context context;

	/** 保存设备信息 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Formats the timestamp prefix of crash log file names.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/**
	 * Returns the one instance created when the class loads.
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// The previous default handler is saved before it is replaced, so it can still be called
		// when this handler declines an exception.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so the saved handler runs only
		// in that case. Every other crash takes the sleep-and-kill branch.
		if (!handleException(ex) && defaultHandler != null) {
			// 如果没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// Sleep一会后结束程序
			try {
				// The three-second pause gives the toast thread time to show the message before
				// the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("CrashHandler", "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.killBackgroundProcesses(context.getPackageName());
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并保存错误报告.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast来显示异常信息
		new Thread () {
			public void run() {
				// A new thread has no Looper, so one is prepared here for Toast, and loop() then
				// keeps the thread processing the toast.
				Looper.prepare();
				// Toast显示需要出现在一个线程的消息队列中
				Toast.makeText(context, "\u5f88\u62b1\u6b49,\u7a0b\u5e8f\u51fa\u73b0\u5f02\u5e38!", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		// 收集设备参数信息
		collectDeviceInfo(context);
		// 保存错误报告文件
		saveCrashInfo(ex);
		return true;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param context
	 */
	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null", so this block never puts a null
				// value in the map.
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				// The map is shared across calls: values from earlier calls stay and are
				// overwritten by key.
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
				deviceInfo.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT + "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "an error occured when collect package info", e);
		}
		// Each declared field of Build is read with get(null), which works for static fields. A
		// field whose read or toString throws is logged and skipped without stopping the loop.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d("CrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("CrashHandler", "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 *            抛出的异常
	 * @return 文件名，写入失败时为null
	 */
	private String saveCrashInfo(Throwable ex) {
		StringBuffer log = new StringBuffer();
		// Each map entry becomes a key=value line, in HashMap iteration order, ahead of the stack
		// trace.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			log.append(key + "=" + value + "\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// The cause chain is walked, and each cause's trace is printed after the main one.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		LogUtil.log("CrashHandler", "error_result:" + result);
		log.append(result);
		try {
			String time = formatter.format(new Date());
			// The name has the form <yyyy-MM-dd-HH:mm:ss>-<millis>-crash.log, built from the
			// formatted time and the current milliseconds.
			final String fileName = time + "-" + System.currentTimeMillis() + "-crash.log";
			// The file is written only when external storage is mounted, under a crashLog folder
			// created on demand. The name is returned even when nothing was written; null comes
			// back only if writing throws.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path =
						Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.cyvorio.en/crashLog/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				Log.e("CrashHandler", "path:" + path + fileName);
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(log.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);
		}
		return null;
	}

}
