// Stand-in for com.dd.CircularProgressButton in the form this app uses: the served 1.1.3 has no
// OnSuccessListener / setOnSuccessProgressListener, so the class is written here from its callers.
// Progress 0 = idle, 1..99 = working (disabled), 100 = done (calls the success listener), -1 = error.
package com.dd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

	public interface OnSuccessListener {
		void onSuccess();
	}

	private CharSequence idleText;
	private boolean indeterminateProgressMode;
	private int progress;
	private OnSuccessListener onSuccessListener;

	public CircularProgressButton(Context context) {
		this(context, null);
	}

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		idleText = getText();
	}

	public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
		this.indeterminateProgressMode = indeterminateProgressMode;
	}

	public boolean isIndeterminateProgressMode() {
		return indeterminateProgressMode;
	}

	public void setOnSuccessProgressListener(OnSuccessListener listener) {
		onSuccessListener = listener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progress > 0 && progress < 100) {
			setEnabled(false);
			setText(indeterminateProgressMode ? "…" : progress + "%");
			return;
		}
		setEnabled(true);
		setText(progress == -1 ? "失败，请重试" : idleText);
		if (progress == 100 && onSuccessListener != null) {
			onSuccessListener.onSuccess();
		}
	}
}
