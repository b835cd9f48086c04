package com.torvero.yst.xmpp;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and recognises chat bodies that carry a JSON payload. Each getter returns "" when the
 * body is of another kind.
 */
public class ChatProtocol
{
    public static final String CHAT_PRO_IMAGE="{\"image\":{\"fileName\":\"%s\"}}";
    
    public static final String CHAT_PRO_AUDIO="{\"audio\":{\"fileName\":\"%s\",\"times\": %s}}"; //语音时长
    public static final String CHAT_PRO_VIDEO="{\"video\":{\"fileName\":\"%s\",\"imgFile\":\"%s\",\"times\": %s}}";//视频时长，缩略图
    public static final String CHAT_PRO_LOCAL="{\"type\":\"location\",\"data\":\"lat:%s,lng:%s\"}";
    public static final String CHAT_PRO_POSITION="{lat:%s,lng:%s}";
    public static final String CHAT_PRO_POSITION_B = "{lat";
    public static final String CHAT_PRO_SERVICE_SEARCH= "[查询]";
  
    public static final String CHAT_PRO_ONLINE = "[在线]";
    public static final String CHAT_PRO_OFFLINE = "[离线]";
    public static final String ONLINE_SERVER_USER = "online_server_user";
        
    public static final String CHAT_getLocal = "getLocation";   
    public static final String CHAT_getPositionTrack = "getPositionTrack";
    public static final String CHAT_GET_TRACK = "getTrack";
    public static final String CHAT_getAppTotal = "getAppTotal";
    
    public static boolean isChatPro(String message)
    {
        if(message==null)
        {
            return false;
        }
        // Surrounding whitespace is ignored here. Null is never a protocol body.
        return message.trim().startsWith("{")&&message.trim().endsWith("}");
    }
    
