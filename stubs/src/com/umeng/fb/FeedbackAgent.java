// Stand-in for the UMeng feedback SDK (com.umeng.fb.FeedbackAgent): no registry serves it.
// The feedback conversation lives on UMeng's service, which is not reachable here, so opening it
// tells the user the service is unavailable.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "意见反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
