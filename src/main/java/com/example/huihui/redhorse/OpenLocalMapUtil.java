package com.example.huihui.redhorse;

import android.net.Uri;

import java.io.File;

/**
 * 调起本机的百度地图导航，没有安装时用网页版地图。
 */
public class OpenLocalMapUtil {

	private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

	/** 百度地图是否已安装（看它的应用数据目录在不在） */
	public static boolean isBaiduMapInstalled() {
		return new File("/data/data/" + BAIDU_MAP_PACKAGE).exists();
	}

	/** 百度地图应用的驾车路线URI，交给Intent.parseUri */
	public static String getBaiduMapUri(String originLat, String originLon, String originName,
			String desLat, String desLon, String destination, String region, String src) {
		return "intent://map/direction?" + route(originLat, originLon, originName, desLat, desLon, destination)
				+ "&mode=driving&region=" + region + "&src=" + src
				+ "#Intent;scheme=bdapp;package=" + BAIDU_MAP_PACKAGE + ";end";
	}

	/** 网页版百度地图的驾车路线地址 */
	public static String getWebBaiduMapUri(String originLat, String originLon, String originName,
			String desLat, String desLon, String destination, String region, String appName) {
		return "http://api.map.baidu.com/direction?" + route(originLat, originLon, originName, desLat, desLon, destination)
				+ "&mode=driving&region=" + region + "&output=html&src=" + appName;
	}

	private static String route(String originLat, String originLon, String originName,
			String desLat, String desLon, String destination) {
		return "origin=latlng:" + originLat + "," + originLon + "|name:" + Uri.encode(originName)
				+ "&destination=latlng:" + desLat + "," + desLon + "|name:" + Uri.encode(destination);
	}
}
