package com.minelor.GamePlatformSdk;

import org.json.JSONObject;

/**
 * A login's result as the game gets it. No SDK here fills one in.
 */
public class LoginResult {
	public String ToJson() {
		return new JSONObject().toString();
	}
}
