package com.example.huihui.adapter;

import com.example.huihui.model.Bean;

/**
 * 规格项的点击回调
 */
public class SkuAdapter {

	public interface onItemClickListener {
		void onItemClick(Bean item, int position);
	}
}
