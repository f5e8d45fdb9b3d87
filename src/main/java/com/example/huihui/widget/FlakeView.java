package com.example.huihui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 红包雨：若干红包图从上往下边转边落，落出底部后从顶上重来
 */
public class FlakeView extends View {

	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Random random = new Random();
	private final Bitmap bitmap;
	private final float density;
	private long prevTime;

	public FlakeView(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		Drawable d = getResources().getDrawable(R.drawable.flake_red_packet);
		bitmap = Bitmap.createBitmap((int) (30 * density), (int) (40 * density), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		d.draw(new Canvas(bitmap));
	}

	/** 加入quantity个红包，横向随机分布，从顶上以外随机高度开始落 */
	public void addFlakes(int quantity) {
		for (int i = 0; i < quantity; i++) {
			Flake f = new Flake();
			f.x = random.nextFloat();
			f.y = -bitmap.getHeight() - random.nextFloat() * 300 * density;
			f.speed = (150 + random.nextFloat() * 200) * density;
			f.rotation = random.nextFloat() * 360 - 180;
			f.rotationSpeed = random.nextFloat() * 90 - 45;
			f.scale = 0.6f + random.nextFloat() * 0.6f;
			flakes.add(f);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		float secs = prevTime == 0 ? 0 : (now - prevTime) / 1000f;
		prevTime = now;
		for (Flake f : flakes) {
			f.y += f.speed * secs;
			if (f.y > getHeight() + bitmap.getHeight()) {
				f.y = -bitmap.getHeight();
			}
			f.rotation += f.rotationSpeed * secs;
			canvas.save();
			canvas.translate(f.x * getWidth(), f.y);
			canvas.rotate(f.rotation);
			canvas.scale(f.scale, f.scale);
			canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
			canvas.restore();
		}
		if (!flakes.isEmpty()) {
			invalidate();
		}
	}

	private static class Flake {
		float x, y, speed, rotation, rotationSpeed, scale;
	}
}
