/*
 * Posts a TMT record of a chosen table type to the server through a shared instance that is
 * created lazily. postData stores the table type and content in instance fields and then calls
 * loadData. exec sends those fields with the user and time parameters, so it uses whatever the
 * latest postData call stored.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class PutTmtDao extends Yst_BaseDao{
	public static PutTmtDao mPutTmtDao;
	private String tableType;
	private String content;
	
	/**
	 * The first call creates the instance with that caller's context. Later calls return the same
	 * instance and ignore their context.
	 */
	public static PutTmtDao getIntance(Context context) {
		if (mPutTmtDao == null) {
			mPutTmtDao = new PutTmtDao(context);
		}
		return mPutTmtDao;
	}
	
	public PutTmtDao(Context context) {
		super(context, null, null);
	}

	public void postData(TmtType type,String content,IDaoCallback callback) {
		// Any type other than track or map, including null, is sent as "total".
		if( type== TmtType.track) tableType= "track";
		else if( type== TmtType.map) tableType= "map";
		else tableType= "total";	
		
		this.content=content;
		loadData(callback);
	}

	@Override
	public void exec() throws Exception {
		String userName = XmlUtils.getFromXml(context, "xmpp_loginUser", "");
		// With no stored login user, the request is not sent: an error is reported and exec
		// returns.
		if (isEmpty(userName)) {
			error("没注册成功!");
			return;
		}
		
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "putTMT");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		maps.put("tableType", tableType);
		maps.put("content", content);
				
		postData(maps);
	}

	public enum TmtType{
		track,map,total,
	}

}
