/*
 * Serializable pairing of a FeedCover list with one UserInfo, without behavior.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class UserFeedCover implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<FeedCover> feed;
	public UserInfo userInfo;
}
