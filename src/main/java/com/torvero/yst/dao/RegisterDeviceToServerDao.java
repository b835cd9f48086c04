package com.torvero.yst.dao;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册设备到服务器: 服务器按设备标识(viIden)分配聊天帐号, 返回帐号和密码
 */
public class RegisterDeviceToServerDao extends Yst_BaseDao {

	/** 服务器分配的帐号/密码, 失败时为"" */
	public String ret_username = "";
	public String ret_password = "";

	public RegisterDeviceToServerDao(Context context) {
		super(context, null, null);
	}

	@Override
	public void exec() throws Exception {
		ret_username = "";
		ret_password = "";
		saveDeviceInfo();

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "registerDevice");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		maps.put("appName", getAppName());
		maps.put("brand", getBrand());
		maps.put("model", getPhoneModel());
		maps.put("phoSize", getPhoneSize());
		try {
			postData(maps);
		} catch (Exception e) {
			ret_username = "";
			ret_password = "";
			throw e;
		}
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		ret_username = getJsonValue(json, "openfireId");
		ret_password = getJsonValue(json, "password");
		debug("reg user:" + ret_username);
		if (!isEmpty(ret_username)) {
			// 登录前取用户号(getUserNo)时用
			saveParamToDB("openfireId", ret_username);
		}
	}

	/**
	 * 手机品牌、型号、屏幕大小存到配置里, 日志和注册都用
	 */
	private void saveDeviceInfo() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		XmlUtils.saveToXml(context, CONST_Brand, Build.BRAND);
		XmlUtils.saveToXml(context, CONST_Model, Build.MODEL);
		XmlUtils.saveToXml(context, CONST_PhoWidth, "" + dm.widthPixels);
		XmlUtils.saveToXml(context, CONST_PhoHeight, "" + dm.heightPixels);
		mBrand = Build.BRAND;
		mModel = Build.MODEL;
		mPhoWidth = "" + dm.widthPixels;
		mPhoHeight = "" + dm.heightPixels;
	}
}
