// Stand-in for the map search SDK's place search (a map service): it finds nothing.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** 周边检索：没有地图服务，总是“未找到” */
	public boolean searchNearby(PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>());
		return handler.post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(result);
			}
		});
	}

	/** 没交出的结果不再交出 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
