/*
 * Callback interface through which a chosen location is passed to the listener.
 */
package com.torvero.oneshow.dao;

import com.torvero.oneshow.bean.Localtion;

public interface OnCityChoosListener {
	public void chooseCity(Localtion localtion);
}
