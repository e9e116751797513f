/*
 * Sends questions over HTTP. init first loads default settings, overrides them with any usable
 * values from the config, and builds the one HttpClient that later calls share. ask refuses to run
 * before init. It fills in a user id when none is given, signs the request for POST on askUri, and
 * posts the question and user id as form fields. It then wraps the status and body in an
 * AskResponse. An I/O failure comes back as a 404 with an empty body rather than as an exception.
 */
package com.fenverio.ask.sdk.impl;

import com.fenverio.ask.sdk.AskRequest;
import com.fenverio.ask.sdk.AskResponse;
import com.fenverio.ask.sdk.AskService;
import com.fenverio.ask.sdk.CloudConfiguration;
import com.fenverio.ask.sdk.CloudNotInitializedException;
import com.fenverio.ask.utils.AuthUtil;
import com.fenverio.ask.utils.HttpClientUtil;
import com.fenverio.ask.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.lang.StringUtils;

public class AskServiceImpl implements AskService{

	private String askUrl;
	private String askUri;
	private int connectionTimeout;
	private int readTimeout;
	private HttpClient httpClient;
	/**
	 * Set only by init; until then ask throws CloudNotInitializedException.
	 */
	private Boolean isInited= false;

	/*
	 * 初始化服务配置，服务请求前须在init()中先进行初始化。
	 * askUrl：问答服务地址
	 * askUri：问答服务URI，用于生成认证信息
	 * connectionTimeout：链接超时时间
	 * readTimeout：读超时时间
	 */
	public void init(CloudConfiguration config) {
		// The flag is set before the values are read, and init may run again. Each call first
		// resets all four values to the defaults, so a second config without a url goes back to
		// the default address, and a new HttpClient replaces the old one.
		isInited =true;
		askUrl = "http://speech-cloud.example/ask.do";
		askUri = "/ask.do";
		connectionTimeout = 3000;
		readTimeout = 10000;

		if(config!=null){
			if(StringUtils.isNotBlank(config.getUrl()))askUrl = config.getUrl();
			if(StringUtils.isNotBlank(config.getUri()))askUri = config.getUri();
			// Timeouts of 0 or less keep 3000 ms for connecting and 10000 ms for reading. For
			// example, connectionTimeout 0 with readTimeout 5000 gives 3000 and 5000.
			if(config.getConnectionTimeout()>0)connectionTimeout = config.getConnectionTimeout();
			if(config.getReadTimeout()>0)readTimeout = config.getReadTimeout();
		}
		httpClient = HttpClientUtil.getHttpClient(connectionTimeout, readTimeout);
	}

	/*
	 * HTTP服务调用，输入appKey，appSecret，question，问题与用户以表单参数发出，构造Response结果
	 */
	public AskResponse ask(AskRequest req) throws CloudNotInitializedException {
		if(!isInited){
			throw new CloudNotInitializedException();
		}
		String userId = req.getUserId();
		// A null, empty or whitespace-only id gets a fresh random id on each call, so such
		// questions share no user.
		if(StringUtils.isBlank(userId))userId = UserUtil.getRndUserId();

		Map<String,String> header = new HashMap<String,String>();
		// The signature uses askUri, not askUrl. A config that changes only the url therefore
		// still signs the default URI, which must match the path the server checks.
		header.put("X-Auth",AuthUtil.generateAuth(req.getAppKey(), req.getAppSecret(),"POST", askUri));

		Map<String,String> params = new HashMap<String,String>();
		params.put("question",req.getQuestion());
		params.put("userId",userId);

		Map<String,Object> result = HttpClientUtil.doPost(httpClient,askUrl, null,params,header);
		if(result!=null){
			// toString and parseInt turn the Integer status stored by doPost back into an int.
			return new AskResponse(Integer.parseInt(result.get("status").toString()), (byte[])result.get("responseBody"));
		}
		// doPost returns null only after an IOException. The 404 with an empty body reports that
		// failure, and callers that check for 200 treat it as one.
		return new AskResponse(404, new byte[0]);
	}

	public void destroy() {
	}
}
