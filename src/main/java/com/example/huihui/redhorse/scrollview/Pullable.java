package com.example.huihui.redhorse.scrollview;

/**
 * 这个接口用来判断控件当前是否可以下拉或上拉，供PullToRefreshLayout调用。
 * 如果要下拉刷新或上拉加载功能的话，都要实现这个接口
 */
public interface Pullable
{
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
