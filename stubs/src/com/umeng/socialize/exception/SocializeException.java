// Stand-in for the UMeng social SDK's error type (com.umeng.socialize.exception.SocializeException):
// no registry serves it.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public SocializeException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public SocializeException(String msg) {
		this(-1, msg);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
