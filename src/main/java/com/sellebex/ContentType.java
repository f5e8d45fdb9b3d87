/*
 * Content-Type header values for stream, form, text, JSON and XML bodies, each declaring the UTF-8
 * charset.
 */
package com.sellebex;

/**
 * Content-Type
 */
public class ContentType {

	public static final String CLOUDAPI_CONTENT_TYPE_STREAM = "application/octet-stream; charset=UTF-8";
	
	public static final String CLOUDAPI_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	
	/**
	 * Uses application/text rather than text/plain.
	 */
	public static final String CLOUDAPI_CONTENT_TYPE_TEXT = "application/text; charset=UTF-8";
	
	public static final String CLOUDAPI_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
	
	public static final String CLOUDAPI_CONTENT_TYPE_XML = "application/xml; charset=UTF-8";
	
}
