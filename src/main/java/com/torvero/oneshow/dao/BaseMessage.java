/*
 * Plain holder for a response's success flag, error code and error description.
 */
package com.torvero.oneshow.dao;

public class BaseMessage {

	public int succeed;
	public int error_code;
	public String error_desc;

}
