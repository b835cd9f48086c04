/*
 * Holds the server addresses used by the DAO layer: one mobile API script serves as both the
 * default post address and the image post address, plus a Works base address with one address per
 * Works action.
 */
package com.torvero.yst.dao;

public class UrlConst {
	/**
	 * Yst_BaseDao.postData posts here when it is given no url.
	 */
	public static final String BASE_URL = "http://api.sample-sdk.example/mobileapi.php";
	public static final String POST_IMG = "http://api.sample-sdk.example/mobileapi.php";

	public static final String BASE_WORKS_URL = "http://t.sample-sdk.example/yst2/index.php/Works";
	
	public static final String GET_WORKS_LIST = "http://t.sample-sdk.example/yst2/index.php/Works/get_works_list";

	public static final String GET_NEW_MSG = "http://t.sample-sdk.example/yst2/index.php/Works/get_new_message";

	public static final String ADD_WORKS = "http://t.sample-sdk.example/yst2/index.php/Works/add_works";

	public static final String ADD_REPLY = "http://t.sample-sdk.example/yst2/index.php/Works/add_reply";
}
