// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

/**
 * Colour helpers for text shown through Html.fromHtml.
 */
public class ColorUtils {

	/** The text wrapped in a font tag of the given colour, e.g. "#E62D30". */
	public static String addHtmlTag(String text, String color) {
		return "<font color='" + color + "'>" + text + "</font>";
	}
}
