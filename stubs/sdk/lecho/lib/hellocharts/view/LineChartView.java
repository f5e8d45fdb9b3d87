// Stand-in for the chart library's line chart: a plain View that keeps its data and draws each line as a simple polyline.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineChartData data = new LineChartData();
	private Viewport maximumViewport = new Viewport();
	private Viewport currentViewport = new Viewport();
	private boolean interactive;
	private ZoomType zoomType;
	private float maxZoom;

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	/** 设数据时按所有点的范围算出最大视口 */
	public void setLineChartData(LineChartData data) {
		this.data = data;
		Viewport v = null;
		for (Line line : data.getLines()) {
			for (PointValue p : line.getValues()) {
				if (v == null) {
					v = new Viewport();
					v.left = v.right = p.getX();
					v.top = v.bottom = p.getY();
				}
				v.left = Math.min(v.left, p.getX());
				v.right = Math.max(v.right, p.getX());
				v.bottom = Math.min(v.bottom, p.getY());
				v.top = Math.max(v.top, p.getY());
			}
		}
		maximumViewport = v == null ? new Viewport() : v;
		currentViewport = new Viewport(maximumViewport);
		invalidate();
	}

	public Viewport getMaximumViewport() {
		return maximumViewport;
	}

	public void setMaximumViewport(Viewport v) {
		maximumViewport = new Viewport(v);
	}

	public void setCurrentViewport(Viewport v) {
		currentViewport = new Viewport(v);
		invalidate();
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setZoomType(ZoomType zoomType) {
		this.zoomType = zoomType;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Viewport v = currentViewport;
		if (v.right == v.left || v.top == v.bottom) {
			return;
		}
		float sx = getWidth() / (v.right - v.left);
		float sy = getHeight() / (v.top - v.bottom);
		for (Line line : data.getLines()) {
			paint.setColor(line.getColor());
			float px = 0, py = 0;
			boolean first = true;
			for (PointValue p : line.getValues()) {
				float x = (p.getX() - v.left) * sx;
				float y = getHeight() - (p.getY() - v.bottom) * sy;
				if (!first) {
					canvas.drawLine(px, py, x, y, paint);
				}
				canvas.drawCircle(x, y, 5, paint);
				px = x;
				py = y;
				first = false;
			}
		}
	}
}
