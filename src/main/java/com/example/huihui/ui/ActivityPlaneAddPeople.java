/*
 * Collects an air passenger's name, ID number and sex, then hands them back to the calling screen
 * as the activity result. onCreate reads the "infokey" extra to choose between an empty add form
 * and an edit form prefilled from the "name", "cardNumber" and "sex" extras. It may also tint the
 * top bar from a comma-separated colour setting. Sex is picked from a lazily built list dialog
 * that writes into txtSex, and the submit handler reads the three fields back from the views.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;

/**
 * 新增或编辑乘机人
 */

public class ActivityPlaneAddPeople extends BaseActivity {

    private Activity mActivity = this;
    private static String TAG = "ActivityPlaneAddPeople";
    //标题
    private TextView txtTitle;
    //姓名输入框
    private EditText etName;
    //证件号码输入框
    private EditText etCardNumber;
    //性别
    private TextView txtSex;
    //提交按钮
    private Button btnSubmit;
    //区分新增还是修改   infokey为1是新增  否则是编辑
    private String  infokey;
    /**
     * Built on the first call to getSelectDialog and reused on every later tap, so the list and
     * its listeners are created once per activity.
     */
    private AlertDialog dialog;
    private LinearLayout lvSex;
    private LinearLayout lvTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_add);
        setTitleColor();
        setBackButtonListener();
        setView();
        txtTitle=(TextView) findViewById(R.id.txtTitle);
        etName=(EditText)findViewById(R.id.etName);
        etCardNumber=(EditText)findViewById(R.id.etCardNumber);
        txtSex=(TextView)findViewById(R.id.txtSex);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        lvSex=(LinearLayout)findViewById(R.id.lvSex);
        lvTop =(LinearLayout)findViewById(R.id.lvTop);
        infokey=getIntent().getStringExtra("infokey");
        // Only the exact string "1" gives the add form; any other value is treated as an edit and
        // copies the passed-in values into the fields.
        if(infokey.equals("1")){
            txtTitle.setText("新增乘机人");
        }else{
            txtTitle.setText("编辑乘机人");
            String name=getIntent().getStringExtra("name");
            String cardNumber=getIntent().getStringExtra("cardNumber");
            String sex=getIntent().getStringExtra("sex");
            etName.setText(name);
            etCardNumber.setText(cardNumber);
            // In edit mode txtSex shows whatever text the caller passed, which need not be one of
            // the two dialog choices.
            txtSex.setText(sex);
        }
        String RGB = Constants.RGB;
        if(RGB!=null){
            // The literal value "Rgb" leaves the default background in place.
            if(!RGB.equals("Rgb") ){
                String[] rgb=RGB.trim().split(",");
                // The colour is applied only when the setting splits into exactly three non-empty
                // parts; anything else keeps the default background.
                if(rgb.length==3
                        &&!rgb[0].equals("")
                        &&!rgb[1].equals("")
                        &&!rgb[2].equals("")) {
                    // Each part is trimmed before parsing, so "255, 0, 0" splits into "255", " 0",
                    // " 0" and gives pure red.
                    int cr = Integer.parseInt(rgb[0].trim());
                    int cg = Integer.parseInt(rgb[1].trim());
                    int cb = Integer.parseInt(rgb[2].trim());
                    lvTop.setBackgroundColor(Color.rgb(cr,
                            cg, cb));
                }
            }
        }
        lvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSelectDialog().show();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order (name, ID number, sex), and only the first empty
                // one raises a toast, so the activity stays open until all three are filled.
                String name=etName.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    showLongToast("请输入乘机人姓名");
                }else{
                    String cardNumber=etCardNumber.getText().toString().trim();
                    if(TextUtils.isEmpty(cardNumber)){
                        showLongToast("请输入证件号码");
                    }else{
                        String sex=txtSex.getText().toString().trim();
                        if(TextUtils.isEmpty(sex)){
                            showLongToast("请选择性别");
                        }else{
                            // The two dialog labels become "true" and "false"; any other non-empty
                            // text, such as an unmatched edit-mode value, is returned unchanged.
                            if("男".equals(sex)){
                                sex="true";
                            }else if("女".equals(sex)){
                                sex="false";
                            }
                            Intent intent=new Intent();
                            intent.putExtra("name",name);
                            intent.putExtra("cardNumber",cardNumber);
                            intent.putExtra("sex",sex);
                            // The caller gets result code 101 with the three trimmed values as
                            // extras.
                            setResult(101,intent);
                            finish();
                        }
                    }
                }
            }
        });
    }
    private AlertDialog getSelectDialog() {
        if (dialog != null) {
            return dialog;
        }
        // Dialog 中显示列表，使用ContextThemeWrapper初始化上下文
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);// 用android.R.style.Theme_Light 来初始化
        String    cancel = "取消";
        String[] sex = { "男", "女" };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, sex);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("请选择");
        // A checked index of -1 means no item is pre-selected when the dialog is built.
        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() { //  初始化时 第二个参数可以设置现在有几项被选中 用0到N-1表示  -1表示都不选中
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the label is set, and index 0 maps to "男" and 1
                        // to "女", matching the array order above.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // 设置选择的对应项
                                txtSex.setText("男");
                                break;
                            case 1:
                                // 设置选择的对应项
                                txtSex.setText("女");
                                break;
                        }
                    }
                });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // The built dialog is stored in the field so the null check at the top returns it on later
        // calls.
        dialog = builder.create();
        return dialog;
    }
}
