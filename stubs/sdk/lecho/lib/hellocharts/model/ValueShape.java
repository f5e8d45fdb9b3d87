// Stand-in for the chart library's point shape.
package lecho.lib.hellocharts.model;

public enum ValueShape {
	CIRCLE
}
