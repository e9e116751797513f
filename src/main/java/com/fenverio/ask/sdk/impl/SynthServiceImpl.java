/*
 * Posts text to the speech synthesis endpoint and wraps the reply in a SynthResponse. init resets
 * each setting to a built-in default, replaces it with any non-blank or positive configuration
 * value, builds the HttpClient from the final timeouts and marks the service ready; synth throws
 * CloudNotInitializedException until then. Each synth call signs POST and synthUri with the
 * request's key and secret, encodes the question as UTF-8 and posts it with the audio headers plus
 * X-AUT.
 */
package com.fenverio.ask.sdk.impl;

import com.fenverio.ask.sdk.CloudConfiguration;
import com.fenverio.ask.sdk.CloudNotInitializedException;
import com.fenverio.ask.sdk.SynthRequest;
import com.fenverio.ask.sdk.SynthResponse;
import com.fenverio.ask.sdk.SynthService;
import com.fenverio.ask.utils.AuthUtil;
import com.fenverio.ask.utils.HttpClientUtil;
import com.fenverio.ask.utils.UserUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.lang.StringUtils;

public class SynthServiceImpl implements SynthService{

	private String synthUrl;
	private String synthUri;
	private String contentTypeHeader;
	private String xAUEHeader;
	private String xTXEHeader;
	private String xAUFHeader;
	/**
	 * Unlike the other settings, init gives it no default, so it keeps its earlier value, or null,
	 * unless the configuration supplies a non-blank one.
	 */
	private String xAUTHeader;
	private int connectionTimeout;
	private int readTimeout;
	private HttpClient httpClient;
	/**
	 * Becomes true in init and is never reset; destroy leaves it unchanged.
	 */
	private Boolean isInited= false;
	

	/*
	 * 初始化服务配置，服务请求前须在init()中先进行初始化。
	 * synthUrl：TTS服务地址
	 * synthUri：TTS服务URI，用于生成认证信息
	 * connectionTimeout：链接超时时间
	 * readTimeout：读超时时间
	 * xAUEHeader：tts语音编解码格式 举例:'speex'
	 * xTXEHeader：tts语音内容编码 举例:"UTF-8"
	 * xAUFHeader：tts语音压缩格式、采样率 举例:'audio/L16;rate=16000'
	 * contentTypeHeader：传输内容类型 举例：'text/plain'
	 * xAUTHeader：发音人
	 */
	public void init(CloudConfiguration config) {
		isInited =true;
		synthUrl = "http://speech-cloud.example/synth.do";
		synthUri = "/synth.do";
		connectionTimeout = 3000;
		readTimeout = 10000;
		contentTypeHeader = "text/plain";
		xAUEHeader = "speex";
		xAUFHeader = "audio/L16;rate=16000";
		xTXEHeader = "UTF-8";
		
		if(config!=null){
			if(StringUtils.isNotBlank(config.getUrl()))synthUrl = config.getUrl();
			if(StringUtils.isNotBlank(config.getUri()))synthUri = config.getUri();
			// Only positive timeouts override the defaults; 0 keeps the connection default of
			// 3000.
			if(config.getConnectionTimeout()>0)connectionTimeout = config.getConnectionTimeout();
			if(config.getReadTimeout()>0)readTimeout = config.getReadTimeout();
			if(StringUtils.isNotBlank(config.getxAUEHeader()))xAUEHeader = config.getxAUEHeader();
			if(StringUtils.isNotBlank(config.getxTXEHeader()))xTXEHeader = config.getxTXEHeader();
			if(StringUtils.isNotBlank(config.getxAUFHeader()))xAUFHeader = config.getxAUFHeader();
			if(StringUtils.isNotBlank(config.getContentTypeHeader()))contentTypeHeader = config.getContentTypeHeader();
			if(StringUtils.isNotBlank(config.getxAUTHeader()))xAUTHeader = config.getxAUTHeader();
			}
		// Created last so the overridden timeouts take effect; each init replaces the client.
		httpClient = HttpClientUtil.getHttpClient(connectionTimeout, readTimeout);
	}

	
	/*
	 * HTTP服务调用，输入appKey，appSecret，text，构建http请求常用参数，发起post请求，构造Response结果
	 */
	public SynthResponse synth(SynthRequest req) throws CloudNotInitializedException {
		if(!isInited){
			throw new CloudNotInitializedException();
		}
		SynthResponse r = null;

		String userId = req.getUserId();
		String appKey = req.getAppKey();
		String appSecret = req.getAppSecret();
		if(StringUtils.isBlank(userId))userId = UserUtil.getRndUserId();
		
		String question = req.getQuestion();

		// The signature uses synthUri, the path, while the post goes to synthUrl.
		String xauth = AuthUtil.generateAuth(appKey, appSecret,"POST", synthUri);

		Map<String,String> header = new HashMap<String,String>();
		header.put("X-Auth",xauth);
		header.put("Content-Type",contentTypeHeader);
		header.put("X-AUE",xAUEHeader);
		header.put("X-TXE",xTXEHeader);
		header.put("X-AUF",xAUFHeader);
		header.put("X-AUT",xAUTHeader);
		
		Map<String,Object> result = null;
		try {
			// The text is sent as UTF-8 bytes; if encoding fails, result stays null and the 404
			// fallback applies.
			result = HttpClientUtil.doPost(httpClient,synthUrl, question.getBytes("utf-8"),null,header);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(result!=null){
			r = new SynthResponse(Integer.parseInt(result.get("status").toString()), (byte[])result.get("responseBody"));
		}else{
			// No result maps to status 404 and an empty body, which SynthResponse turns into the
			// server error message with a null body.
			r =new SynthResponse(404, new byte[0]);
		}
		return r;
	}

	public void destroy() {
	}
}
