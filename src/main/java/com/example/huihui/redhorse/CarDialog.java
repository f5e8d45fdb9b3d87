/*
 * Dialog that lists the given sub-models in a ListView through CarBrandAdapter. Tapping a row
 * forwards that model's name, parent ID and CheID to the registered DialogListener.
 * setDialogListener must be called before a row is tapped. CarBrandActivity calls it before
 * showing the dialog.
 */
package com.example.huihui.redhorse;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.huihui.ui.R;
import com.example.huihui.util.DialogListener;

import java.util.List;

public class CarDialog extends Dialog {


	private Context context;
	private CarBrandAdapter listAdapter;


	private List<CarType> datacar;

	DialogListener dialogListener = null;
	public void setDialogListener(DialogListener dl) {
		dialogListener = dl;
	}

	/**
	 * Leaves context and datacar unset, so onCreate needs the three-argument constructor to build
	 * its list.
	 */
	protected CarDialog(Context context) {
		super(context);

	}

	public CarDialog(Context context, int themeResId, List<CarType> data) {
		super(context, themeResId);
		this.context = context;
		datacar = data;

	}

	/**
	 * carlogo is not assigned in this class, so the logo argument sent to the listener is null.
	 */
	private String carname, carname1, carlogo, carpid, carid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_item2);

		ListView listView = (ListView) findViewById(R.id.listView);
		listAdapter = new CarBrandAdapter(context,datacar);

		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				carname = datacar.get(position).getName();
				carpid = datacar.get(position).getParentID();
				carid = datacar.get(position).getCheID();
				System.out.println("4154:" + carid);
				// Argument order matches getDataAddr: model name, logo, parent ID, then the
				// model's CheID.
				dialogListener.getDataAddr(carname, carlogo, carpid,carid);
			}
		});

	}
}
