/*
 * Holds three level strings and builds them from a JSONObject.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UserLevel implements Serializable{
	public String name;
	public String grade;
	public String ingrade;
	
	/**
	 * Returns null for a null object; optString fills missing keys with an empty string rather
	 * than null.
	 */
	public static UserLevel FromJson(JSONObject object){
		try {
			if(object!=null){
				UserLevel level = new UserLevel();
				level.name = object.optString("name");
				level.grade = object.optString("grade");
				level.ingrade = object.optString("ingrade");
				return level;
			}
		} catch (Exception e) {
			;
		}
		return null;
	}
}
