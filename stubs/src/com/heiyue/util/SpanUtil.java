// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the marks in a feed or comment text clickable. Each mark runs up to the next blank:
 * "@name" a user, "#name" a talk tag, "&name" a brand tag, and web addresses (http://, https://,
 * www.). The click hands over the text without its mark sign and one of the TEXT_STYLE values.
 */
public class SpanUtil {

	public static final int TEXT_STYLE_USER = 10001;
	public static final int TEXT_STYLE_TALK = 10002;
	public static final int TEXT_STYLE_URL = 10003;
	public static final int TEXT_STYLE_BRAND = 10004;

	public interface OnClickForLink {
		void onClick(String showText, int TEXT_STYLE);
	}

	private static final Pattern LINK = Pattern.compile("(https?://|www\\.)\\S+|[@#&][^\\s@#&]+");

	public static CharSequence convertNewLink(String content, final OnClickForLink listener) {
		if (content == null) {
			return "";
		}
		SpannableString span = new SpannableString(content);
		Matcher m = LINK.matcher(content);
		while (m.find()) {
			String found = m.group();
			final int style;
			final String showText;
			switch (found.charAt(0)) {
			case '@':
				style = TEXT_STYLE_USER;
				showText = found.substring(1);
				break;
			case '#':
				style = TEXT_STYLE_TALK;
				showText = found.substring(1);
				break;
			case '&':
				style = TEXT_STYLE_BRAND;
				showText = found.substring(1);
				break;
			default:
				style = TEXT_STYLE_URL;
				showText = found.startsWith("www.") ? "http://" + found : found;
				break;
			}
			span.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onClick(showText, style);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
