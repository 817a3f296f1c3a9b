/*
 * Builds device identifiers: a 15-digit string from the lengths of Build fields, the Android ID
 * setting, and an uppercase MD5 hex digest of the pseudo ID joined with getIMEI's result.
 */
package com.t4f.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UniqueId {
	public UniqueId(){
		
	}
	
	/**
	 * A null string counts as length 0.
	 */
	private int textLength(String text){
		return (text==null)?0:text.length();
	}
	
	/**
	 * 获取伪造ID
	 * 由于获得设备的唯一标识需要权限，有可能会得不到授权，所以此处提供了一个替代方案，伪造一个唯一的ID
	 * @return 返回字符串
	 */
	public String getPesudoUniqueID() { 
		// Each digit is a field length mod 10. For example, a BRAND of "google" has length 6 and
		// gives 6, and a null field gives 0. The "35" prefix plus 13 digits makes 15 characters.
		return "35"+(textLength(Build.BOARD) % 10)+(textLength(Build.BRAND) % 10)+(textLength(Build.CPU_ABI) % 10)+(textLength(Build.DEVICE) % 10)+
				(textLength(Build.DISPLAY) % 10)+(textLength(Build.HOST) % 10)+(textLength(Build.ID) % 10)+(textLength(Build.MANUFACTURER) % 10)
				+(textLength(Build.MODEL) % 10)+(textLength(Build.PRODUCT) % 10)+(textLength(Build.TAGS) % 10)+
				(textLength(Build.TYPE) % 10)+(textLength(Build.USER) % 10); // 13 digits 
	} 
	
	/***
	 * 获取androidID
	 * @param ctx
	 * @return 获取android id
	 */
	public String getAndroidID(Context ctx){
		if(ctx != null){
			return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		return null;
	}
	
	/**
	 * 获取到设备的一个唯一标识串
	 * @param ctx 上下文
	 * @return 返回无重复的串，有可能会伪造此串
	 */
	public String getUniqueID(Context ctx)    
	{    
		// getIMEI here returns null, which string concatenation appends as the text "null".
		String id = getPesudoUniqueID() + getIMEI(ctx);    

		MessageDigest m=null;
		try {    
			m=MessageDigest.getInstance("MD5");    
		} catch (NoSuchAlgorithmException e) {    
			e.printStackTrace();    
		}    
		m.update(id.getBytes(),0,id.length());    
		byte p_md5Data[] = m.digest();    
		String uniqueIdentifier = new String();    
		for (int i=0;i<p_md5Data.length;i++){    
			int b = (0xFF & p_md5Data[i]);    
			// Pads bytes below 16 to two hex digits, for example 0x0A gives "0a". The 16 digest
			// bytes therefore always give 32 characters.
			if (b <= 0xF)     
				uniqueIdentifier  += "0"; 
			uniqueIdentifier  += Integer.toHexString(b);      
		} // hex string to uppercase    
		uniqueIdentifier = uniqueIdentifier.toUpperCase();
		return uniqueIdentifier;    
	} 
	
	public String getIMEI(Context ctx){
		return null;
	}	
}
