/*
 * One row of a settings-style list. It carries an icon as a resource id or URL, a label, message
 * and trailing text, an arrow flag, and an optional link target and tag object.
 */
package com.torvero.oneshow.bean;

public  class SettingsItem {
	public static final int LINK_TYPE_SHOP = 0;
	public int iconRes;
	public String iconUrl;
	public String labelName;
	public String displayMsg;
	public boolean showArraw;
	/**
	 * -1 is only the field default, since the constructor always overwrites mark with its
	 * argument.
	 */
	public int mark = -1;
	public Object tagObj;
	public String linkId;
	public int linkType;
	public String displayEnd;
	public String tagName;

	/**
	 * Sets only display fields. tagObj and linkId stay null, and linkType stays 0, which equals
	 * LINK_TYPE_SHOP.
	 */
	public SettingsItem(int iconRes, String iconUrl, String labelName, String displayMsg,
						boolean showArraw, String displayEnd, String tagName, int mark) {
		super();
		this.iconRes = iconRes;
		this.labelName = labelName;
		this.iconUrl = iconUrl;
		this.displayMsg = displayMsg;
		this.showArraw = showArraw;
		this.displayEnd = displayEnd;
		this.tagName = tagName;
		this.mark = mark;
	}
}
