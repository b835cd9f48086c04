/*
 * Plain data holder of an id and string links, not Serializable.
 */
package com.torvero.oneshow.bean;

/**
 * 视频资源
 */
public class VideoRes {
	public int id;
	public String title;
	public String gif;
	public String mp3;
	public String mp4;
	public String zip;
	public String cover;
	public String name;

	@Override
	public String toString() {
		// Omits mp3, zip and name from the text.
		return "VideoRes [id=" + id + ", title=" + title + ", gif=" + gif + ", mp4=" + mp4 + ", cover=" + cover + "]";
	}
}
