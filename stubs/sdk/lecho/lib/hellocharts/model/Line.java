// Stand-in for the chart library's line: its points, colour and styling.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Line {

	private final List<PointValue> values;
	private int color;
	private ValueShape shape;
	private boolean cubic;
	private boolean filled;
	private boolean hasLabels;
	private boolean hasLines;
	private boolean hasPoints;

	public Line(List<PointValue> values) {
		this.values = values;
	}

	public List<PointValue> getValues() {
		return values;
	}

	public int getColor() {
		return color;
	}

	public Line setColor(int color) {
		this.color = color;
		return this;
	}

	public Line setShape(ValueShape shape) {
		this.shape = shape;
		return this;
	}

	public Line setCubic(boolean cubic) {
		this.cubic = cubic;
		return this;
	}

	public Line setFilled(boolean filled) {
		this.filled = filled;
		return this;
	}

	public Line setHasLabels(boolean hasLabels) {
		this.hasLabels = hasLabels;
		return this;
	}

	public Line setHasLines(boolean hasLines) {
		this.hasLines = hasLines;
		return this;
	}

	public Line setHasPoints(boolean hasPoints) {
		this.hasPoints = hasPoints;
		return this;
	}
}
