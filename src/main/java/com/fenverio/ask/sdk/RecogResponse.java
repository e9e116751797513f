/*
 * Turns the recognition service's HTTP status and raw body into a status and text content: 200
 * keeps the UTF-8 body, 401 pulls out one character after the auth marker, and any other status
 * becomes a fixed error message.
 */
package com.fenverio.ask.sdk;

import java.io.UnsupportedEncodingException;

public class RecogResponse implements ResponseRender{

	private int status;
	private byte[] body;
	private String content;
	
	
	public RecogResponse(int status,byte[] body) {
		 render(status, body);
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getContent(){
		return this.content;
	}
	
	/*
	 * 构造结果
	 */
	public void render(int status, byte[] body){
		this.status = status;
		String bodyStr = null;
			try {
				bodyStr = new String(body,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		if(status == 200){
			this.content = bodyStr;
		}else if(status == 401){
			// Example: body "auth result: 5" gives at 0, and the substring from 13 to 14 is "5",
			// so content becomes "auth result:5".
			int at = bodyStr.indexOf("auth result:");
			// A body without the marker, or that ends before its character, is no auth result.
			this.content= at >= 0 && bodyStr.length() > at+13 ? "auth result:"+bodyStr.substring(at+13,at+14) : "server error";
		}else{
			this.content="server error";
		}
	}
	
	@Override
	public String toString(){
		return super.toString();
	}
}
