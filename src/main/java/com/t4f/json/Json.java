/*
 * Extends org.json's JSONObject with helpers that copy keys from another object and parse or put
 * values while catching JSONException, so callers get null or the unchanged object instead of an
 * exception.
 */
package com.t4f.json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Json extends JSONObject{
	public Json(){
		super();
	}
	
	public Json(JSONObject json){
		super();
		put(json);
	}
	
	public Json(String json) throws JSONException{
		super(json);
	}
	
	public static Json json(String json){
		try {
			// Null, empty or one-character input returns null without parsing, while "{}" of
			// length 2 is parsed. Invalid JSON also returns null after a stack trace.
			if (json!=null && json.length()>1)  return new Json(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Copies every key of the given object into this one through putSafe, overwriting keys that
	 * already exist.
	 */
	public Json put(JSONObject json){
		if (json!=null) {
			Iterator<String> i = json.keys();
			if (i!=null && i.hasNext())  
				do {
					String key = i.next();
					if (key !=null) 
						putSafe(key,json.opt(key));
				}while (i.hasNext());
		}

		return this;
	}
	
	/**
	 * Returns this so calls can be chained; a put that throws is printed and skipped.
	 */
	public Json putSafe(String key,Object value){
		try {
			super.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
	
	/**
	 * A null target returns null and puts nothing.
	 */
	public <T extends Json> T putSafe(T json,String key,Object value){
		if (json!=null) json.putSafe(key, value);
		return json;
	}
}
