package com.quavivio.obdcardoctor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * App-wide helpers: version name, md5, objects saved in the app's private files and the upgrade
 * preference.
 */
public enum UiCommon {
	INSTANCE;

	/** Where downloadNewVersion keeps the update, readable by the package installer. */
	public final String DEFAULT_APK_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "obdcardoctor";

	public String getVersionName() {
		try {
			Context app = OBDCarDoctorApp.mApp;
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Lower-case hex md5 of data. */
	public String toMd5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void saveDataObjectToDisk(String name, Serializable obj) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(OBDCarDoctorApp.mApp.openFileOutput(name,
					Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Null when nothing was saved under name or it can't be read. */
	public Object readDataObjectFromDisk(String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(OBDCarDoctorApp.mApp.openFileInput(name));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	public void removeDataObjectFromDisk(String name) {
		OBDCarDoctorApp.mApp.deleteFile(name);
	}

	public void updateIsUpgrade(boolean isUpgrade) {
		OBDCarDoctorApp.mApp.getSharedPreferences(Constant.PREFERENCE_SOFTWARE_UPGRADE, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.PREFERENCE_IS_UPGRADE, isUpgrade).commit();
	}
}
