/*
 * Requests marketing data from the server, saves its registration-tips and tips sections to XML
 * preferences, and hands the goods-rule sections to the global and per-item rule DAOs. exec calls
 * checkLogin and then posts the parameter map. analyseData parses the response text and handles
 * each section on its own, so a bad section other than the per-item rule is reported without
 * stopping the rest. Static helpers save, under keys built from the class name, when the tips were
 * last handled, and return how many seconds have passed since then.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.goods.GlobalGoodsRuleDao;
import com.torvero.yst.dao.goods.GoodsRuleDao;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingListDao extends Yst_BaseDao{

	public MarketingListDao(Context context) {
		super(context, null, null);
	}
	
	@Override
	public void exec() throws Exception {
		
		// The login check runs before any parameters are built. actionTime is sent in whole
		// seconds, so 5123 ms becomes "5".
		checkLogin();
		
		Map<String, String> maps = new HashMap<String, String>();

		maps.put("action", "marketingList");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("actionTime", ""+System.currentTimeMillis()/1000);

		postData(maps);
	}
	
	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json=new JSONObject(data);
		// opt returns null for a missing key, and appending "" turns that into the four-character
		// text "null". The checks below need more than 10 characters, so missing, empty or short
		// sections are skipped.
		String registerTips=json.opt("registerTips")+"";
		String tips=json.opt("tips")+"";
		String globalGoodsRule=json.opt("globalGoodsRule")+"";
		String goodsRule=json.opt("goodsRule")+"";
		
		debug(registerTips);
		debug(tips);
		debug(globalGoodsRule);
		debug(goodsRule);
		
		//注册提示
		if(registerTips!=null&&registerTips.length()>10){
			try {
				analyse_reg(registerTips);
			} catch (Exception e) {
				error(e);
			}
		}
		//提示
		if(tips!=null&&tips.length()>10){
			try {
				analyse_tips(tips);
			} catch (Exception e) {
				error(e);
			}
		}
		
		
		//全局商品规则
		if(globalGoodsRule!=null&&globalGoodsRule.length()>10){
			try {
				GlobalGoodsRuleDao.getInstance(context).analyseData(globalGoodsRule);
			} catch (Exception e) {
				error(e);
			}
		}
		
		//单品规则
		if(goodsRule!=null&&goodsRule.length()>10){
			GoodsRuleDao.getInstance(context).analyseData(goodsRule);
		}
	}
	
	private void analyse_radio(String data) throws JSONException {
		JSONObject json=new JSONObject(data);
		String time=json.opt("time")+"";
		String msg=json.opt("msg")+"";
		String img=json.opt("img")+"";
	}
	
	/**
	 * The message comes from the "text" field, not "msg". All four values are saved as strings
	 * under the const_tips_* keys, and a missing field is saved as "null".
	 */
	private void analyse_tips(String data) throws JSONException{
		JSONObject json=new JSONObject(data);
		String time=json.opt("time")+"";
		String msg=json.opt("text")+"";
		String img=json.opt("img")+"";
		String num=json.opt("num")+"";
		
		XmlUtils.saveToXml(context, const_tips_time, time);
		XmlUtils.saveToXml(context, const_tips_msg, msg);
		XmlUtils.saveToXml(context, const_tips_img, img);
		XmlUtils.saveToXml(context, const_tips_num, num);
		
	}

	/**
	 * This has the same layout as analyse_tips but saves under the const_registerTips_* keys, so
	 * the two sections keep separate values.
	 */
	private void analyse_reg(String data) throws JSONException{
		JSONObject json=new JSONObject(data);
		String time=json.opt("time")+"";
		String msg=json.opt("text")+"";
		String img=json.opt("img")+"";
		String num=json.opt("num")+"";
		
		XmlUtils.saveToXml(context, const_registerTips_time, time);
		XmlUtils.saveToXml(context, const_registerTips_msg, msg);
		XmlUtils.saveToXml(context, const_registerTips_img, img);
		XmlUtils.saveToXml(context, const_registerTips_num, num);
		
	}
	
	
	//记录上次更新时间
	
	public static void storeOpTime(Context context){
		storeOpTime_tips(context);
		storeOpTime_reg_tips(context);
	}
	
	
	/**
	 * The key is the class simple name plus a suffix, "MarketingListDao_tips", and it holds
	 * milliseconds as text. getLastRunDiffTime_tips reads the same key.
	 */
	public static void storeOpTime_tips(Context context){
		XmlUtils.saveToXml(context, MarketingListDao.class.getSimpleName()+"_tips", System.currentTimeMillis()+"");
	}
	
	public static void storeOpTime_reg_tips(Context context){
		XmlUtils.saveToXml(context, MarketingListDao.class.getSimpleName()+"_reg_tips", System.currentTimeMillis()+"");
	}
	
	/**
	 * 提示
	 */
	public static long getLastRunDiffTime_tips(Context context){
		// With the default "0", a time that was never saved gives the seconds since the epoch, a
		// very large gap. A stored value that is not numeric makes parseLong throw
		// NumberFormatException.
		String lastTime=XmlUtils.getFromXml(context, MarketingListDao.class.getSimpleName()+"_tips", "0");
		final long iLastTime=Long.parseLong(lastTime);
		// The difference is turned from milliseconds into whole seconds: a stored 1000000 with a
		// current time of 1060500 gives 60.
		return (System.currentTimeMillis()-iLastTime)/1000;
	}
	
	/**
	 * 注册提示
	 */
	public static long getLastRunDiffTime_reg_tips(Context context){
		String lastTime=XmlUtils.getFromXml(context, MarketingListDao.class.getSimpleName()+"_reg_tips", "0");
		final long iLastTime=Long.parseLong(lastTime);
		return (System.currentTimeMillis()-iLastTime)/1000;
	}
	
	public static final String const_tips_time="tips_time";
	public static final String const_tips_msg="tips_msg";
	public static final String const_tips_img="tips_img";
	public static final String const_tips_num="tips_num";
	
	public static final String const_registerTips_time="registerTips_time";
	public static final String const_registerTips_msg="registerTips_msg";
	public static final String const_registerTips_img="registerTips_img";
	public static final String const_registerTips_num="registerTips_num";
}
