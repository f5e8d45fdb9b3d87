/*
 * Shows commission records on two tabs, switched by a radio group, in one fragment container.
 * onCreate first puts the today fragment in the container, then wires the radio listener, then
 * checks the today button so the radio state matches. Each fragment is created the first time it
 * is needed and reused after that, and every switch replaces the container content in a new
 * transaction.
 */
package com.example.huihui.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.my.CommissionMarchFragment;
import com.example.huihui.my.CommissiontodayFragment;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

public class MyCommissionActivity extends BaseActivity {
    /**
     * Reassigned for each switch, since a committed FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction transaction;
    /**
     * Created lazily and kept, so switching back reuses the same instance instead of building a
     * new one.
     */
    private CommissiontodayFragment todayFragment;
    private CommissionMarchFragment marchFragment;
    private RadioButton radio_today;
    private RadioGroup rRadioGroup;
    private Activity mActivity = this;
    private static final String TAG = "MyCommissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);
        setTitleColor();
        setBackButtonListener();

        init_date();
        childsetupWidgets();
        // Called after the listener is set, so this check goes through the same listener as a user
        // tap.
        radio_today.setChecked(true);
    }

    private void init_date() {
        transaction = getSupportFragmentManager().beginTransaction();
        if (todayFragment == null) {
            todayFragment = new CommissiontodayFragment();
        }
        transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container before adding this one.
        transaction.replace(R.id.fragment_container, todayFragment);
        transaction.commit();
    }

    private void childsetupWidgets() {
        radio_today = (RadioButton) findViewById(R.id.radio_today);
        rRadioGroup = (RadioGroup) findViewById(R.id.child_radio);
        rRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Checked ids other than the two tab buttons fall through and leave the
                        // container unchanged.
                        switch (checkedId) {
                            case R.id.radio_today:
                                if (todayFragment == null) {
                                    todayFragment = new CommissiontodayFragment();
                                }
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_container,
                                        todayFragment);
                                transaction.commit();
                                break;
                            case R.id.radio_march:
                                if (marchFragment == null) {
                                    marchFragment = new CommissionMarchFragment();
                                }
                                // Begins a new transaction each time, because the one stored in
                                // the field may already be committed.
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_container,
                                        marchFragment);
                                transaction.commit();
                                break;
                        }
                    }
                });
    }
}
