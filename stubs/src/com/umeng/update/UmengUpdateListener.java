// Stand-in for the UMeng update SDK's listener (com.umeng.update.UmengUpdateListener): no registry serves it.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: UmengUpdateAgent.STATUS_YES / STATUS_NO. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
