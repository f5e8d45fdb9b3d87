// Stand-in for the chart library's axis: keeps the values and styling it is given.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Axis {

	private List<AxisValue> values;
	private String name;
	private boolean hasTiltedLabels;
	private int textColor;
	private int textSize;
	private int maxLabelChars;

	public Axis setValues(List<AxisValue> values) {
		this.values = values;
		return this;
	}

	public Axis setName(String name) {
		this.name = name;
		return this;
	}

	public Axis setHasTiltedLabels(boolean hasTiltedLabels) {
		this.hasTiltedLabels = hasTiltedLabels;
		return this;
	}

	public Axis setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public Axis setTextSize(int textSize) {
		this.textSize = textSize;
		return this;
	}

	public Axis setMaxLabelChars(int maxLabelChars) {
		this.maxLabelChars = maxLabelChars;
		return this;
	}
}
