/*
 * Shows one transaction's details, read from a JSON string passed in the "transaction" extra. Each
 * label is a string resource followed by the matching JSON field. Operation and status codes are
 * turned into text through lookups in Constants, and the description is rendered as HTML.
 */
package com.example.huihui.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.example.huihui.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tran_records_detail);

        setTitleColor();
        setBackButtonListener();
        setView();

        // The whole record arrives as one serialized JSON string rather than as separate extras.
        String transaction = getIntent().getStringExtra("transaction");

        try {
            JSONObject item = new JSONObject(transaction);

            TextView txt_transactionnumber = 
                    (TextView) findViewById(R.id.txt_transactionnumber);
            txt_transactionnumber.setText(getString(R.string.rcd_number_txt)
                    + item.getString("transactionNumber"));

            TextView txt_transactiondate = 
                    (TextView) findViewById(R.id.txt_transactiondate);
            txt_transactiondate.setText(getString(R.string.rcd_datetime_txt)
                    + item.getString("transactionDate"));

            TextView txt_tradingoperations = 
                    (TextView) findViewById(R.id.txt_tradingoperations);
            // The raw tradingOperations code is shown through a lookup in tradingOperationsDict
            // rather than directly.
            txt_tradingoperations
                    .setText(getString(R.string.rcd_opt_txt)
                            + Constants.tradingOperationsDict.get(item.getString("tradingOperations")));

            TextView txt_transactiontype = (TextView) findViewById(R.id.txt_transactiontype);
            txt_transactiontype.setText(getString(R.string.rcd_type_txt) + item.getString("transactionType"));

            TextView txt_status = (TextView) findViewById(R.id.txt_status);
            System.out.println("状态：："
					+ Constants.statusDict.get(item.getString("status")));
            txt_status.setText(getString(R.string.rcd_status_txt)
                    + Constants.statusDict.get(item.getString("status")));

            TextView txt_amount = (TextView) findViewById(R.id.txt_amount);
            // The amount is shown with two decimals and no label; for example, 12.5 becomes
            // "12.50".
            txt_amount.setText(String.format("%.2f", item.getDouble("amount")));

            TextView txt_description = (TextView) findViewById(R.id.txt_description);
            // The description may contain HTML markup, which Html.fromHtml renders as styled text.
            txt_description
                    .setText(Html.fromHtml(item.getString("description")));
        } catch (JSONException e) {
            // A missing or mistyped field stops the filling at that point, and the views after it
            // keep their layout contents.
            e.printStackTrace();
        }
    }
}
