/*
 * Builds the X-Auth value: the app key plus a SHA-1 hex signature of key, secret, method and URI
 * joined by colons. Changing any one of these inputs changes the signature.
 */
package com.fenverio.ask.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class AuthUtil {

	/*
	 * 生成X-Auth认证信息：appKey与对appKey、appSecret、请求方法及URI的签名
	 */
	public static String generateAuth(String appKey, String appSecret, String method, String uri) {
		String signature = DigestUtils.shaHex(appKey + ":" + appSecret + ":" + method + ":" + uri);
		return "app_key=\"" + appKey + "\",signature=\"" + signature + "\"";
	}
}
