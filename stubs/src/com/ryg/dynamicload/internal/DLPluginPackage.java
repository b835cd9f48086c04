// Stand-in for the DL dynamic-load framework's plug-in description (com.ryg.dynamicload.internal.DLPluginPackage):
// no registry serves it.
package com.ryg.dynamicload.internal;

/** A plug-in APK as read from its file. */
public class DLPluginPackage {

	public String packageName;
	/** The plug-in's first declared activity, the one started by default. */
	public String defaultActivity;

	public DLPluginPackage(String packageName, String defaultActivity) {
		this.packageName = packageName;
		this.defaultActivity = defaultActivity;
	}
}
