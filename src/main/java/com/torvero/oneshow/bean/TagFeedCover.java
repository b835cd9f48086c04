/*
 * Serializable pairing of a topic Tag with the FeedCover entries listed under it.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class TagFeedCover implements Serializable{

	private static final long serialVersionUID = 1L;
	public Tag topic;
	public List<FeedCover> feed;

}
