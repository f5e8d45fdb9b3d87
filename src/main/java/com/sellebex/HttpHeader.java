/*
 * Standard HTTP header names held as constants, so that every caller spells Accept, Content-MD5,
 * Content-Type, Date, Host and User-Agent the same way.
 */
package com.sellebex;

/**
 * HTTP Header
 */
public class HttpHeader {

	public static final String CLOUDAPI_HTTP_HEADER_ACCEPT = "Accept";
	
	public static final String CLOUDAPI_HTTP_HEADER_CONTENT_MD5 = "Content-MD5";
	
	public static final String CLOUDAPI_HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	
	public static final String CLOUDAPI_HTTP_HEADER_DATE = "Date";
	
	public static final String CLOUDAPI_HTTP_HEADER_HOST = "Host";
	
	public static final String CLOUDAPI_HTTP_HEADER_USER_AGENT = "User-Agent";
	
}
