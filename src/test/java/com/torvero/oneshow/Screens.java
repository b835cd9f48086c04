package com.torvero.oneshow;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/** Test and start helper: prints what an activity's screen shows (visible texts, hints and view types). */
public class Screens {

	public static String dump(Activity activity) {
		ShadowLooper.idleMainLooper();
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		dump(activity.getWindow().getDecorView(), 0, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = "";
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			text = tv.getText().toString();
			if (text.isEmpty() && v instanceof EditText && tv.getHint() != null) {
				text = "hint: " + tv.getHint();
			}
		}
		if (v instanceof android.support.v4.view.ViewPager && ((android.support.v4.view.ViewPager) v).getAdapter() != null) {
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
			text = "page " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount();
		}
		if (!id.isEmpty() || !text.isEmpty()) {
			sb.append("  ".repeat(Math.min(depth, 12))).append(v.getClass().getSimpleName());
			if (!id.isEmpty()) sb.append(" #").append(id);
			if (!text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, sb);
			}
		}
	}

	/** Finds the first view of the given type. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T f = find(g.getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Finds a visible view whose text is the given one. */
	public static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The tab page that TabMainActivity shows now; the pages shown before stay added, hidden. */
	public static Fragment shownTab(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) return f;
		}
		return null;
	}
}
