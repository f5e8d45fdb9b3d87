/*
 * Displays the activity_modify_divide layout, applies the base activity's title color and
 * back-button handling, and does nothing else.
 */
package com.example.huihui.my;

import android.os.Bundle;

import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

public class ModifyDivideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_modify_divide);
              setTitleColor();
              setBackButtonListener();
    }
}
