/*
 * Stores SDK configuration as string key/value pairs and converts values on read;
 * GooglePaySdk.InitSDK receives one. Each typed getter returns null for a missing key and
 * otherwise parses the stored text, so a value that does not parse throws NumberFormatException.
 * GetBoolean is the exception: it returns false for anything but "true" in any letter case.
 */
package com.minelor.GamePlatformSdk;

import java.util.HashMap;
import java.util.Map;

public class SdkConfigData {
	private Map<String,String> _configDic = new HashMap<String,String>();
    public SdkConfigData() {
    }

    /**
     * Copies each entry of otherConfigData into this object's own map, so later changes to the
     * source map do not affect it.
     */
    public SdkConfigData(Map<String,String> otherConfigData) {
    	this();
    	if (_configDic != null) {
	        for (String key : otherConfigData.keySet()) {
	            Put(key, otherConfigData.get(key));
	        }
    	}
    }

    public boolean Contains(String key) {
        return _configDic.containsKey(key);
    }

    public void Put(String key, String value) {
        _configDic.put(key, value);
    }

    public String GetString(String key) {
    	if (_configDic.containsKey(key)) {
    		return _configDic.get(key);
    	}
        return null;
    }

    public Integer GetInt(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Integer.parseInt(str);
    }

    public Float GetFloat(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Float.parseFloat(str);
    }

    public Double GetDouble(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Double.parseDouble(str);
    }

    public Long GetLong(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Long.parseLong(str);
    }

    public Boolean GetBoolean(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Boolean.parseBoolean(str);
    }

    public Short GetShort(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Short.parseShort(str);
    }
    
    public Byte GetByte(String key) {
        String str = GetString(key);
        if (str == null) { return null; }
        return Byte.parseByte(str);
    }

    /**
     * Named ToString with a capital T, so it does not override Object.toString; it writes one
     * key=value line per entry in HashMap order.
     */
    public String ToString() {
    	StringBuilder sb = new StringBuilder();
        for (String key : _configDic.keySet()) {
        	sb.append(key).append("=").append(_configDic.get(key)).append("\n");
        }
        return sb.toString();
    }
}
