package com.torvero.yst.asyncHttp;

/**
 * 返回处理: loopj android-async-http 的 AsyncHttpResponseHandler, 回调在创建它的线程(Looper)上.
 * SDK 的代码使用 int 型的上传进度 onProgress(int, int), 这里把 loopj 的 long 型进度转给它.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	@Override
	public final void onProgress(long bytesWritten, long totalSize) {
		onProgress((int) bytesWritten, (int) totalSize);
	}

	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress((long) bytesWritten, (long) totalSize);
	}
}
