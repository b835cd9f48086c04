// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.net;

/**
 * The envelope of one answer: success, the message meant for the user (desc), and an error text
 * and code for the log.
 */
public class NetMessage {
	public boolean success;
	public String desc;
	public String error;
	public String error_code;
}
