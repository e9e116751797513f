/*
 * Callback pair that receives either the successful response body or a CloudException.
 */
package com.fenverio.ask.sdk;

public interface CloudCallback<T> {
	/*
	 * 询问成功后回调
	 */
	public void success(T body);
	/*
	 * 询问失败回调
	 */
	public void failed(CloudException e);
}
