/*
 * Shared constants for the cloud API request code: the X-Ca- header prefix, a version value, the
 * line feed, the user-agent string and the charsets for bodies and headers.
 */
package com.sellebex;

import java.nio.charset.Charset;

/**
 * 常量
 */
public class Constants {

	public static final String CLOUDAPI_CA_HEADER_TO_SIGN_PREFIX_SYSTEM = "X-Ca-";
	
	public static final String CLOUDAPI_CA_VERSION_VALUE = "1";
	
	public static final String CLOUDAPI_LF = "\n";
	
	public static final String CLOUDAPI_USER_AGENT = "ALIYUN-ANDROID-DEMO";
	
	public static final Charset CLOUDAPI_ENCODING = Charset.forName("UTF-8");
	
	public static final Charset CLOUDAPI_HEADER_ENCODING = Charset.forName("ISO-8859-1");
}
