/*
 * Holds the synthesis service's HTTP result: on 200 the raw body bytes are kept and content stays
 * null; on 401 content gets the one character after the auth marker; any other status leaves body
 * null and sets a fixed error message.
 */
package com.fenverio.ask.sdk;

import java.io.UnsupportedEncodingException;

public class SynthResponse implements ResponseRender{

	private int status;//HTTP code
	private byte[] body;//content
	private String content;//message
	
	
	public SynthResponse(int status,byte[] body) {
		render(status, body);
	}
	
	public int getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public byte[] getBody() {
		return body;
	}

	/*
	 * 构造结果
	 */
	public void render(int status, byte[] body){
		this.status = status;
		// Only a 200 sets body, so for other statuses getBody returns null.
		if(status == 200){
			this.body = body;
		}else if(status == 401){
			String bodyStr = null;
			try {
				bodyStr = new String(body,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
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
