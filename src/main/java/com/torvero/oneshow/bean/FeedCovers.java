/*
 * Serializable feed cover holding the feed id, an attachment count and a list of images.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class FeedCovers implements Serializable {

	private static final long serialVersionUID = 1L;
	public String feed_id;
	public int attachnum;
	public List<ImageInfo> attach;
}
