/*
 * Returns a random 32-character hex user id: the 36-character form of a UUID with its four dashes
 * removed.
 */
package com.fenverio.ask.utils;

import java.util.UUID;

public class UserUtil {

	/*
	 * 未指定用户时使用的随机用户ID
	 */
	public static String getRndUserId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
