/*
 * Holds one purchase request parsed from a JSON string, with product, role and server fields plus
 * an optional order id and extension; GooglePaySdk.Pay reads its product id to find the sku.
 * Fields absent from the JSON keep Java defaults, null for strings and 0 for ints.
 */
package com.minelor.GamePlatformSdk;

import android.util.Log;

import org.json.JSONObject;

public class PayParams {
	private static final String TAG = "PayParams";
	private String _productId;
	public String GetProductId() { return _productId; }
	public void SetProductId(String value) { _productId = value;}
	
	private String _productName;
	public String GetProductName() { return _productName; }
	public void SetProductName(String value) { _productName = value;}
	
	private String _productDesc;
	public String GetProductDesc() { return _productDesc; }
	public void SetProductDesc(String value) { _productDesc = value;}
	
	/**
	 * A whole-number price read with getInt, so a fractional JSON value is truncated by org.json;
	 * for example, 4.99 becomes 4.
	 */
	private int _price;
	public int GetPrice() { return _price; }
	public void SetPrice(int value) { _price = value;}
	
	private int _buyNum;
	public int GetBuyNum() { return _buyNum; }
	public void SetBuyNum(int value) { _buyNum = value;}
	
	private int _coinNum;
	public int GetCoinNum() { return _coinNum; }
	public void SetCoinNum(int value) { _coinNum = value;}
	
	private String _serverId;
	public String GetServerId() { return _serverId; }
	public void SetServerId(String value) { _serverId = value;}
	
	private String _serverName;
	public String GetServerName() { return _serverName; }
	public void SetServerName(String value) { _serverName = value;}
	
	private String _roleId;
	public String GetRoleId() { return _roleId; }
	public void SetRoleId(String value) { _roleId = value;}
	
	private String _roleName;
	public String GetRoleName() { return _roleName; }
	public void SetRoleName(String value) { _roleName = value;}
	
	private int _roleLevel;
	public int GetRoleLevel() { return _roleLevel; }
	public void SetRoleLevel(int value) { _roleLevel = value;}
	
	private String _payNotifyUrl;
	public String GetPayNotifyUrl() { return _payNotifyUrl; }
	public void SetPayNotifyUrl(String value) { _payNotifyUrl = value;}

	private String _vip;
	public String GetVip() { return _vip; }
	public void SetVip(String value) { _vip = value;}
	
	private String _orderId;
	public String GetOrderId() { return _orderId; }
	public void SetOrderId(String value) { _orderId = value;}
	
	/**
	 * GetPayParams reads it with getString, so a nested JSON object arrives as its JSON text.
	 */
	private String _extension;
	public String GetExtension() { return _extension; }
	public void SetExtension(String value) { _extension = value;}
	
	/**
	 * Returns null for null or empty data; otherwise it always returns an object. Keys are read in
	 * a fixed order, and a parse error stops at the failing key while earlier fields stay set:
	 * {"productId":"gem_1","price":"abc"} keeps productId and leaves price at 0. Malformed JSON
	 * gives an object with every field unset.
	 */
	public static PayParams GetPayParams(String data) {
		if (data != null && data.length() > 0) {
			Log.d(TAG, "GetPayParams: " + data);
			PayParams pay = new PayParams();
			try {
				JSONObject root = new JSONObject(data);
				if (root.has("productId")) { pay.SetProductId(root.getString("productId")); }
				if (root.has("productName")) { pay.SetProductName(root.getString("productName")); }
				if (root.has("productDesc")) { pay.SetProductDesc(root.getString("productDesc")); }
				if (root.has("price")) { pay.SetPrice(root.getInt("price")); }
				if (root.has("buyNum")) { pay.SetBuyNum(root.getInt("buyNum")); }
				if (root.has("coinNum")) { pay.SetCoinNum(root.getInt("coinNum")); }
				if (root.has("serverId")) { pay.SetServerId(root.getString("serverId")); }
				if (root.has("serverName")) { pay.SetServerName(root.getString("serverName")); }
				if (root.has("roleId")) { pay.SetRoleId(root.getString("roleId")); }
				if (root.has("roleName")) { pay.SetRoleName(root.getString("roleName")); }
				if (root.has("roleLevel")) { pay.SetRoleLevel(root.getInt("roleLevel")); }
				if (root.has("payNotifyUrl")) { pay.SetPayNotifyUrl(root.getString("payNotifyUrl")); }
				if (root.has("vip")) { pay.SetVip(root.getString("vip")); }
				if (root.has("orderId")) { pay.SetOrderId(root.getString("orderId")); }
				if (root.has("extension")) { pay.SetExtension(root.getString("extension")); }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pay;
		} else {
			return null;
		}
	}
}
