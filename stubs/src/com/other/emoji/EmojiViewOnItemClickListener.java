// Stand-in for the emoji keyboard's listener (com.other.emoji.EmojiViewOnItemClickListener): no registry serves it.
package com.other.emoji;

import android.view.View;

public interface EmojiViewOnItemClickListener {
	/**
	 * A key of the EmojiView was tapped.
	 *
	 * @param index position of the emoji in the keyboard, EmojiView.INDEX_DELETE for the delete key
	 * @param text the emoji's text to insert (empty for the delete key)
	 * @param resId the key's image: the app's drawable "yst_emoji_del" for the delete key
	 */
	void onItemClick(View v, int index, String text, int resId);
}
