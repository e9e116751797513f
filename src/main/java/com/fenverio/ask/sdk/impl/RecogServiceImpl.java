/*
 * Sends audio to the speech recognition endpoint by HTTP POST and wraps the reply in a
 * RecogResponse. init sets every setting to a built-in default, replaces each one with the
 * configuration value when that value is non-blank or positive, builds the HttpClient from the two
 * timeouts and marks the service ready; recog refuses to run before that. Each recog call signs
 * the method and URI with the request's key and secret into X-Auth, then posts the question bytes
 * with the audio headers.
 */
package com.fenverio.ask.sdk.impl;

import com.fenverio.ask.sdk.CloudConfiguration;
import com.fenverio.ask.sdk.CloudNotInitializedException;
import com.fenverio.ask.sdk.RecogRequest;
import com.fenverio.ask.sdk.RecogResponse;
import com.fenverio.ask.sdk.RecogService;
import com.fenverio.ask.utils.AuthUtil;
import com.fenverio.ask.utils.HttpClientUtil;
import com.fenverio.ask.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.lang.StringUtils;

public class RecogServiceImpl implements RecogService{
	
	private String recogUrl;
	private String recogUri;
	private String contentTypeHeader;
	private String xAUEHeader;
	private String xTXEHeader;
	private String xAUFHeader;
	private int connectionTimeout;
	private int readTimeout;
	private HttpClient httpClient;
	/**
	 * Set only by init; recog checks it first.
	 */
	private Boolean isInited= false;
	
	/*
	 * 初始化服务配置，服务请求前须在init()中先进行初始化。
	 * recogUrl：ASR服务地址
	 * recogUri：ASR服务URI，用于生成认证信息
	 * connectionTimeout：链接超时时间
	 * readTimeout：读超时时间
	 * xAUEHeader：asr语音编解码格式 举例:'speex'
	 * xTXEHeader：asr语音内容编码 举例:"UTF-8"
	 * xAUFHeader：asr语音压缩格式、采样率 举例:'audio/L16;rate=16000'
	 * contentTypeHeader：传输内容类型 举例：'audio/speex'
	 */
	public void init(CloudConfiguration config) {
		isInited =true;
		// Defaults are reapplied on every init, so a second init with a null config drops earlier
		// overrides.
		recogUrl = "http://speech-cloud.example/recog.do";
		recogUri = "/recog.do";
		connectionTimeout = 3000;
		readTimeout = 10000;
		contentTypeHeader = "audio/speex";
		xAUEHeader = "speex";
		xAUFHeader = "audio/L16;rate=16000";
		xTXEHeader = "UTF-8";
		
		if(config!=null){
		if(StringUtils.isNotBlank(config.getUrl()))recogUrl = config.getUrl();
		if(StringUtils.isNotBlank(config.getUri()))recogUri = config.getUri();
		// Zero or negative timeouts keep the defaults; for example, 0 leaves 3000.
		if(config.getConnectionTimeout()>0)connectionTimeout = config.getConnectionTimeout();
		if(config.getReadTimeout()>0)readTimeout = config.getReadTimeout();
		if(StringUtils.isNotBlank(config.getxAUEHeader()))xAUEHeader = config.getxAUEHeader();
		if(StringUtils.isNotBlank(config.getxTXEHeader()))xTXEHeader = config.getxTXEHeader();
		if(StringUtils.isNotBlank(config.getxAUFHeader()))xAUFHeader = config.getxAUFHeader();
		if(StringUtils.isNotBlank(config.getContentTypeHeader()))contentTypeHeader = config.getContentTypeHeader();
		}
		// Built after the overrides so that the client uses the final timeouts.
		httpClient = HttpClientUtil.getHttpClient(connectionTimeout, readTimeout);
	}
	
	/*
	 * HTTP服务调用，输入appKey，appSecret，speex，构建http请求常用参数，发起post请求，构造Response结果
	 */
	public RecogResponse recog(RecogRequest req) throws CloudNotInitializedException{
		if(!isInited){
			throw new CloudNotInitializedException();
		}
		RecogResponse r = null;

		String userId = req.getUserId();
		String appKey = req.getAppKey();
		String appSecret = req.getAppSecret();
		if(StringUtils.isBlank(userId))userId = UserUtil.getRndUserId();
		
		byte[] question = req.getQuestion();

		// Signs recogUri rather than recogUrl, so the path and the endpoint are configured
		// separately.
		String xauth = AuthUtil.generateAuth(appKey, appSecret,"POST", recogUri);

		Map<String,String> header = new HashMap<String,String>();
		header.put("X-Auth",xauth);
		header.put("Content-Type",contentTypeHeader);
		header.put("X-AUE",xAUEHeader);
		header.put("X-TXE",xTXEHeader);
		header.put("X-AUF",xAUFHeader);
		
		Map<String,Object> result = HttpClientUtil.doPost(httpClient,recogUrl, question,null,header);
		// A null result from doPost is reported as status 404 with an empty body, which
		// RecogResponse turns into the server error message.
		if(result!=null){
			// The status is parsed from its string form, and responseBody must be a byte array.
			r = new RecogResponse(Integer.parseInt(result.get("status").toString()), (byte[])result.get("responseBody"));
		}else{
			r =new RecogResponse(404, new byte[0]);
		}
		return r;
	}
	
	public void destroy() {
	}

}
