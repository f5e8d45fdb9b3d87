/*
 * Fragment built on the platform android.app.Fragment that only inflates its layout and adds no
 * behaviour of its own.
 */
package com.example.huihui.my;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.huihui.ui.R;

public class CommissiontodayFragmentFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_commissiontoday_fragment, container, false);
		return rootView;
	}

}
