// Stand-in for the UMeng update SDK's answer (com.umeng.update.UpdateResponse): no registry serves it.
package com.umeng.update;

public class UpdateResponse {

	/** Whether a newer version than the installed one exists. */
	public boolean hasUpdate;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
