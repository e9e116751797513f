/*
 * Lifecycle shared by the services: configure through init before any request, then destroy.
 */
package com.fenverio.ask.sdk;

public interface CloudService {
	/*
	 * 初始化，传入配置项
	 */
	public void init(CloudConfiguration config);
	/*
	 * 销毁
	 */
	public void destroy();
}
