package com.sellebex;

/**
 * System Header
 */
public class SystemHeader {

	/*
  X-Ca-Key	      String	Y	    无	    APP KEY
  X-Ca-Nonce	  String	Y	    无	    调用接口唯一标识，单次请求下重放标识。
  X-Ca-Signature	  String	Y	    无	    签名值
  X-Ca-Signature-Headers	String	Y	    无	    参加签名的系统头
  X-Ca-Timestamp	Long	Y	    无	    时间戳
   */
	public static final String CLOUDAPI_X_CA_KEY = "X-Ca-Key";
	
	public static final String CLOUDAPI_X_CA_NONCE = "X-Ca-Nonce";
	
	public static final String CLOUDAPI_X_CA_SIGNATURE = "X-Ca-Signature";
	
	public static final String CLOUDAPI_X_CA_SIGNATURE_HEADERS = "X-Ca-Signature-Headers";
	
	public static final String CLOUDAPI_X_CA_TIMESTAMP = "X-Ca-Timestamp";
	
	/**
	 * Unlike the names above, this one lacks the "X-Ca-" prefix, so
	 * CLOUDAPI_CA_HEADER_TO_SIGN_PREFIX_SYSTEM does not match it.
	 */
	public static final String CLOUDAPI_X_CA_VERSION = "CA_VERSION";
	
}
