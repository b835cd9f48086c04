// Stand-in for the DL dynamic-load framework's intent (com.ryg.dynamicload.internal.DLIntent):
// no registry serves it.
package com.ryg.dynamicload.internal;

import android.content.Intent;

/** An intent aimed at one activity class of a plug-in package. */
public class DLIntent extends Intent {

	private final String pluginPackage;
	private final String pluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		this.pluginPackage = pluginPackage;
		this.pluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return pluginPackage;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
