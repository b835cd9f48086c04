/*
 * Single-method callback interface whose colse method signals a close.
 */
package com.torvero.oneshow.dao;

public interface OnCloseListener {
	public void colse();
}
