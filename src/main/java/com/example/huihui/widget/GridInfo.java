package com.example.huihui.widget;

/**
 * 网格选项：显示的文字及是否选中
 */
public class GridInfo {

	private String title;
	private boolean select;

	public GridInfo(String title, boolean select) {
		this.title = title;
		this.select = select;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelect() {
		return select;
	}
}
