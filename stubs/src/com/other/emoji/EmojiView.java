// Stand-in for the emoji keyboard view (com.other.emoji.EmojiView): no registry serves it.
// A grid of emoji keys (the served emojicon library's "People" set, as Unicode text, which the app's
// EmojiconEditText draws) and a delete key showing the app's drawable "yst_emoji_del". Taps go to the
// EmojiViewOnItemClickListener.
package com.other.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.People;

public class EmojiView extends LinearLayout {

	/** The index reported for the delete key. */
	public static final int INDEX_DELETE = -1;

	private static final int COLUMNS = 7;

	private EmojiViewOnItemClickListener listener;

	public EmojiView(Context context) {
		this(context, null);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(new ArrayAdapter<Emojicon>(context, 0, People.DATA) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView key = convertView instanceof TextView ? (TextView) convertView : newKey(getContext());
				key.setText(getItem(position).getEmoji());
				return key;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					Emojicon emojicon = People.DATA[position];
					listener.onItemClick(view, position, emojicon.getEmoji(), emojicon.getIcon());
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		final int deleteRes = getResources().getIdentifier("yst_emoji_del", "drawable", context.getPackageName());
		ImageView delete = new ImageView(context);
		if (deleteRes != 0) {
			delete.setImageResource(deleteRes);
		}
		int pad = dp(8);
		delete.setPadding(pad, pad, pad, pad);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, INDEX_DELETE, "", deleteRes);
				}
			}
		});
		LayoutParams deleteParams = new LayoutParams(dp(48), dp(40));
		deleteParams.gravity = Gravity.END;
		addView(delete, deleteParams);
	}

	public void setOnItemClickListener(EmojiViewOnItemClickListener listener) {
		this.listener = listener;
	}

	private TextView newKey(Context context) {
		TextView key = new TextView(context);
		key.setGravity(Gravity.CENTER);
		key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		key.setMinHeight(dp(44));
		return key;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
