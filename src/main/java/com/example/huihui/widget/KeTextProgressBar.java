package com.example.huihui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.huihui.ui.R;

/**
 * 返利进度条：自己加进parent，按状态着色（完成金色、进行中绿色、其余红色），
 * start()时从0走到percent，并在条上画出百分比
 */
public class KeTextProgressBar extends ProgressBar {

	private final float percent;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public KeTextProgressBar(Context context, LinearLayout parent, float percent, String status) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		this.percent = percent;
		setMax(100 * 1000); // 百分比保留三位小数
		int color;
		if ("已完成".equals(status) || "4".equals(status)) {
			color = R.color.golden;
		} else if ("进行中".equals(status) || "1".equals(status)) {
			color = R.color.green;
		} else {
			color = R.color.background_red;
		}
		((LayerDrawable) getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		parent.addView(this, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void start() {
		ObjectAnimator.ofInt(this, "progress", 0, Math.round(percent * 1000)).setDuration(1000).start();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getProgress() / 1000f + "%";
		canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
