// Stand-in for the location SDK's client (a device): start() hands each listener one fix from huihui.lat / huihui.lng (default: Qingdao).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 在主线程把设定的位置交给每个 listener 一次 */
	public void start() {
		final BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("huihui.lat", "36.0671")),
				Double.parseDouble(System.getProperty("huihui.lng", "120.3826")));
		for (final BDLocationListener listener : listeners) {
			handler.post(new Runnable() {
				public void run() {
					listener.onReceiveLocation(location);
				}
			});
		}
	}

	/** 还没交出的位置不再交出 */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
