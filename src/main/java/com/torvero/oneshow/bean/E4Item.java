/*
 * Display item pairing a drawable resource id with top and bottom text, all set once by the
 * constructor.
 */
package com.torvero.oneshow.bean;

//关于您-四个图标按钮
public class E4Item {
	public int srcRes;
	public String textTop;
	public String textBottom;

	public E4Item(int srcRes, String textTop, String textBottom) {
		super();
		this.srcRes = srcRes;
		this.textTop = textTop;
		this.textBottom = textBottom;
	}

}
