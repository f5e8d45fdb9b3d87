package com.example.huihui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.huihui.ui.R;

/**
 * 滑动图片下方的圆点指示器：每张图片一个圆点，当前页为蓝色，其余为白色。
 */
public class SlideImageLayout {

	private final Context context;
	private ImageView[] circleViews;
	private int pageIndex = 0;

	public SlideImageLayout(Context context) {
		this.context = context;
	}

	/** 按图片张数准备圆点 */
	public void setCircleImageLayout(int size) {
		circleViews = new ImageView[size];
	}

	/** 生成第index个圆点 */
	public ImageView getCircleImageLayout(int index) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(index == pageIndex ? R.mipmap.blue : R.mipmap.white);
		circleViews[index] = imageView;
		return imageView;
	}

	/** 把圆点放进一个留有左右间距的LinearLayout，宽高以dp计 */
	public View getLinearLayout(View view, int width, int height) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (width * density), (int) (height * density));
		params.leftMargin = params.rightMargin = (int) (5 * density);
		layout.addView(view, params);
		return layout;
	}

	/** 翻到第index页时点亮对应的圆点 */
	public void setPageIndex(int index) {
		pageIndex = index;
		for (int i = 0; i < circleViews.length; i++) {
			if (circleViews[i] != null) {
				circleViews[i].setBackgroundResource(i == index ? R.mipmap.blue : R.mipmap.white);
			}
		}
	}
}
