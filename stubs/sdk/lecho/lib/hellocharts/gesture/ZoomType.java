// Stand-in for the chart library's zoom direction.
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
	HORIZONTAL
}
