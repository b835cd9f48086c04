package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客服资料(名片): 按openfireId从服务器取, 存到本地UserInfo表
 */
public class UserInfoDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "UserInfo";
	public static final String FIELDS = "myUID,openfireId,name,userPhoto,tell,position,qq,email,otherText,modifyDate";

	/** 要取资料的客服 */
	public String openfireId;

	public UserInfoDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		if (isEmpty(openfireId)) {
			throw new Exception("openfireId is null");
		}
		initDb();
		Map<String, String> maps = guestParams();
		maps.put("action", "getUserInfo");
		maps.put("openfireId", openfireId);
		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// 按请求的openfireId存, 界面按它查
		String ofId = openfireId;
		String myUID = getUserNo();
		execSQL("Delete from " + TABLE_NAME + " Where myUID=? and openfireId=?", new Object[] { myUID, ofId });
		insert(new Object[] { myUID, ofId, getJsonValue(json, "name"), getJsonValue(json, "userPhoto"),
				getJsonValue(json, "tell"), getJsonValue(json, "position"), getJsonValue(json, "qq"),
				getJsonValue(json, "email"), getJsonValue(json, "otherText"), DateUtils.formatDateTime(new Date()) });
	}

	@Override
	public ArrayList<HashMap<String, String>> findListSqlWhere(String sqlWhere) {
		initDb();
		return super.findListSqlWhere(sqlWhere);
	}

	/**
	 * 新消息的客服加入客服列表(ServiceUsers表), 资料取自本地UserInfo表; 已在列表中则更新资料
	 */
	public void insertToList(String ofId) {
		initDb();
		String myUID = getUserNo();
		ArrayList<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME
				+ " Where myUID=? and openfireId=? order by _id desc", new String[] { myUID, ofId });
		if (list.size() == 0) {
			error("没有此客服的资料:" + ofId);
			return;
		}
		HashMap<String, String> map = list.get(0);
		String name = db.getFieldValue(map, "name");
		String userPhoto = db.getFieldValue(map, "userPhoto");
		String tell = db.getFieldValue(map, "tell");
		String position = db.getFieldValue(map, "position");

		ServiceUsersDao dao = new ServiceUsersDao(context);
		if (!dao.exists(ofId)) {
			dao.insertFieldValue("myUID,opID,openfireId,name,userPhoto,tell,position,online,modifyDate", new Object[] {
					myUID, ofId, ofId, name, userPhoto, tell, position, 1, DateUtils.formatDateTime(new Date()) });
		} else {
			try {
				dao.execSQL("Update " + ServiceUsersDao.TABLE_NAME
						+ " set name=?,userPhoto=?,tell=?,position=? Where myUID=? and openfireId=?", new Object[] {
						name, userPhoto, tell, position, myUID, ofId });
			} catch (Exception e) {
				error(e);
			}
		}
	}
}
