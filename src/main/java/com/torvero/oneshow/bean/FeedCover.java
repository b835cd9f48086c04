/*
 * Serializable cover of one feed, holding the feed id, an attachment count and a single image.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class FeedCover implements Serializable{

	private static final long serialVersionUID = 1L;
	public String feed_id;
	public int attachmun;
	public ImageInfo attach;
}
