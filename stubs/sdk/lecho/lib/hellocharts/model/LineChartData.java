// Stand-in for the chart library's chart data: the lines, the axes and the value-label styling.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Typeface;

public class LineChartData {

	private List<Line> lines = new ArrayList<Line>();
	private Axis axisXBottom;
	private Axis axisYLeft;
	private boolean valueLabelBackgroundAuto;
	private boolean valueLabelBackgroundEnabled;
	private int valueLabelBackgroundColor;
	private int valueLabelsTextColor;
	private int valueLabelTextSize;
	private Typeface valueLabelTypeface;

	public List<Line> getLines() {
		return lines;
	}

	public LineChartData setLines(List<Line> lines) {
		this.lines = lines;
		return this;
	}

	public LineChartData setAxisXBottom(Axis axisXBottom) {
		this.axisXBottom = axisXBottom;
		return this;
	}

	public LineChartData setAxisYLeft(Axis axisYLeft) {
		this.axisYLeft = axisYLeft;
		return this;
	}

	public LineChartData setValueLabelBackgroundAuto(boolean auto) {
		this.valueLabelBackgroundAuto = auto;
		return this;
	}

	public LineChartData setValueLabelBackgroundEnabled(boolean enabled) {
		this.valueLabelBackgroundEnabled = enabled;
		return this;
	}

	public LineChartData setValueLabelBackgroundColor(int color) {
		this.valueLabelBackgroundColor = color;
		return this;
	}

	public LineChartData setValueLabelsTextColor(int color) {
		this.valueLabelsTextColor = color;
		return this;
	}

	public LineChartData setValueLabelTextSize(int size) {
		this.valueLabelTextSize = size;
		return this;
	}

	public LineChartData setValueLabelTypeface(Typeface typeface) {
		this.valueLabelTypeface = typeface;
		return this;
	}
}
