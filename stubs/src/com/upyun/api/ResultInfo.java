// Stand-in for the UpYun form-upload client's result (com.upyun.api.ResultInfo): no registry serves it.
package com.upyun.api;

/** Where an uploaded file ended up. */
public class ResultInfo {

	/** Path of the file on the file server, e.g. "/video/1432.mp4" (the app prefixes its CDN host). */
	public String url;
	/** Full address of the file, e.g. "http://files.host/video/1432.mp4". */
	public String urlFull;

	public ResultInfo(String url, String urlFull) {
		this.url = url;
		this.urlFull = urlFull;
	}

	/** The address the app stores and later shows (avatar, shop and V photos): the full one. */
	@Override
	public String toString() {
		return urlFull;
	}
}
