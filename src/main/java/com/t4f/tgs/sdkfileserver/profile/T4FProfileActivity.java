/*
 * Lets a host activity get an avatar image as bytes from the camera or the photo album, and
 * reports success, cancel or error through a static GetProfileInterface by way of
 * ProfileInterfaceCBEntry. A caller sets the interface, then calls FetchProfile with a JSON
 * string. onCreate parses that string into compression, MIME, FileProvider authority and
 * ProfileTailorConfig settings. After a short delay a bottom sheet offers camera, album or cancel,
 * and each source is gated by runtime permission dialogs for explanation, retry and settings. The
 * picked or captured image URI is either read straight into bytes or sent through
 * ClipImageActivity, whose result is handled in onActivityResult.
 */
package com.t4f.tgs.sdkfileserver.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.t4f.android.R;
import com.t4f.tgs.sdkfileserver.profile.utils.FileURIUtil;
import com.t4f.tgs.sdkfileserver.profile.utils.ResUtil;
import com.t4f.tgs.sdkfileserver.profile.utils.SPUtil;
import com.t4f.tgs.sdkfileserver.profile.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class T4FProfileActivity extends Activity {

    public static final String TAG = "tgs.T4FProfile";

    /**
     * Shared by every instance and passed to each callback, so results go to whatever interface
     * was last given to setProfileInterface.
     */
    private static GetProfileInterface profileInterface;

    public static void setProfileInterface(GetProfileInterface profileInterface) {
        T4FProfileActivity.profileInterface = profileInterface;
    }

    /**
     * Launches this activity without a transition animation. imageProcess is the JSON settings
     * string that onCreate hands to parseImageProcess; if that string is rejected, the activity
     * closes on its own.
     */
    public static void FetchProfile(Activity target, String imageProcess) {
        Intent intent = new Intent(target, T4FProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(INTENT_IMAGE_PROCESS, imageProcess);
        target.startActivity(intent);
    }

    /**
     * Extra key under which FetchProfile stores the JSON settings, and under which onCreate and
     * parseImageProcess look them up.
     */
    public static final String INTENT_IMAGE_PROCESS = "T4FAlbum.imageProcess";

    /**
     * Set to ClipImageActivity.TYPE_QQ by openCircleMode or to TYPE_WECHAT by openRectangleMode,
     * and passed to the crop screen as the "type" extra.
     */
    private int type = 0; //圆形:1 矩形:2
    private String authority;
    /**
     * Read from the JSON "compressType" key, which gives 0 when absent. With 0 the picked image's
     * bytes are returned without cropping; with 1 the cropped result is read and returned.
     */
    private int compressType = 1; // 0 不压缩 1 压缩
    /**
     * Empty until gotoPhoto or gotoCamera copies the tailor type into it. userCancel reports a
     * cancel only while it is still empty, and its value is passed back with each success.
     */
    private String userChooseType = "";
    private boolean parseImageProcessSuccess = false;

    /**
     * Cache-dir file that the camera app writes its picture into; onActivityResult turns it into a
     * file URI for cropping.
     */
    private File tempFile;

    /**
     * These request codes share one numbering space across onActivityResult and
     * onRequestPermissionsResult, so each callback can tell which flow has returned.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private PopupWindow popupWindow;
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 103;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 104;
    /**
     * Static, so it outlives a single instance within the process. It is true once the retry
     * dialog's confirm button has been pressed, which sends the next denial straight to the
     * settings prompt. It is cleared by the first-request confirm, by the settings prompt and by
     * retry failures.
     */
    private static boolean mRetryRequestPermission;
    /**
     * Preference keys stored through SPUtil once a permission can no longer be asked for. While a
     * key is set, requestAvatarPermissions skips the system request and shows the settings prompt.
     */
    private static String NOT_NEED_CAMERA_FOREVER = "notNeedCameraForever";
    private static String NOT_NEED_STORAGE_FOREVER = "notNeedStorageForever";

    /**
     * Each records whether the confirm button of its dialog was pressed. The dialog's dismiss
     * listener also runs after a confirm, and this flag keeps it from cancelling and closing the
     * screen.
     */
    boolean mIsClickRequestAvatarPositive = false;
    boolean mIsRetryRequestPermission = false;
    boolean mIsClickShowSettingPositive = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t4f_sdkfileserver_profile);
        Bundle bundle = getIntent().getExtras();
        // A missing extra leaves parseImageProcessSuccess false, and no callback is made before
        // the delayed finish. Parse errors report through the callback inside parseImageProcess.
        if (bundle != null && bundle.containsKey(INTENT_IMAGE_PROCESS)) {
            parseImageProcessSuccess = parseImageProcess(bundle);
        }

        if (parseImageProcessSuccess) {
            // 获取 打开矩形还是圆形
            if (userChooseType.equals("")) {
                // Waits 700 ms before opening the chooser. Any tailor type other than "rectangle"
                // falls back to the circle crop, so "circle", an empty type or a misspelling all
                // give TYPE_QQ.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        String type = tailorConfig.getType();
                        if (type.equals("rectangle")) {
                            openRectangleMode();
                        } else if (type.equals("circle")) {
                            openCircleMode();
                        } else {
                            openCircleMode();
                        }
                    }
                }, 700);
            }

            return;
        }

        // 参数有错误 延迟0.5秒退出
        Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                  T4FProfileActivity.this.finish();
            }
        };
        h.postDelayed(r, 500);
    }

    private void openCircleMode() {
        this.type = ClipImageActivity.TYPE_QQ;
        fetchProfileImage();
    }

    private void openRectangleMode() {
        this.type = ClipImageActivity.TYPE_WECHAT;
        fetchProfileImage();
    }

    /**
     * Shows the camera/album/cancel sheet at the bottom and dims the activity window to half
     * opacity until the sheet is dismissed. If showAtLocation throws, it returns before dimming
     * the window or wiring any button.
     */
    private void fetchProfileImage() {
        View popView = LayoutInflater.from(this).inflate(R.layout.t4f_camera_album_popupwindow, null);

        TextView btnCamera = (TextView) popView.findViewById(R.id.btn_camera);
        TextView btnLocalPhoto = (TextView) popView.findViewById(R.id.btn_photo);
        TextView btnCancel = (TextView) popView.findViewById(R.id.btn_cancel);

        popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(false);

        View popuLayout = LayoutInflater.from(this).inflate(R.layout.activity_t4f_sdkfileserver_profile, null);

        int[] location = new int[2];
        popView.getLocationOnScreen(location);

        popupWindow.setAnimationStyle(R.style.T4FAlbum_Bottom_Bar);

        try {
            popupWindow.showAtLocation(popuLayout, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            return;
        }

        // params is the same object the dismiss listener captures; that listener sets alpha back
        // to 1.0 and reapplies it.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        // Each source button either opens its source when the permission is held or hands off to
        // the permission dialogs, then dismisses the sheet. Dismissing only restores the window
        // alpha and does not report a cancel.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkPermission(T4FProfileActivity.this, Manifest.permission.CAMERA)) {
                    T4FProfileActivity.this.requestAvatarPermissions(T4FProfileActivity.this, CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    gotoCamera();
                }

                popupWindow.dismiss();
            }
        });

        btnLocalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkPermission(T4FProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    T4FProfileActivity.this.requestAvatarPermissions(T4FProfileActivity.this, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }

                popupWindow.dismiss();
            }
        });

        // Cancel is the only sheet button that reports a cancel.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                userCancel();
            }
        });
    }

    /**
     * Reports a cancel and finishes only while no source has been opened. Once userChooseType
     * holds a type it returns without doing either, and the dialogs' dismiss listeners close the
     * screen by calling finish themselves afterwards.
     */
    final void userCancel() {
        if (!userChooseType.equals("")) {
            return;
        }

        ProfileInterfaceCBEntry.cancel(profileInterface, "user choose cancel");
        finish();
    }

    /**
     * A grant of the single requested permission opens that source. A denial or an empty result
     * goes to retryRequestPermission with the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            } else {
                Log.d(TAG, "onRequestPermissionsResult...retryRequestPermission requestCode:" + requestCode);
                retryRequestPermission(this, requestCode);
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhoto();
            } else {
                Log.d(TAG, "onRequestPermissionsResult...retryRequestPermission requestCode:" + requestCode);
                retryRequestPermission(this, requestCode);
            }
        }
    }

    /**
     * 打开相册并选择图片
     */
    private void gotoPhoto() {
        // Records the chosen crop type before launching; from here on userCancel no longer
        // reports.
        userChooseType = tailorConfig.getType();
        // ACTION_PICK over external image media, wrapped in a chooser; the result arrives under
        // REQUEST_PICK.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pickIntent, "请选择图片"), REQUEST_PICK);
    }

    /**
     * 调用相机拍照
     */
    private void gotoCamera() {
        // Set first, so once the camera is chosen userCancel stays silent. Each failure below
        // reports an error and finishes instead.
        userChooseType = tailorConfig.getType();

        try {
            tempFile = createImageFile();
        } catch (IOException e) {
            ProfileInterfaceCBEntry.error(profileInterface, "createImageFile error! " + authority);
            finish();
            Log.e(TAG, "gotoCamera: createImageFile" + e.toString());
            return;
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The write grant lets the camera app write through the content URI given as EXTRA_OUTPUT.
        captureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri imageUri = null;
        try {
            // The authority comes from the JSON "authorities" key and has to match a FileProvider
            // the app declares. Otherwise getUriForFile throws, and an error quoting the authority
            // is reported.
            imageUri = FileProvider.getUriForFile(this, authority, tempFile);
        } catch (Exception e) {
            ProfileInterfaceCBEntry.error(profileInterface, "PERMISSION error at provider.authorities: " + authority);
            finish();
            Log.e(TAG, "gotoCamera: " + e.toString());
            return;
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            // If no camera app handles the intent, this is reported as an error and the screen
            // closes.
            startActivityForResult(captureIntent, REQUEST_CAPTURE);
        } catch (Exception e) {
            ProfileInterfaceCBEntry.error(profileInterface, "start camera error! " + e);
            finish();
            Log.d(TAG, e.toString());
        }
    }


    /**
     * Makes a new empty file in getCacheDir. Its name is "JPEG_", the current milliseconds, an
     * underscore, the random part that File.createTempFile inserts, and ".jpg".
     */
    private File createImageFile() throws IOException {
        long timeStamp = System.currentTimeMillis();
        String imageFileName = timeStamp + "";
        return File.createTempFile(JPEG_FILE_PREFIX + imageFileName + "_", JPEG_FILE_SUFFIX, getCacheDir());
    }

    /**
     * Used when the camera or album returns anything other than success; it reports the given
     * reason as a cancel and closes.
     */
    private void cancelBySysCallBack(String reason) {
        ProfileInterfaceCBEntry.cancel(profileInterface, reason);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE:
                // The camera returns its picture in tempFile rather than in data. Any result other
                // than RESULT_OK, or having no tempFile, counts as a cancel.
                if (resultCode != RESULT_OK || (null == tempFile)) {
                    cancelBySysCallBack("user cancel by camera");
                    break;
                }
                Uri returnUri = Uri.fromFile(tempFile);
                gotoClipActivity(returnUri);
                break;
            case REQUEST_PICK:  //相册
                if (resultCode != RESULT_OK) {
                    cancelBySysCallBack("user cancel by album");
                    break;
                }

                // The album returns the picked item's content URI in data.
                gotoClipActivity(data.getData());
                break;
            case REQUEST_CROP_PHOTO:    //剪切图片返回
                // The cropped image is read with the flag set to true when compressType is 1, sent
                // as a success together with userChooseType, and then the screen closes.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        break;
                    }

                    if (compressType == 1) {
                        byte[] bytesForAvatar = FileURIUtil.getByteArrayFromUri(getApplicationContext(), uri, true);
                        ProfileInterfaceCBEntry.success(profileInterface, bytesForAvatar, userChooseType);
                    }

                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    ProfileInterfaceCBEntry.cancel(profileInterface, "user crop cancel");
                    finish();
                } else if (resultCode == ClipImageActivity.RESULT_ERROR_CROP_PHOTO) {
                    ProfileInterfaceCBEntry.errorCompress(profileInterface, data.getStringExtra(ClipImageActivity.EXTRA_ERROR_CROP_PHOTO_KEY));
                    finish();
                } else {
                    ProfileInterfaceCBEntry.error(profileInterface, "error crop photo by unknown code: " + resultCode);
                    finish();
                }

                break;
            default:
                break;
        }
    }

    private static final String JPEG_FILE_PREFIX = "JPEG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * With compressType 0 it reads bytes straight from the source URI with the flag false and
     * returns a success without cropping. Otherwise it starts ClipImageActivity with the crop
     * type, the tailor settings and the URI as data, answered under REQUEST_CROP_PHOTO. A null URI
     * returns without any callback.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }

        if (compressType == 0) {
            byte[] bytesForAvatar = FileURIUtil.getByteArrayFromUri(getApplicationContext(), uri, false);
            ProfileInterfaceCBEntry.success(profileInterface, bytesForAvatar, userChooseType);
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tailor_config", tailorConfig);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    private ProfileTailorConfig tailorConfig;

    /**
     * Fills the settings fields from the JSON string and returns whether every required part was
     * valid. Each false return has already reported an error, including content that does not
     * parse as a JSON object, which the JSONException handler reports.
     */
    private boolean parseImageProcess(Bundle bundle) {
        String content = bundle.getString(INTENT_IMAGE_PROCESS,"");
        try {
            JSONObject json = new JSONObject(content);

            // optInt yields 0 when the key is missing or not a number, which selects the no-crop
            // path.
            compressType = json.optInt("compressType");

            String mime = json.optString("mime");
            // Only these two exact MIME strings pass; anything else, including a missing key, is
            // an error.
            if (!mime.equals("image/jpeg") && !mime.equals("image/png")) {
                ProfileInterfaceCBEntry.error(profileInterface,"mime not image/jpeg or image/png");
                return false;
            }

            // FileProvider authority, used only by gotoCamera; a missing key leaves it empty.
            authority = json.optString("authorities", "");

            JSONObject jsonTailor = json.optJSONObject("tailor");
            if (jsonTailor == null) {
                ProfileInterfaceCBEntry.error(profileInterface,"not has tailor set");
                return false;
            }

            tailorConfig = new ProfileTailorConfig();
            // The tailor type defaults to "circle" and the size defaults to ClipImageActivity's
            // maximum when the keys are absent.
            String tailorType = jsonTailor.optString("type", "circle");
            long size = jsonTailor.optLong("size", ClipImageActivity.DEFAULT_MAX_IMAGE_SIZE);
            tailorConfig.setSize(size);
            tailorConfig.setType(tailorType);

            // Width defaults to 128 and is clamped to 64..512: for example, 1000 becomes 512, 20
            // becomes 64 and 300 stays 300.
            int tailorWidth = jsonTailor.optInt("width", 128);
            if (tailorWidth > 512)
                tailorWidth = 512;

            if (tailorWidth < 64)
                tailorWidth = 64;
            tailorConfig.setWith(tailorWidth);

            // Quality is capped at DEFAULT_MAX_QUALITY. Negative values become 1, while 0 is kept
            // as 0.
            int quality = jsonTailor.optInt("quality", ClipImageActivity.DEFAULT_MAX_QUALITY);
            if (quality > ClipImageActivity.DEFAULT_MAX_QUALITY)
                quality = ClipImageActivity.DEFAULT_MAX_QUALITY;

            if (quality < 0)
                quality = 1;
            tailorConfig.setQuality(quality);

            // mime has already been checked, so exactly one of these matches: "image/jpeg" gives
            // JPEG and "image/png" gives PNG.
            if (mime.contains("jpeg"))
                tailorConfig.setCompressFormat(Bitmap.CompressFormat.JPEG);

            if (mime.contains("png"))
                tailorConfig.setCompressFormat(Bitmap.CompressFormat.PNG);
        } catch (JSONException e) {
            e.printStackTrace();
            ProfileInterfaceCBEntry.error(profileInterface,"image process set error as: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * First permission step. If the stored never-ask flag for this request code is set, it goes
     * straight to showSettingPrompt. Otherwise it shows an explanation dialog whose confirm clears
     * mRetryRequestPermission and makes the system request, answered in
     * onRequestPermissionsResult; dismissing without confirming cancels and closes. Any exception
     * is swallowed, leaving the screen as it is.
     */
    public void requestAvatarPermissions(final Activity activity, final int requestCode) {
        try {
            Log.d(TAG, "requestAvatarPermissions");
            if (activity == null) {
                return;
            }

            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
                if(SPUtil.get(activity,NOT_NEED_CAMERA_FOREVER,false)){
                    Log.d(TAG, "requestAvatarPermissions...if 1");
                    showSettingPrompt(activity, requestCode);
                    return;
                }
            }
            else if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                if(SPUtil.get(activity,NOT_NEED_STORAGE_FOREVER,false)){
                    Log.d(TAG, "requestAvatarPermissions...if 2");
                    showSettingPrompt(activity, requestCode);
                    return;
                }
            }
            // Texts are looked up by resource name through ResUtil; the camera message is the
            // default and is replaced for the storage code.
            String message = activity.getString(ResUtil.getStringId(activity, "t4f_str_request_camera"));
            if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                message = activity.getString(ResUtil.getStringId(activity, "t4f_str_request_storage"));
            }
            // Any code other than the storage code asks for CAMERA.
            final String permission = (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) ? Manifest.permission.READ_EXTERNAL_STORAGE
                    : Manifest.permission.CAMERA;
            Log.d(TAG, "requestAvatarPermissions manifest:"+permission);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(ResUtil.getStringId(activity, "t4f_str_request_confirm")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "requestAvatarPermissions setPositiveButton");
                            mRetryRequestPermission = false;
                            mIsClickRequestAvatarPositive = true;
                            ActivityCompat
                                    .requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!mIsClickRequestAvatarPositive) {
                        userCancel();
                        finish();
                    }
                }
            });
            builder.show();
        }catch (Exception e){

        }
    }

    /**
     * Handles a denial. When shouldShowRequestPermissionRationale is true, a retry dialog is shown
     * the first time, but the settings prompt is shown if mRetryRequestPermission says a retry was
     * already confirmed. When it is false, the never-ask flag for the request code is stored and
     * the settings prompt is shown, so later attempts skip the system request.
     */
    public void retryRequestPermission(final Activity activity, final int requestCode) {
        try {
            Log.d(TAG, "retryRequestPermission");

            // The CAMERA answer is the default and is replaced by the storage answer for the
            // storage code.
            boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (canAskAgain){
                Log.d(TAG, "retryRequestPermission...if");
                if (mRetryRequestPermission) {
                    showSettingPrompt(activity, requestCode);
                    return;
                }
                String message = "";
                message = activity.getString(ResUtil.getStringId(activity, "t4f_str_retry_camera_prompt"));
                String permision = Manifest.permission.CAMERA;
                if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                    message = activity.getString(ResUtil.getStringId(activity, "t4f_str_retry_storage_prompt"));
                    permision = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                final String requestedPermission = permision;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(ResUtil.getStringId(activity, "t4f_str_retry_request_confirm")), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks that a retry was confirmed, so a second denial goes to the
                                // settings prompt.
                                mRetryRequestPermission = true;
                                mIsRetryRequestPermission = true;
                                ActivityCompat
                                        .requestPermissions(activity, new String[]{requestedPermission}, requestCode);
                            }
                        });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!mIsRetryRequestPermission) {
                            userCancel();
                            finish();
                        }
                    }
                });
                builder.show();

                return;
            }

            Log.d(TAG, "retryRequestPermission...else");
            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
                Log.d(TAG, "retryRequestPermission...else NOT_NEED_CAMERA_FOREVER");
                SPUtil.put(activity,NOT_NEED_CAMERA_FOREVER,true);
            }
            else if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                Log.d(TAG, "retryRequestPermission...else NOT_NEED_ALBUM_FOREVER");
                SPUtil.put(activity,NOT_NEED_STORAGE_FOREVER,true);
            }
            showSettingPrompt(activity, requestCode);
        }catch (Exception e){
            // On any exception the retry flag is cleared and the screen cancels and closes.
            mRetryRequestPermission = false;
            try{
                userCancel();
                finish();
            }catch (Exception ee){

            }
        }
    }

    /**
     * Last step of the permission flow, and every outcome ends the screen. Confirm opens the
     * general system Settings screen, then cancels and closes. Dismissing without confirming, or
     * failing to build the dialog, also cancels and closes. It clears mRetryRequestPermission so
     * the next flow starts again with the retry dialog.
     */
    public void showSettingPrompt(final Activity activity, int requestCode){
        try {
            // 重置重试请求权限标志
            mRetryRequestPermission = false;
            String message = activity.getString(ResUtil.getStringId(activity, "t4f_str_camera_permission_prompt"));
            if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                message = activity.getString(ResUtil.getStringId(activity, "t4f_str_storage_permission_prompt"));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(ResUtil.getStringId(activity, "t4f_str_setting")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mIsClickShowSettingPositive = true;
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            T4FProfileActivity.this.startActivity(intent);
                            userCancel();
                            finish();
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!mIsClickShowSettingPositive) {
                        userCancel();
                        finish();
                    }
                }
            });
            builder.show();
        }catch (Exception e){

            userCancel();
            finish();
        }
    }
}
