/*
 * Carries a purchase's result to the game as a JSON string. The setters fill the fields, and
 * ToJson writes them into one object.
 */
package com.minelor.GamePlatformSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase's result as the game gets it. ToJson leaves out the fields not set.
 */
public class PayResult {
	private String _productId;
	public void SetProductID(String value) { _productId = value;}

	private String _productName;
	public void SetProductName(String value) { _productName = value;}

	private String _signature;
	public void SetSignature(String value) { _signature = value;}

	private String _extension;
	public void SetExtension(String value) { _extension = value;}

	private String _orderId;
	public void SetOrderId(String value) { _orderId = value;}

	public String ToJson() {
		JSONObject obj = new JSONObject();
		try {
			// org.json's put with a null value removes the key instead of storing null, so a field
			// that was never set has no key in the output.
			obj.put("productId", _productId);
			obj.put("productName", _productName);
			obj.put("signature", _signature);
			obj.put("extension", _extension);
			obj.put("orderId", _orderId);
		} catch (JSONException e) {
			// On a JSONException the object is still returned, holding only the fields put before
			// the failure.
			e.printStackTrace();
		}
		return obj.toString();
	}
}