    //是否是显示图片
    public static boolean isImgFile(String message)
    {
        if(!isChatPro(message))
        {
            return false;
        }
        // Matches the quoted key anywhere in the text, including inside a nested value.
        if(message.indexOf("\"image\"")==-1)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 得到图片名
     * @param bodyString
     * @return
     */
    public static String getImgFile(String bodyString)
    {
        if (!isImgFile(bodyString))
        {
            return "";
        }
        // A malformed payload gives "" from getJsonValue, not an exception.
        String innerJson = getJsonValue(bodyString,"image");
        try {
            return getJsonValue(innerJson,"fileName");
        } catch (Exception e) {
            error(e);
        }
        return "";
    }
    
    //是否是显示语音
    public static boolean isAudioFile(String message)
    {
        if(!isChatPro(message))
        {
            return false;
        }
        if(message.indexOf("\"audio\"")==-1)
        {
            return false;
        }
        return true;
    }
    
    
    
    /**
     * 得到音频文件名
     * @param bodyString
     * @return
     */
    public static String getAudioFile(String bodyString)
    {
        if (!isAudioFile(bodyString))
        {
            return "";
        }
        String innerJson = getJsonValue(bodyString,"audio");
        try {
            return getJsonValue(innerJson,"fileName");
        } catch (Exception e) {
            error(e);
        }
        return "";
    }
    
    /**
     * 得到音频文件长度
     * @param bodyString
     * @return
     */
    public static String getAudioTimes(String bodyString)
    {
        // A body that is not audio gives "", not "0".
        if (!isAudioFile(bodyString))
        {
            return "";
        }
        String innerJson = getJsonValue(bodyString,"audio");
        try {
            return getJsonValue(innerJson,"times");
        } catch (Exception e) {
            error(e);
        }
        return "0";
    }
    
    
    
    //是否是显示视频
    public static boolean isVideoFile(String message)
    {
        if(!isChatPro(message))
        {
            return false;
        }
        if(message.indexOf("\"video\"")==-1)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 得到视频文件名
     * @param bodyString
     * @return
     */
    public static String getVideoFile(String bodyString)
    {
        if (!isVideoFile(bodyString))
        {
            return "";
        }
        String innerJson = getJsonValue(bodyString,"video");
        try {
            return getJsonValue(innerJson,"fileName");
        } catch (Exception e) {
            error(e);
        }
        return "";
    }

    /**
     * 得到视频文件长度
     * @param bodyString
     * @return
     */
    public static String getVideoTimes(String bodyString)
    {
        if (!isVideoFile(bodyString))
        {
            return "";
        }
        String innerJson = getJsonValue(bodyString,"video");
        try {
            return getJsonValue(innerJson,"times");
        } catch (Exception e) {
            error(e);
        }
        return "0";
    }
    
    public static boolean isMapPos(String message)
    {
        if(!isChatPro(message))
        {
            return false;
        }
        // Unlike isChatPro, this checks the untrimmed text, so leading whitespace rejects the
        // body. The keys are unquoted, which org.json accepts: "{lat:31.2,lng:121.5}" gives lat
        // "31.2".
        return message.startsWith(CHAT_PRO_POSITION_B);
    }
    
    public static String getPosLat(String body)
    {
        if (!isMapPos(body))
        {
            return "";
        }
        //{lat:%s,lng:%s}";
        try
        {
            return getJsonValue(body,"lat");
        } catch (Exception e)
        {
            error(e);
        }
        return "";
    }
    
    public static String getPosLng(String body)
    {
        if (!isMapPos(body))
        {
            return "";
        }
        //{lat:%s,lng:%s}";
        try
        {
            return getJsonValue(body,"lng");
        } catch (Exception e)
        {
            error(e);
        }
        return "";
    }
    
    public static boolean isGetTrack(String body)
    {
        if (!isChatPro(body))
        {
            return false;
        }
        // Any match counts. A protocol body starts with "{" after optional whitespace, so the
        // keyword can never sit at index 0. It also matches inside values.
        if(body.indexOf(CHAT_GET_TRACK)>0)
        {
            return true;
        }
        return false;
    }
    
    public static boolean isGetLocal(String body)
    {
        if (!isChatPro(body))
        {
            return false;
        }
        if(body.indexOf(CHAT_getLocal)>0)
        {
            return true;
        }
        return false;
    }
    
    
    public static boolean isGetPositionTrack(String body)
    {
        if (!isChatPro(body))
        {
            return false;
        }
        if(body.indexOf(CHAT_getPositionTrack)>0)
        {
            return true;
        }
        return false;
    }
    
    
    public static boolean isGetAppTotal(String body)
    {
        if (!isChatPro(body))
        {
            return false;
        }
        if(body.indexOf(CHAT_getAppTotal)>0)
        {
            return true;
        }
        return false;
    }
    
    // 协议类消息（如 {"type": stop}）不用显示
    public static boolean isHideProtocol(String body){
        if(body==null)
        {
            return true;
        }
        // A getLocation request is not listed, so it is hidden only when it starts with {"type".
        if(isGetTrack(body) || isGetPositionTrack(body) || isGetAppTotal(body)){
        	return true;
        }
        if (isTypeProtocol(body))  return true;
    	return false;
    }
    // 是否以 {"type" 开始的
    public static boolean isTypeProtocol(String body)
    {
        // Null counts as a type protocol, so isHideProtocol hides it.
        if(body==null)
        {
            return true;
        }
        // There is no trimming, and the key must be the first field with no space after the brace.
        return  body.startsWith("{\"type\"");
     
    }
    
    public static String getJsonValue(String message,String valName)
    {
        try {
            // A parse failure gives "", the same as a missing key.
            JSONObject json = new JSONObject(message);
            return getJsonValue(json,valName);
        } catch (JSONException e) {
            error(e);
        }
        return "";
    }
    
    public static String getJsonValue(JSONObject json, String valName)
    {
    	// optString gives "" for a missing key. Then an all-upper-case key is tried:
    	// {"FILENAME":"a.jpg"} with "fileName" gives "a.jpg". Otherwise the name is logged when it
    	// appears in the text in another case or inside a value. A literal "null" always becomes
    	// "".
    	String value = json.optString(valName);
        if (value == null || value.length()==0)
        {
        	if(json.has(valName.toUpperCase())){//兼容大写的键
        		value = json.optString(valName.toUpperCase());
        	}else if(json.toString().toUpperCase().indexOf(valName.toUpperCase())>-1){
                error(json.toString()+" >>>getJsonValue/设计错误,没找到:"+valName);
            }
        	//json.optString("null") 返回的就是 "null" 这样的，故此添加判断 
        	if ("null".equals(value)) {
        		value = "";
        	}
        }else if ("null".equals(value)) {
        	value = "";
        }
        return value;
    }
    
    
    /**
     * These helpers log only when Const.debug_xmpp is set.
     */
    protected static void debug(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.debug(string);
        }
    }
    
    protected static void info(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.info(string);
        }
    }
    
    protected static void error(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.error(string);
        }
        
    }
    
    protected static void error(Exception e)
    {
        if(Const.debug_xmpp)
        {
            Lg.error(e);
        }
    }
}
