/*
 * Serializable pair of two public strings, with no behavior.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class VType implements Serializable{
	private static final long serialVersionUID = 1L;
	public String did;
	public String dname;
}
