/*
 * Decides at launch whether the game activity can start, or whether it must first ask for storage
 * read access to the expansion (obb) file. Init fills versionCode, packName and langDic, which the
 * obb path and the dialog texts depend on. On API 23 and above, an obb file that exists but can't
 * be read, with the permission not granted, ends onCreate early and shows a tip instead. The tip's
 * button starts an async permission request: a grant launches B1GameActivity, and a denial shows a
 * second dialog whose every outcome kills the process. In every other case onCreate goes straight
 * to StartUnityActivity.
 */
package com.minelor.woman;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.enginenew.utils.system.AndroidPermissions;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.PermissionSettingPage;
import com.minelor.enginenew.utils.system.UIUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class BootActivity extends Activity {
    private final String STORAGE_PERMISSION =  Manifest.permission.READ_EXTERNAL_STORAGE;
    private int versionCode = 0;
    private String packName = "";
    private static final String TAG = "testPermission";
    /**
     * Appended to the canonical external storage path, so it needs its leading and trailing
     * slashes.
     */
    private static final String ANDROID_OBB_DIR = "/Android/obb/";
    /**
     * Stays null when bootLang.json can't be parsed or has neither the device language nor "en";
     * neither tip shows a dialog then.
     */
    private JSONObject langDic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: ExitObbFile builds its path from versionCode and packName, and the tips
        // read their text from langDic.
        Init();

        // 判断是否需要动态申请权限
        if (SupportRuntimePermissions()) {
            Log.d(TAG, "////////////////// support RuntimePermissions");
            // Only an obb that exists but can't be read, with READ_EXTERNAL_STORAGE not granted,
            // stops the launch here. A missing obb, a readable one, or one still unreadable after
            // the grant all fall through to StartUnityActivity.
            if (ExitObbFile()) {
                // 文件存在的情况下，还要判断是否存在文件读取权限的问题
                if (!CheckCanReadObbFile())
                {
                    Log.d(TAG, "////////////////// can not read obb file" );
                    // 读取失败，要重新检查并申请一下权限
                    if (!CheckPermissionGranted())
                    {
                        // 没有读文件的权限，等待用户处理
                        return;
                    }
                    else
                    {
                        // 申请过文件读取权限了，但是还是不能读取
                        Log.d(TAG, "////////////////// PermissionGranted but can not read obb file");
                    }
                }
                else
                {
                    Log.d(TAG, "////////////////// can read obb file" );
                }
            }
            else
            {
                Log.d(TAG, "////////////////// can not find obb file" );
            }
        }
        else
        {
            Log.d(TAG, "////////////////// not support RuntimePermissions");
        }

        // 正常流程
        StartUnityActivity();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 权限判断
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 判断
    private boolean CheckPermissionGranted() {
        // Has a side effect when false: it queues the permission tip, so the caller must not start
        // the game itself.
        boolean granted = AndroidPermissions.IsPermissionGranted(this, STORAGE_PERMISSION);
        if (!granted)
        {
            ShowGrantedPermissonTip();
            return false;
        }
        else
        {
            return true;
        }
    }

    void ShowGrantedPermissonTip() {
        try {
            if (langDic != null) {
                // Passing an empty negative label leaves a single button. The callback ignores
                // idx, so pressing close or cancelling with back both go on to the permission
                // request.
                ShowPopup("", langDic.getString("permission_read_obb"), langDic.getString("ui_close"), "", new BootActivity.PopupCallBack() {
                    @Override
                    public void onClick(int idx) {
                        PermissionGranted();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 去申请 可以监听用户选项
    private void PermissionGranted() {
        String[] permissions = new String[]{STORAGE_PERMISSION};
        // Only the callbacks continue the flow. A grant starts the game, and both kinds of denial
        // end in the exit dialog.
        AndroidPermissions.RequestPermissionAsync(this, permissions, new AndroidPermissions.IPermissionRequestResult2() {

            @Override
            public void OnPermissionGranted(String permission) {
                Log.d(TAG,"////////////////// OnPermissionGranted: " + permission);
                StartUnityActivity();
            }

            @Override
            public void OnPermissionDenied(String permission) {
                // 点击拒绝了，可能还能再来
                Log.d(TAG,"////////////////// OnPermissionDenied: " + permission);
                ShowDenyPermissonTip();
            }

            @Override
            public void OnPermissionDeniedAndDontAskAgain(String permission) {
                // 点击拒绝了，而且拒绝了不再提示这个功能就没法再来了
                Log.d(TAG,"////////////////// OnPermissionDeniedAndDontAskAgain " + permission);
                ShowDenyPermissonTip();
            }
        });
    }

    void ShowDenyPermissonTip() {
        try {
            if (langDic != null) {
                // The positive button (BUTTON_POSITIVE, -1) is close and the negative one
                // (BUTTON_NEGATIVE, -2) is more settings. A back-key cancel arrives as
                // BUTTON_NEUTRAL (-3).
                ShowPopup("", langDic.getString("no_permission_exit"), langDic.getString("ui_close"), langDic.getString("more_setting"), new BootActivity.PopupCallBack() {
                    @Override
                    public void onClick(int idx) {
                        // Every branch ends in KillApp, so the app never continues without the
                        // permission. The settings branch opens the system page just before the
                        // process ends.
                        if (idx == DialogInterface.BUTTON_POSITIVE) {
                            // 点击了关闭
                            KillApp();
                        }
                        else if (idx == DialogInterface.BUTTON_NEGATIVE) {
                            // 打开了系统权限管理
                            PermissionSettingPage.start(BootActivity.this, false);

                            // 这里仍然要关闭
                            KillApp();
                        }
                        else  {
                            KillApp();
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 游戏流程
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void StartUnityActivity() {
        // 打开游戏主 Activity
        Intent intent = new Intent(this, B1GameActivity.class);
        safedk_BootActivity_startActivity_5d458eab6db120cdfefdcbaa256a7c48(this, intent);
        // Finishing removes this activity from the back stack, so back from the game does not
        // return here.
        finish();
    }

    private void KillApp() {
        finish();
        // Finishing alone would leave the process alive. The process is killed right after finish,
        // and System.exit follows as a further exit step.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 工具函数
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean SupportRuntimePermissions() {
        // 23 is the first level where dangerous permissions are requested at runtime.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M); //23
    }

    private void Init() {
        PackageManager pm = getPackageManager();
        packName = getPackageName();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packName, 0);
            // On NameNotFoundException versionCode stays 0, so the obb name becomes
            // main.0.<package>.obb.
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
        }

        String json = DataUtils.LoadAssetsStr(this, "bootLang.json");
        // The device language is mapped to a key of bootLang.json before the lookup, for example
        // "zh_TW" to "zh".
        String lang = DeviceToGameLocale(DataUtils.getDeviceLanguage());
        Log.d(TAG, "////////////////// getDeviceLanguage: " + lang);
        try {
            JSONObject jsonObject = new JSONObject(json);
            /* 获取当前语言对应的文本，没有则用英文 */
            JSONObject dic = null;
            // If the mapped key is absent the "en" object is used. If "en" is absent too,
            // getJSONObject throws and langDic keeps its old value.
            if (jsonObject.has(lang)) {
                dic = jsonObject.getJSONObject(lang);
            }
            else {
                dic = jsonObject.getJSONObject("en");
            }
            langDic = dic;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean ExitObbFile() {
        // For versionCode 12 and package p the name is main.12.p.obb, under
        // <storage>/Android/obb/p/.
        String expansiobFileName = "main." + versionCode + "." + packName + ".obb";
        //获取扩展文件文件路径
        File expansiobFilePath = Environment.getExternalStorageDirectory();
        boolean exists = false;
        try {
            String expansiobFileDir = expansiobFilePath.getCanonicalPath() + ANDROID_OBB_DIR + packName +"/" + expansiobFileName;
            DebugUtil.LogDebug(TAG, "expansiobFileDir=" + expansiobFileDir);
            File expansionFile = new File(expansiobFileDir);
            // Only existence is tested here. Whether the file can be opened is left to
            // CheckCanReadObbFile.
            exists = expansionFile.exists();
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return exists;
    }

    public boolean CheckCanReadObbFile() {
        boolean isfail = true;
        // Returns false when the file does not exist, as isfail keeps its initial true.
        if (ExitObbFile()) {
            String expansiobFileName = "main." + versionCode + "." + packName + ".obb";

            //获取扩展文件文件路径
            File expansiobFilePath = Environment.getExternalStorageDirectory();

            try {
                String expansiobFileDir = expansiobFilePath.getCanonicalPath() + ANDROID_OBB_DIR + packName + "/" + expansiobFileName;
                File file = new File(expansiobFileDir);
                // Opening a FileReader is the actual read test. Without read access it throws an
                // IOException such as FileNotFoundException, and no bytes are read.
                BufferedReader br = new BufferedReader(new FileReader(file));
                br.close();
                isfail = false;
            } catch (IOException e) {
                isfail = true;
            }
        }

        return !isfail;
    }
    // Locale
    private String DeviceToGameLocale(String deviceLocale) {
        String gameLocale = "en";
        // This first test uses contains, not startsWith, so any string with "en" anywhere maps to
        // "en" before the later prefixes are tried. A locale with no matching prefix, such as
        // "sv_SE", also falls back to "en".
        if (deviceLocale.contains("en")) {
            gameLocale = "en";
        } else if (deviceLocale.startsWith("zh_Hans") || deviceLocale.startsWith("zh_CN")) {
            gameLocale = "cn";
        } else if (deviceLocale.startsWith("zh_Hant") || deviceLocale.startsWith("zh_HK") || deviceLocale.startsWith("zh_TW")) {
            gameLocale = "zh";
        } else if (deviceLocale.startsWith("ja")) {
            gameLocale = "jp";
        }
        else if (deviceLocale.startsWith("de")) {
            gameLocale = "de";
        }
        else if (deviceLocale.startsWith("fr")) {
            gameLocale = "fr";
        }
        else if (deviceLocale.startsWith("ko")) {
            gameLocale = "kr";
        }
        else if (deviceLocale.startsWith("it")) {
            gameLocale = "it";
        }
        else if (deviceLocale.startsWith("pt")) {
            // The returned codes are not all ISO codes: "pt_BR" gives "po", "es" gives "sp", "pl"
            // gives "pls" and "th" gives "thai".
            gameLocale = "po";
        }
        else if (deviceLocale.startsWith("es")) {
            gameLocale = "sp";
        }
        else if (deviceLocale.startsWith("ru")) {
            gameLocale = "ru";
        }
        else if (deviceLocale.startsWith("nl")) {
            gameLocale = "nl";
        }
        else if (deviceLocale.startsWith("pl")) {
            gameLocale = "pls";
        }
        else if (deviceLocale.startsWith("id")) {
            gameLocale = "id";
        }
        else if (deviceLocale.startsWith("th")) {
            gameLocale = "thai";
        }
        else if (deviceLocale.startsWith("tr")) {
            gameLocale = "tr";
        }
        else if (deviceLocale.startsWith("ar")) {
            gameLocale = "ar"; // Arabic
        }
        else if (deviceLocale.startsWith("fa")) {
            gameLocale = "fa";
        }
        else if (deviceLocale.startsWith("ro")) {
            gameLocale = "ro";
        }
        else {
            gameLocale = "en";
        }
        return gameLocale;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 对话框
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface PopupCallBack {
        /**
         * idx is the DialogInterface button constant that was pressed, or BUTTON_NEUTRAL for a
         * cancel.
         */
        void onClick(int idx);
    }
    /**
     * Holds the dialog on screen so that only one is shown at a time. It is cleared on any click
     * or cancel.
     */
    private android.app.AlertDialog singleAlert = null;

    void ShowPopup(final String title, final String message, final String buttonPositive, final String buttonNegative, final BootActivity.PopupCallBack callback){
        // A call made while a dialog is up is dropped, not queued, and its callback never runs.
        if(singleAlert != null)
            return;
        UIUtil.runSafelyOnUiThread(this,new Runnable() {
            @Override
            public void run() {
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // singleAlert is cleared before the callback runs, so a callback that
                        // opens the next dialog, as the permission flow does, is not blocked by
                        // the guard.
                        dialog.dismiss();
                        singleAlert = null;
                        if (callback!= null){
                            callback.onClick(which);
                        }
                    }
                };

                final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        singleAlert = null;
                        if (callback!= null){
                            // A cancel (the back key, since outside touches are off) reports
                            // DialogInterface.BUTTON_NEUTRAL. Neither dialog has a neutral button,
                            // so callbacks see it as a third case.
                            callback.onClick(DialogInterface.BUTTON_NEUTRAL);
                        }
                    }
                };
                android.app.AlertDialog alert = new android.app.AlertDialog.Builder(BootActivity.this).create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setOnCancelListener(onCancelListener);
                // With outside touches off, the only ways out are a button or the back key.
                alert.setCanceledOnTouchOutside(false);

                // A null or empty label leaves that button out. This is how the read tip shows
                // only close.
                if (buttonPositive != null && !buttonPositive.equals("")){
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, buttonPositive, onClickListener);
                }
                if (buttonNegative != null && !buttonNegative.equals("")){
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNegative, onClickListener);
                }

                alert.show();
                // Set after show on the UI thread. Until then a second ShowPopup call still passes
                // the guard.
                singleAlert = alert;
            }
        });
    }

    /**
     * Starts the intent on the given activity after logging the call through Logger. A null intent
     * is ignored and nothing starts.
     */
    public static void safedk_BootActivity_startActivity_5d458eab6db120cdfefdcbaa256a7c48(BootActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/minelor/woman/BootActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
