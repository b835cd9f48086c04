/*
 * Serializable category with an id, name and int type. Its three constructors set nothing, the
 * name, or the name and type, so none of them sets categoryId and it starts null.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class TagCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	public String categoryId;
	public String name;
	public int type;

	public TagCategory(String name) {
		super();
		this.name = name;
	}

	public TagCategory(String name, int type) {
		super();
		this.name = name;
		this.type = type;
	}

	public TagCategory() {
		super();
	}

	/**
	 * Prints all three fields, showing null for any field never set.
	 */
	@Override
	public String toString() {
		return "TagCategory [categoryId=" + categoryId + ", name=" + name
				+ ", type=" + type + "]";
	}

}
