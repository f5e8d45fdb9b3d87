// Stand-in for the map search SDK's reverse-geocoding result: the address and its parts.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
		public String street;
		public String streetNumber;
	}

	private final String address;
	private final AddressComponent detail;

	ReverseGeoCodeResult(String address, AddressComponent detail) {
		super(ERRORNO.NO_ERROR);
		this.address = address;
		this.detail = detail;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}
}
