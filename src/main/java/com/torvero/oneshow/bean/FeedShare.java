/*
 * Serializable share payload of a feed id, content text and cover URL, set together by the
 * three-argument constructor.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class FeedShare implements Serializable{

	private static final long serialVersionUID = 1L;
	public String feed_id;
	public String feedContent;
	public String feedCoverUrl;

	public FeedShare() {
		super();
	}

	public FeedShare(String feed_id, String feedContent, String feedCoverUrl) {
		super();
		this.feed_id = feed_id;
		this.feedContent = feedContent;
		this.feedCoverUrl = feedCoverUrl;
	}
	
	
}
