// Stand-in for the UMeng social SDK's shared image (com.umeng.socialize.media.UMImage): no registry serves it.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given by its address. */
public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
