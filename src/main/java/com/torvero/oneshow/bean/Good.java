/*
 * Serializable product entry whose dspic holds several image paths joined by '|'. getPics splits
 * that string on its first successful use and caches the result in listPics, which toString also
 * prints.
 */
package com.torvero.oneshow.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Good implements Serializable {
	private static final long serialVersionUID = 1L;

	public String dsid;
	public String dsname;
	public String dspic;
	public String dsmos;
	public String dstid;
	public String dsyuantype;
	public String shop_uid;
	public String shop_uname;
	public String shop_avatar_small;
	public String content;
	
	public String dspicadd;
	
	public String dtime;
	
	public int digg_count;
	public int comment_count;
	public int is_digg;
	
	private List<String> listPics;
	
	public List<UserInfo> diggusers;
	/**
	 * 
	 * @return 字符串分离
	 */
	public List<String> getPics(){
		
		// Parses only while listPics is null. Once it is set, later calls return the cache even if
		// dspic changes. A null dspic gives null.
		if(listPics==null&&dspic!=null){
			// split takes a regex, so the bar is escaped. For example "a.jpg||b.jpg" gives a.jpg,
			// an empty piece and b.jpg, and the empty piece is skipped.
			String[] splited = dspic.split("\\|");  
			for(int i=0;i<splited.length;i++){
				String path= splited[i];
				if(!TextUtils.isEmpty(path)){
					// The list is created only for the first non-empty path. If dspic has no such
					// path, getPics returns null and splits again on the next call.
					if(listPics==null){
						listPics= new ArrayList<String>();
					}
					listPics.add(path);
				}
			}
		}
		
		return listPics;
	}
	@Override
	public String toString() {
		// listPics prints as null until getPics has run.
		return "Good [dsid=" + dsid + ", dsname=" + dsname + ", dspic="
				+ dspic + ", dsmos=" + dsmos + ", dstid=" + dstid
				+ ", listPics=" + listPics + "]";
	}
	
	
}
