/*
 * Thin wrapper over commons-httpclient 3. getHttpClient makes a client with connect and read
 * timeouts, and callers keep that client and pass it to every doPost. doPost sends one POST and
 * returns a map of "status" and "responseBody", or null when an IOException occurs.
 */
package com.fenverio.ask.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpClientUtil {

	public static HttpClient getHttpClient(int connectionTimeout, int readTimeout) {
		HttpClient httpClient = new HttpClient();
		// Both values are in milliseconds and apply to every connection this client opens.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(readTimeout);
		return httpClient;
	}

	/*
	 * 发起post请求：body为请求体，params为表单参数，值为null的header不发送。
	 * 返回"status"（HTTP code）与"responseBody"，请求失败返回null
	 */
	public static Map<String,Object> doPost(HttpClient httpClient, String url, byte[] body, Map<String,String> params, Map<String,String> headers) {
		PostMethod post = new PostMethod(url);
		// Form parameters are encoded as UTF-8, so Chinese questions are sent intact.
		post.getParams().setContentCharset("UTF-8");
		try {
			// headers must not be null, because it is iterated without a check; params and body
			// may be null.
			for(Map.Entry<String,String> header : headers.entrySet()){
				if(header.getValue()!=null)post.setRequestHeader(header.getKey(), header.getValue());
			}
			if(params!=null){
				for(Map.Entry<String,String> param : params.entrySet()){
					post.addParameter(param.getKey(), param.getValue());
				}
			}
			if(body!=null)post.setRequestEntity(new ByteArrayRequestEntity(body));
			Map<String,Object> result = new HashMap<String,Object>();
			// executeMethod returns the HTTP status code, which is stored boxed as an Integer.
			result.put("status", httpClient.executeMethod(post));
			result.put("responseBody", post.getResponseBody());
			return result;
		} catch (IOException e) {
			// Only IOException is caught here; runtime exceptions still reach the caller, although
			// the finally block still releases the connection.
			e.printStackTrace();
			return null;
		} finally {
			// Runs after getResponseBody has copied the body into an array, so the returned map
			// stays usable.
			post.releaseConnection();
		}
	}
}
