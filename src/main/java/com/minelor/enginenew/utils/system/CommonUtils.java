/*
 * Static helpers for device and network queries, clipboard access, store navigation, file hashing,
 * asset and OBB copying, and process control. Many methods read the shared static
 * B1GameActivity.gameActivity, so that field must be set before they run; isAppInstalled is the
 * only method that checks it for null first. Device details come from DeviceInfo and DeviceCheck,
 * and asset and OBB work is handed to DataUtils. Clipboard writes pass through the class-wide
 * Handler and finish later on that handler's thread, while clipboard reads happen at once on the
 * caller's thread.
 */
package com.minelor.enginenew.utils.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.safedk.android.utils.Logger;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.woman.B1GameActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    private final static String TAG = "CommonUtils";
    private final static boolean    DEBUG = true;

    /**
     * Scans every installed package for an exact, case-sensitive name match. It returns false both
     * when no package matches and when the game activity is not set yet, so callers cannot tell
     * those two cases apart.
     */
    public static boolean isAppInstalled(String packageName)
    {
        if (B1GameActivity.gameActivity != null)
        {
            // Retrieve all known applications.
            List<PackageInfo> apps = B1GameActivity.gameActivity.getPackageManager().getInstalledPackages(0);
            if (apps != null) {
                for (int i = 0; i < apps.size(); i++) {
                    PackageInfo info = apps.get(i);
                    String appPackage = info.packageName;
                    if (appPackage.equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Logs through DebugUtil and then kills the current process, so in practice no code after this
     * call runs.
     */
    public static void killSelf() {
        try {
            DebugUtil.LogErr(TAG, "Some error occured, kill self");
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            // ignore.
        }
    }
    public static String getAppVersion() {
        return DeviceInfo.getVersionName();
    }
    public static String getTimeZone() {
        return DeviceInfo.getTimeZone();
    }
    public static String getUDID() {
        return DeviceInfo.getUdid();
    }
    public static String getAndroidID() {
        return DeviceInfo.getAndroidId();
    }
    public static String getADID() {
        return DeviceInfo.getAdid();
    }
    public static String getDeviceID() { return DeviceInfo.getDeviceID(); }
    /**
     * Turns colon separators into dashes, so "ab:cd" becomes "ab-cd".
     */
    public static String getMacAddress() {
        return DeviceInfo.getMacAddress().replace(":", "-");
    }
    public static boolean SupportRuntimePermissions() {
        return true;
    }
    /**
     * Maps the rooted check onto 1 or 0, the same int convention the other is-methods here use.
     */
    public static int isRootedDevice() {
        return DeviceCheck.isDeviceRooted() ? 1 : 0;
    }

    /**
     * Returns 1 for a connected Wi-Fi network and 0 for a connected mobile network. It returns -1
     * when nothing is connected, when the connection is of another type, or when any exception is
     * caught, including one from a null activity.
     */
    public static int getNetworkType() {
        try {

            ConnectivityManager connMgr = (ConnectivityManager) B1GameActivity.gameActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {

                // Wifi
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The switch has only a default branch, so every mobile subtype gives 0.
                    switch (networkInfo.getSubtype()) {
                        default:
                            return 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * May return null when the package manager has no installer recorded for this package.
     */
    public static String getInstallerName() {
        Context context = B1GameActivity.gameActivity;
        String applicationPackageName = context.getPackageName();
        String installerPackageName = context.getPackageManager().getInstallerPackageName(
                applicationPackageName);
        return installerPackageName;
    }

    public static void showExitGameDialog() {
    }

    public static int isQEmuEnvDetected() {
        return isEmulatorFromCpu() ? 1 : 0;
    }

    /**
     * Case-sensitive test: only the lowercase words "intel" or "amd" in the CPU info count. A null
     * or empty CPU string gives false.
     */
    private static boolean isEmulatorFromCpu() {
        String cpuInfo = DeviceInfo.getCupInfo();
        DebugUtil.LogDebug(TAG, cpuInfo);
        return !TextUtils.isEmpty(cpuInfo)
                && (cpuInfo.contains("intel") || cpuInfo.contains("amd"));
    }

    /**
     * Scales a 6-pixel drag threshold by vertical density against a 132 dpi baseline. For example,
     * ydpi 440 gives 6*440/132 = 20, and ydpi 320 gives 14.5, which the int cast truncates to 14.
     */
    public static int getDragPixes() {
        int dragPixes;
        DisplayMetrics dm = new DisplayMetrics();
        B1GameActivity.gameActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        dragPixes = (int) (6.0f * dm.ydpi / 132.0f);

        DebugUtil.LogDebug(TAG, String.format("x.dpi: %f, y.dpi: %f, dragPixes: %d",
                dm.xdpi, dm.ydpi, dragPixes));
        return dragPixes;
    }


    public static String getGameName() {
        return DeviceInfo.getAppName();
    }
    public static String getDeviceLanguage() {
        return DeviceInfo.getLanguage();
    }
    public static long getAndroidDeviceMem() {
        return DeviceInfo.getTotalMem();
    }

    /**
     * Posts finish() to the UI thread, so this can be called from any thread.
     */
    public static void ExitGame() {
        B1GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                B1GameActivity.gameActivity.finish();
            }
        });
    }
    /**
     * Turns the long into text and parses it back as an int, so a value above Integer.MAX_VALUE
     * throws NumberFormatException instead of wrapping.
     */
    public static int getAndroidDeviceAvailMem() {
        return Integer.parseInt(Long.valueOf(DeviceInfo.getAvailMem()).toString());
    }
    public static String getBundleIdentifier() {
        return DeviceInfo.getPackageName();
    }
    public static String getDeviceVersion() {
        return DeviceInfo.getDeviceVersion();
    }
    public static String getOSVersion() {
        return DeviceInfo.getOsVersion();
    }
    /**
     * Returns 1 only when Wi-Fi is valid, a connection manager exists and Wi-Fi is connected. A
     * NullPointerException along the way gives 0.
     */
    public static int isReachableWifi() {
        int network_state = 0;
        try {
            if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI) && DeviceInfo.getConnectManager() != null) {
                NetworkInfo networkInfo = DeviceInfo.getConnectManager().getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    network_state = 1;
                }
            }
        } catch (NullPointerException e) {
            network_state = 0;
        }
        return network_state;
    }
    /**
     * Checks mobile data first and looks at Wi-Fi only if mobile is not connected. Either one
     * connected gives 1, otherwise 0.
     */
    public static int isNetConnected() {
        int network_state = 0;
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo networkInfo = DeviceInfo.getConnectManager().getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                network_state = 1;
            }
        }
        if (network_state == 0) {
            if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
                NetworkInfo networkInfo = DeviceInfo.getConnectManager().getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    network_state = 1;
                }
            }
        }
        return network_state;
    }

    /**
     * Pulls a Lua file name and a line number out of an error string. For
     * "scripts/game/main.lua:42: bad" the greedy prefix stops at the last separator before "lua",
     * giving tag "main.lua", and the first ":digits" gives "42". Without matches the defaults
     * "Throwable" and "0" stay.
     */
    public static ExceptionTag extraTag(String exception) {
        // The dot before "lua" is unescaped, so it matches any character.
        Pattern pattern = Pattern.compile(".*[\\\\/](.*).lua");
        Matcher matcher = pattern.matcher(exception);
        String tag = "Throwable";
        if (matcher.find()) {
            tag = matcher.group(1) + ".lua";
        }

        // Takes the first colon followed by digits anywhere in the string, which need not come
        // right after the Lua file name.
        pattern = Pattern.compile(":([0-9]+)");
        matcher = pattern.matcher(exception);
        String lineNum = "0";
        if (matcher.find()) {
            lineNum = matcher.group(1);
        }

        ExceptionTag exceptionTag = new ExceptionTag(tag, lineNum);
        return exceptionTag;
    }

    /**
     * Returns the text after the last / or \ on the first line that has one, because . does not
     * cross line breaks. For example, "a/b/c.lua:3: bad" gives "c.lua:3: bad". Without a separator
     * the input comes back unchanged.
     */
    public static String extraException(String allException) {
        Pattern pattern = Pattern.compile(".*[\\\\/](.*)");
        Matcher matcher = pattern.matcher(allException);
        String exception = allException;
        if (matcher.find()) {
            exception = matcher.group(1);
        }
        return exception;
    }

    /**
     * Holds the result of extraTag; both fields are strings, so a line number that could not be
     * found stays "0".
     */
    static class ExceptionTag
    {
        public String tag;
        public String lineNum;

        public ExceptionTag(String tag, String lineNum) {
            this.tag = tag;
            this.lineNum = lineNum;
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first
     * initializes this class. If that thread has no Looper, the constructor throws and class
     * initialization fails.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ClipboardManager cmb =
                        (ClipboardManager) B1GameActivity.gameActivity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the "copy" key that CopyStringToPastBoard puts into the bundle; the two
                // key strings must stay identical.
                ClipData clip = ClipData.newPlainText("text/plain",
                        msg.getData().getString("copy"));
                cmb.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only posts a message. The clipboard is written later on the handler's thread, so an
     * immediate getCopyStringToPastBoard may still see the old contents.
     */
    public static void CopyStringToPastBoard(String message) {
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("copy", message);
            msg.setData(bundle);
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String  getCopyStringToPastBoard() {
        ClipboardManager cmb = (ClipboardManager) B1GameActivity.gameActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard gives "", not null.
        if (cmb.hasPrimaryClip()) {
            // Reads only the first item of the clip. Its text may be styled, so it is converted,
            // not cast; an item without text still gives null.
            CharSequence text = cmb.getPrimaryClip().getItemAt(0).getText();
            return text != null ? text.toString() : null;
        }
        return "";
    }

    /**
     * Exact, case-sensitive match against a fixed set of feature names; null or any other name
     * gives false.
     */
    public static boolean IsSupport(String name) {
        if (name == null) {
            return false;
        }
        if (name.equals("TGTS")) {
            return true;
        }
        if (name.equals("PickPhoto")) {
            return true;
        } else if (name.equals("ScanQRCode")) {
            return true;
        } else if (name.equals("TakePhotoByMyCamera")) {
            return true;
        } else if (name.equals("IsAppInstalled")) {
            return true;
        } else if (name.equals("WeixinShareWithoutSdk")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the string "false", not a boolean, whatever the command.
     */
    public static String ExtCMD(String cmd, String message) {
        return "false";
    }

    /**
     * Resolved from a native library that must be loaded before the first call; otherwise the call
     * throws UnsatisfiedLinkError.
     */
    public static native void OnScreenshotNotification(String message);

    public static native void OnExtCMDResultJNI(String cmd, String callback, String extraParam, String data);

    // get file size
    private static long GetFileSize(String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                long length = file.length();
                return length;
            }
        } catch (Exception e) {

        }

        return 0;
    }

    // get file SHA256
    private static String GetFileSHA256(String path) {
        return GetFileSHA(path, "SHA-256");
    }

    /**
     * Reads the file in 1024-byte chunks into the digest. It returns "" when the file does not
     * exist and null when hashing fails, including for an unknown algorithm name.
     */
    private static String GetFileSHA(String filename, String shaType) {
        byte[] buffer = new byte[1024];
        MessageDigest md = null;
        File file = new File(filename);
        if (!file.exists()) {
            return "";
        }

        try {
            md = MessageDigest.getInstance(shaType);
            FileInputStream fis = new FileInputStream(file);
            int numRead = 0;
            while ((numRead = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, numRead);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The signum 1 makes the digest a non-negative number. Its hex form drops leading zero
        // digits, so a SHA-256 result can be shorter than 64 characters, and a digest whose first
        // byte is 0x0a starts with "a".
        BigInteger bigInt = new BigInteger(1, md.digest());
        final int radix = 16;
        return bigInt.toString(radix);
    }

    public static boolean CopyAssetFolder(String strSrcPath, String strDstPath) {
        return DataUtils.CopyAssetsDir(B1GameActivity.gameActivity, strSrcPath, strDstPath);
    }
    public static boolean CopyFolderInMainObb(String strSrcPath, String strDstPath) {
        return DataUtils.CopyFolderInMainObb(B1GameActivity.gameActivity, strSrcPath, strDstPath);
    }

    public static boolean UnZipObb(String path) {
        return DataUtils.unZipObbFile(path, true);
    }

    public static boolean ExitObb() {
        return DataUtils.ExitObbFile();
    }

    /**
     * Tries the market: scheme first and falls back to the Play Store web page only when no
     * activity can handle it.
     */
    public static void GoToAppStore() {
        UnityPlayerActivity gameActivity = B1GameActivity.gameActivity;
        Uri uri = Uri.parse("market://details?id="+DeviceInfo.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(gameActivity, goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(gameActivity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" +DeviceInfo.getPackageName())));
        }
    }

    /**
     * Same as GoToAppStore with the order swapped: the web page first, then the market: scheme.
     */
    public static void GoToGoogleAppStore()
    {
        UnityPlayerActivity gameActivity = B1GameActivity.gameActivity;
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="+DeviceInfo.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(gameActivity, goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(gameActivity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" +DeviceInfo.getPackageName())));
        }
    }

    /**
     * Each Tgts method below has an empty body, so calls change nothing, and TgtsGetSdkUid returns
     * an empty string.
     */
    public static void TgtsSetPushToken(String message) {
    }

    public static void TgtsSetUserId(String message) {
    }

    public static void TgtsTrackEvent(String message) {
    }

    public static void TgtsBeginPay(String orderId, String productID, double price, int qty) {
    }

    public static String TgtsGetSdkUid() {
        return "";
    }
    public static void TgtsEndPay(String orderId, String productID, double price, int qty, String payType,
                                  boolean success) {
    }
    public static void TgtsEndPayStore(String orderId, String productID, double price, int qty, String payType,
                                       boolean success) {
    }
    public static void TgtsCancelPay(String orderId, String productID,
                                     double price, int qty) {
    }
    public static void TgtsSetCurrency(String message) {
    }

    public static boolean CheckGoogleApiAvailable() {
        return DeviceInfo.CheckGoogleApiAvailable();
    }
    /**
     * Public mutable statics that start empty; no method in this class reads or writes them.
     */
    public static String customParam = "";
    public static String s_gameUserId = "";//游戏的userid

    public static boolean CanReadObbFile() {
        return DataUtils.CheckCanReadObbFile();
    }

    /**
     * Schedules the app's own launch intent at the current time and then kills the process. The
     * alarm must be set before killProcess, since nothing after that call runs; the pending launch
     * is held by the system, so it fires after this process is gone.
     */
    public static void RestartApp() {
        PackageManager packageManager = B1GameActivity.gameActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(B1GameActivity.gameActivity.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(B1GameActivity.gameActivity, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) B1GameActivity.gameActivity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
        B1GameActivity.gameActivity.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Logs a fixed debug line and then starts the activity, ignoring a null intent. Any
     * ActivityNotFoundException passes to the caller, and the two store methods rely on that to
     * choose their fallback.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context paramContext,Intent paramIntent){

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (paramIntent == null) {
            return;
        }
        paramContext.startActivity(paramIntent);
    }
}
