package com.minelor.enginenew.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.woman.B1GameActivity;
import com.t4f.device.UniqueId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the app and the device, read through the game activity.
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /** The game's downloaded resources, under getExternalStoragePath(). */
    public static final String APP_SUB_PATH = "/app";
    /** The game's saved documents, under getExternalStoragePath(). */
    public static final String DOC_SUB_PATH = "/doc";
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static Context getContext() {
        return B1GameActivity.gameActivity;
    }

    /** The app's folder in shared storage (Android/data/<package>/files). */
    public static String getExternalStoragePath() {
        return getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /** 0 when the package can't be read. */
    public static int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    public static String getAppName() {
        return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage() {
        return DataUtils.getDeviceLanguage();
    }

    public static String getUdid() {
        return new UniqueId().getUniqueID(getContext());
    }

    public static String getAndroidId() {
        return new UniqueId().getAndroidID(getContext());
    }

    /** The id made from the device's build, since the hardware id needs a permission. */
    public static String getDeviceID() {
        return new UniqueId().getPesudoUniqueID();
    }

    /** The advertising id, or "" when it can't be had. */
    public static String getAdid() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(getContext()).getId();
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * The CPU as the device reports it, in lower case: its system-on-chip maker and model from
     * Android 12 on, else the text of /proc/cpuinfo ("" when it can't be read).
     */
    public static String getCupInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return (Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL).toLowerCase(Locale.ROOT);
        }
        try (InputStream in = new FileInputStream(new File("/proc/cpuinfo"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").toLowerCase(Locale.ROOT);
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** In MiB. */
    public static long getTotalMem() {
        return getMemoryInfo().totalMem / (1024 * 1024);
    }

    /** In MiB. */
    public static long getAvailMem() {
        return getMemoryInfo().availMem / (1024 * 1024);
    }

    /** The device's model. */
    public static String getDeviceVersion() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static ConnectivityManager getConnectManager() {
        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** True when the Google Play services package is installed and enabled. */
    public static boolean CheckGoogleApiAvailable() {
        try {
            return getContext().getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
