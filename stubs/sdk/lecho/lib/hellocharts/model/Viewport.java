// Stand-in for the chart library's viewport: the visible range of the chart.
package lecho.lib.hellocharts.model;

public class Viewport {

	public float left;
	public float top;
	public float right;
	public float bottom;

	public Viewport() {
	}

	public Viewport(Viewport v) {
		left = v.left;
		top = v.top;
		right = v.right;
		bottom = v.bottom;
	}
}
