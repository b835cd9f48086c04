// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.bean;

/**
 * One page of a BannerView: an image resource (0 for none) or else an image URL.
 */
public interface Banner {
	String getUrl();

	int getResource();
}
