/*
 * Shows the detail of one points record. The record arrives as a JSON string in the "grade" intent
 * extra, which GradeRecordActivity fills with a list item. Each field is parsed once in onCreate
 * and written to its text view.
 */
package com.example.huihui.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.example.huihui.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeInfoActivity extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grade_records_detail);
        setTitleColor();
		setBackButtonListener();
		setView();
		
		String gradeInfo = getIntent().getStringExtra("grade");
		try {
			JSONObject item = new JSONObject(gradeInfo);
			
			TextView grade_date = (TextView) findViewById(R.id.grade_date);
			grade_date.setText("时间："+item.getString("TransactionDate"));
			TextView grade_from = (TextView) findViewById(R.id.grade_from);
			grade_from.setText("类型："+item.getString("Source"));
			TextView grade_operation = (TextView) findViewById(R.id.grade_operation);
			String operation = item.getString("TradingOperations");
			// Any operation value other than OPERATION_INCOME, including unexpected ones, is shown
			// as expenditure.
			if(Constants.OPERATION_INCOME.equals(operation)) {
				grade_operation.setText("操作：收入");
			} else {
				grade_operation.setText("操作：支出");
			}
			TextView grade = (TextView) findViewById(R.id.grade);
			// Formats to two decimals; for example, 12.5 becomes "12.50".
			grade.setText(String.format("%.2f", item.getDouble("IntegralVal")));
			
			TextView grade_description = (TextView) findViewById(R.id.grade_description);
			grade_description.setText(item.getString("Description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
