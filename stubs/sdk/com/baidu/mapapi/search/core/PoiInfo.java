// Stand-in for the map search SDK's place: what a place search hands back for each hit.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public String uid;
	public String city;
	public String phoneNum;
	public String postCode;
	public LatLng location;
}
