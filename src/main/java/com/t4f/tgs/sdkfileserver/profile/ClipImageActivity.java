/*
 * Lets the user crop an image passed in as the launching Intent's data Uri, then writes the crop
 * as a JPEG file and returns that file's Uri to the caller. The "type" extra picks which of two
 * ClipViewLayout views is shown, loaded and later clipped, and onResume and generateUriAndReturn
 * make the same choice, so the two must stay in step. An optional ProfileTailorConfig extra sets
 * the byte limit that compressImage lowers JPEG quality to reach. The activity finishes with
 * RESULT_OK and the file Uri, RESULT_CANCELED, or RESULT_ERROR_CROP_PHOTO with a message extra.
 */
package com.t4f.tgs.sdkfileserver.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.t4f.android.R;
import com.t4f.tgs.sdkfileserver.profile.utils.FileUtil;
import com.t4f.tgs.sdkfileserver.profile.view.ClipViewLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends Activity implements View.OnClickListener{
	private  static final String TAG = "TGS...ClipImageActivity";

	private ClipViewLayout clipViewLayout1;
	private ClipViewLayout clipViewLayout2;
	private ImageView back;
	private TextView btnCancel;
	private TextView btnOk;
	/**
	 * Read from the "type" extra and defaults to TYPE_QQ; any value other than TYPE_QQ selects
	 * clipViewLayout2.
	 */
	private int type;
	public static final int TYPE_QQ = 1;
	public static final int TYPE_WECHAT = 2;
	/**
	 * Null when the extra is absent or is not a ProfileTailorConfig, in which case the default
	 * size limit applies.
	 */
	private ProfileTailorConfig tailorConfig = null;


	/**
	 * Fallback output limit in bytes, 50 * 1024 = 51200, used when the configured size is absent
	 * or not positive.
	 */
	public static final int DEFAULT_MAX_IMAGE_SIZE = 50 * 1024;
	public static final int DEFAULT_MAX_QUALITY = 100;
	
	public final static String EXTRA_ERROR_CROP_PHOTO_KEY = "CLIPIMAGEACTIVITY_ERROR";
	/**
	 * Custom result code sent by errorAndBack, paired with a message stored under
	 * EXTRA_ERROR_CROP_PHOTO_KEY.
	 */
	public final static int RESULT_ERROR_CROP_PHOTO = 1001;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		//禁止横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t4f_sdkfileserver_clip_image);
		type = getIntent().getIntExtra("type", TYPE_QQ);

		try {
			// A wrong extra type makes the cast throw ClassCastException, which is caught here so
			// the activity still opens with the default limit.
			tailorConfig = (ProfileTailorConfig)getIntent().getSerializableExtra("tailor_config");
		} catch (Exception e) {
			tailorConfig = null;
		}
		initView();
	}


	public void initView(){
		clipViewLayout1 = (ClipViewLayout)findViewById(R.id.clipViewLayout1);
		clipViewLayout2 = (ClipViewLayout)findViewById(R.id.clipViewLayout2);
		
		back =(ImageView)findViewById(R.id.iv_back);
		btnCancel = (TextView)findViewById(R.id.btn_cancel);
		btnOk = (TextView)findViewById(R.id.bt_ok);
		back.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads the image on every resume, not just once after onCreate.
		if (type == TYPE_QQ){
			clipViewLayout1.setVisibility(View.VISIBLE);
			clipViewLayout2.setVisibility(View.GONE);
			clipViewLayout1.setImageSrc(getIntent().getData());
		}else{
			clipViewLayout2.setVisibility(View.VISIBLE);
			clipViewLayout1.setVisibility(View.GONE);
			clipViewLayout2.setImageSrc(getIntent().getData());
		}
		
	}

	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			cancelAndBack();
		} else if (id == R.id.btn_cancel) {
			cancelAndBack();
		} else if (id == R.id.bt_ok) {
			generateUriAndReturn();
		}
	}
	
	private void cancelAndBack(){
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	private void errorAndBack(String msg){
		Intent intent = new Intent();
		intent.putExtra(ClipImageActivity.EXTRA_ERROR_CROP_PHOTO_KEY, msg);
		setResult(ClipImageActivity.RESULT_ERROR_CROP_PHOTO, intent);
		finish();
	}
	
	
	private void generateUriAndReturn(){
		//调用返回剪切图
		Bitmap zoomedCropBitmap ;
		if (type == TYPE_QQ){
			zoomedCropBitmap = clipViewLayout1.clip();
		}else{
			zoomedCropBitmap = clipViewLayout2.clip();
		}
		if (zoomedCropBitmap == null){
			Log.e(TAG, "zoomedCropBitmap == null");
			errorAndBack("zoomedCropBitmap == null");
			return;
		}

		// The file name embeds the current time in milliseconds twice, taken from two separate
		// calls.
		File saveFile = new File(FileUtil.getSDCardPath(this), 
				"cropped_" + 
				String.valueOf(System.currentTimeMillis()) + 
				"_for_" + 
				String.valueOf(System.currentTimeMillis()) + 
				".jpg");
		Uri saveUri = Uri.fromFile(saveFile);
		if (saveUri != null) {
			OutputStream outputStream = null;
			try {
				Log.d(TAG, "Compress image file." + saveFile);
				long size = -1;
				// -1 means no configured limit; compressImage replaces any non-positive size with
				// DEFAULT_MAX_IMAGE_SIZE.
				if (tailorConfig != null) {size = tailorConfig.getSize();}
				outputStream = getContentResolver().openOutputStream(saveUri);
				
				if (outputStream != null) {
					compressImage(zoomedCropBitmap,Bitmap.CompressFormat.JPEG,DEFAULT_MAX_QUALITY,outputStream,size);
				} else {
					errorAndBack("zoom image not read");
				}
			} catch (Exception ex) {
				Log.e(TAG, "Cannot open file: " + saveUri, ex);
				errorAndBack("Cannot open file: " + saveUri);
			} finally {
				// Closed here whether compression succeeded or threw, since compressImage writes
				// to the stream but does not close it.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			try {
				saveUri = Uri.fromFile(saveFile);
				if (saveUri != null) {
					//成功处理
					Intent resultIntent = new Intent();			
					// The caller reads the cropped file's location from the result Intent's data
					// Uri.
					resultIntent.setData(saveUri);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				} else {
					errorAndBack("crop image not exist");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorAndBack("crop image error" + e.toString());
			}
		}else{
			errorAndBack("fromFile image file not exist at: " + saveFile);
			return;
		}
	}
	
	private void compressImage(final Bitmap sourceBitmap, Bitmap.CompressFormat format, int options, OutputStream outStream,long size) throws IOException {

		// Returns without writing anything when there is no bitmap or no stream.
		if (sourceBitmap == null || outStream == null) {
			return;
		}
		if (format == null) {
			format = Bitmap.CompressFormat.JPEG;
		}
		// A quality outside 1 to 100 falls back to 100.
		if (options <= 0 || options > 100) {
			options = DEFAULT_MAX_QUALITY;
		}
		ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
        sourceBitmap.compress(format, options, outByteStream);

		// Example: with no config the limit becomes 51200, and quality steps down by 10 from 100,
		// so the loop makes at most ten size checks before options reaches 0.
		long length = 0;
		if(size<=0){
            size = DEFAULT_MAX_IMAGE_SIZE;
        }
		// Recompress at the current quality, then lower it, until the output fits the size limit
		for (; options > 0; options -= 10) {
			length = outByteStream.toByteArray().length;
			if (length <= size) {
				break;
			}
			outByteStream.reset();
			sourceBitmap.compress(format, options, outByteStream);
		}
		Log.d(TAG, "Compress image.size=" + size + " options=" + options  + " length=" + length);
		// Writes the buffered bytes even when the loop ran out of quality steps without getting
		// under the limit.
		outByteStream.writeTo(outStream);
	}
}
