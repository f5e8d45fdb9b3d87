/*
 * HTTP method names as plain strings; only GET, POST, PUT and DELETE are defined.
 */
package com.sellebex;

/**
 * Http Method
 */
public class HttpMethod {

	public static final String CLOUDAPI_GET = "GET";
	
	public static final String CLOUDAPI_POST = "POST";
	
	public static final String CLOUDAPI_PUT = "PUT";
	
	public static final String CLOUDAPI_DELETE = "DELETE";
	
}
