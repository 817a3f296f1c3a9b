/*
 * Reports the outcome of a local image request to a GetProfileInterface through
 * LocalImageCallBack, as a numeric status, a JSON string and optional image data: 1 with type, an
 * empty image_uri and the bytes on success, 2 with reason on cancel, and 3 or 4 with err on
 * failure. A null callback is ignored, and on a JSONException the stack trace is printed and no
 * callback is made.
 */
package com.t4f.tgs.sdkfileserver.profile;

import com.t4f.tgs.sdkfileserver.profile.view.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInterfaceCBEntry {

	public static void success(GetProfileInterface cb, byte[] imageBytes, String imageType) {
		if(cb != null) {
			JSONObject obj;
			try {
				obj = new JSONObject();
				obj.put("type", imageType);
				obj.put("image_uri", "");
				cb.LocalImageCallBack(1, obj.toString(), new ImageData(imageBytes));
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}

	public static void cancel(GetProfileInterface cb, String reason) {
		if(cb != null) {
			JSONObject obj;
			try {
				obj = new JSONObject();
				obj.put("reason", reason);
				cb.LocalImageCallBack(2, obj.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	public static void error(GetProfileInterface cb, String err) {
		if(cb != null) {
			JSONObject obj;
			try {
				obj = new JSONObject();
				obj.put("err", err);
				cb.LocalImageCallBack(3, obj.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	

	public static void errorCompress(GetProfileInterface cb, String err) {
		if(cb != null) {
			JSONObject obj;
			try {
				obj = new JSONObject();
				obj.put("err", err);
				cb.LocalImageCallBack(4, obj.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	


	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ProfileInterfaceCBEntry() {
		super();
	}

}
