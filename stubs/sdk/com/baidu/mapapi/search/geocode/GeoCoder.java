// Stand-in for the map search SDK's geocoder (a map service): answers from huihui.lat, huihui.lng, huihui.city, huihui.address (default: Qingdao).
package com.baidu.mapapi.search.geocode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** 任何城市、地址都落在设定的那个点上 */
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(new LatLng(
				Double.parseDouble(System.getProperty("huihui.lat", "36.0671")),
				Double.parseDouble(System.getProperty("huihui.lng", "120.3826"))));
		return handler.post(new Runnable() {
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	/** 任何点都得到设定的城市和地址；街道、门牌从地址末尾拆出 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		String address = System.getProperty("huihui.address", "山东省青岛市市南区香港中路10号");
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.city = System.getProperty("huihui.city", "青岛市");
		Matcher m = Pattern.compile("([^省市区县]*?)(\\d+号)?$").matcher(address);
		m.find();
		detail.street = m.group(1);
		detail.streetNumber = m.group(2) == null ? "" : m.group(2);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, detail);
		return handler.post(new Runnable() {
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	/** 没交出的结果不再交出 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
