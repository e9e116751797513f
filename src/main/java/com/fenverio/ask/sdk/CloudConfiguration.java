/*
 * Plain holder of service settings. AskServiceImpl.init reads the url, uri and both timeouts, and
 * treats blank strings and timeouts of zero or less as unset.
 */
package com.fenverio.ask.sdk;

/**
 * Settings handed to CloudService.init; what is left blank keeps the service's default.
 */
public class CloudConfiguration {

	private String url;//服务地址
	private String uri;//服务URI，用于生成认证信息
	/**
	 * In milliseconds, as passed on to HttpClientUtil.getHttpClient; the field default 0 keeps the
	 * service's own timeout.
	 */
	private int connectionTimeout;
	private int readTimeout;
	private String xAUEHeader;
	private String xTXEHeader;
	private String xAUFHeader;
	private String xAUTHeader;
	private String contentTypeHeader;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUri() {
		return uri;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public String getxAUEHeader() {
		return xAUEHeader;
	}

	public String getxTXEHeader() {
		return xTXEHeader;
	}

	public String getxAUFHeader() {
		return xAUFHeader;
	}

	public String getxAUTHeader() {
		return xAUTHeader;
	}

	public String getContentTypeHeader() {
		return contentTypeHeader;
	}
}
