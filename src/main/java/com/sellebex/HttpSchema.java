/*
 * URL scheme prefixes, including the :// separator, for HTTP and HTTPS.
 */
package com.sellebex;

/**
 * Http Schema
 */
public class HttpSchema {

	public static final String CLOUDAPI_HTTP = "http://";
	
	public static final String CLOUDAPI_HTTPS = "https://";
	
}
