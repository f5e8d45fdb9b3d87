/*
 * Lets the user build a list of custom attributes, each with a name and a list of values, and
 * writes that list back to the shared MyCloudMenuAdd object on submit. onCreate parses the stored
 * "AttributeList" into menuAdd.Attributelist and renders it. reflashAttributelist draws one row
 * per attribute, and reflashValueList draws the values nested inside one row. Every edit, add or
 * delete changes menuAdd.Attributelist first and then redraws from it. The submit button copies
 * the working list into menuAdd.Attr only after every name and value passes validation.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.huihui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudMenuCustom extends BaseActivity {
	private Activity mActivity = this;
	private Button btnSubmit;
	private String infokey;
	private ImageButton btnAdd;
	private LinearLayout lv_classCustom;
	
	/**
	 * Shared holder of the working list (Attributelist) and the saved result (Attr); every
	 * listener here reads and writes through it.
	 */
	private MyCloudMenuAdd menuAdd;

	private static String TAG = "MyCloudMenuCustom";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_add_custom);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		menuAdd = MyCloudMenuAdd.getInstance();
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		lv_classCustom = (LinearLayout) findViewById(R.id.lv_classCustom);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 当单击添加按钮时
				// Appends a blank attribute whose ValueList is empty, then redraws all rows so the
				// new one appears last.
				try {
					JSONObject attributeobj = new JSONObject();
					JSONArray valueList = new JSONArray();
					attributeobj.put("AttributeID", "");
					attributeobj.put("AttributeName", "");
					attributeobj.put("AttributeType", "");
					attributeobj.put("ValueList", valueList);
					menuAdd.Attributelist.put(attributeobj);
					
					lv_classCustom.setVisibility(View.VISIBLE);
					reflashAttributelist(menuAdd.Attributelist);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Validation stops at the first failure, showing its toast and leaving Attr
					// untouched. An empty list, a blank name, an empty ValueList or any blank
					// Value each block submit.
					if (menuAdd.Attributelist.length() == 0) {
						showLongToast("请添加自定义参数");
					} else {
						for (int i = 0; i < menuAdd.Attributelist.length(); i++) {
							JSONObject attribute = menuAdd.Attributelist.getJSONObject(i);
							if (attribute.getString("AttributeName").equals("")) {
								showLongToast("自定义参数不能为空");
								return;
							} else if (attribute.getJSONArray("ValueList") == null
									|| attribute.getJSONArray("ValueList").length() == 0) {
								showLongToast("请添加自定义参数的值");
								return;
							} else {
								for (int j = 0; j < attribute.getJSONArray("ValueList").length(); j++) {
									if (attribute.getJSONArray("ValueList").getJSONObject(j).getString("Value")
											.equals("")) {
										showLongToast("自定义参数值不能为空");
										return;
									}
								}
							}
						}

						Log.d(TAG, "menuAdd.Attributelist:" + menuAdd.Attributelist);
						// Only a fully valid list reaches Attr; cancelling or leaving early keeps
						// the previously saved list.
						menuAdd.Attr.put("AttributeList", menuAdd.Attributelist);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//回显
		try {
			lv_classCustom.setVisibility(View.VISIBLE);
			// optString turns the stored array into text, and parsing it gives a separate working
			// copy, so edits made before submit do not reach Attr. An absent key yields "[]", an
			// empty list.
			menuAdd.Attributelist = new JSONArray(menuAdd.Attr.optString("AttributeList", "[]"));
			reflashAttributelist(menuAdd.Attributelist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the container and inflates one row per attribute. Listeners capture the row's index,
	 * so any change that shifts indexes must redraw through here.
	 */
	private void reflashAttributelist(JSONArray keyValues) {
		lv_classCustom.removeAllViews();
		for (int i = 0; i < keyValues.length(); i++) {
			// Index of this attribute in menuAdd.Attributelist, captured by the listeners below;
			// it is valid only until the list is reordered.
			int position = i;
			try {
				JSONObject keyVal = keyValues.getJSONObject(i);
				View child = LayoutInflater.from(this).inflate(R.layout.activity_menu_add_custom_class_item, null);
				Button btnMinus = (Button) child.findViewById(R.id.btnMinus);
				Button btnPlus = (Button) child.findViewById(R.id.btnPlus);
				ImageView ivPicture = (ImageView) child.findViewById(R.id.ivPicture);
				EditText etValue = (EditText) child.findViewById(R.id.etValue);
				LinearLayout lv_custom = (LinearLayout) child.findViewById(R.id.lv_custom);
				
				etValue.setText(keyVal.getString("AttributeName"));
				// Writes each keystroke straight into the working list at this row's index, so
				// submit sees the current text without reading the views.
				etValue.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							menuAdd.Attributelist.getJSONObject(position).put("AttributeName", s);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});

				// Rows start collapsed with an up arrow when they have no values, and expanded
				// with a down arrow otherwise.
				if (keyVal.getJSONArray("ValueList") == null 
						|| keyVal.getJSONArray("ValueList").length() == 0) {
					ivPicture.setImageResource(R.mipmap.arrow_up);
					lv_custom.setVisibility(View.GONE);
				} else {
					ivPicture.setImageResource(R.mipmap.arrow_down);
					lv_custom.setVisibility(View.VISIBLE);

					reflashValueList(lv_custom, position, keyVal.getJSONArray("ValueList"));
				}

				// Only toggles visibility; the value rows stay built while hidden.
				ivPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (lv_custom.getVisibility() == View.VISIBLE) {
							ivPicture.setImageResource(R.mipmap.arrow_up);
							lv_custom.setVisibility(View.GONE);
						} else {
							ivPicture.setImageResource(R.mipmap.arrow_down);
							lv_custom.setVisibility(View.VISIBLE);
						}
					}
				});
				
				btnMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds the list without this index, then redraws so later rows get new
						// indexes. For example, deleting index 1 of three attributes leaves the
						// old index 2 at position 1.
						JSONArray keyValues = new JSONArray();
						for(int i = 0; i<menuAdd.Attributelist.length(); i++){
							try {
								if(i != position)
									keyValues.put(menuAdd.Attributelist.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						menuAdd.Attributelist = new JSONArray();
						menuAdd.Attributelist = keyValues;
						
						if(menuAdd.Attributelist.length() == 0)
							lv_classCustom.setVisibility(View.GONE);
						else
							reflashAttributelist(menuAdd.Attributelist);
						
					}
				});
				
				btnPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// With values present, the blank value is appended in place. keyVal is
							// the same object held in the working list, so no write-back is
							// needed.
							if(keyVal.getJSONArray("ValueList")!= null
									&& keyVal.getJSONArray("ValueList").length() != 0){
								JSONObject valueobj = new JSONObject();
								
								valueobj.put("ValueID", "");
								valueobj.put("Value", "");
								valueobj.put("ValueType", "");
								keyVal.getJSONArray("ValueList").put(valueobj);
								keyVal.put("ValueList", keyVal.getJSONArray("ValueList"));

								ivPicture.setImageResource(R.mipmap.arrow_down);
								lv_custom.setVisibility(View.VISIBLE);

								reflashValueList(lv_custom, position, keyVal.getJSONArray("ValueList"));
							}else{
								// With no values yet, a new one-element list is created and the
								// attribute is stored back at its index.
								JSONObject valueobj = new JSONObject();
								JSONArray valueList = new JSONArray();
								valueobj.put("ValueID", "");
								valueobj.put("Value", "");
								valueobj.put("ValueType", "");
								
								valueList.put(valueobj);
								keyVal.put("ValueList", valueList);
								menuAdd.Attributelist.put(position, keyVal);

								ivPicture.setImageResource(R.mipmap.arrow_down);
								lv_custom.setVisibility(View.VISIBLE);
								
								reflashValueList(lv_custom, position, valueList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				lv_classCustom.addView(child);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws the value rows of the attribute at index pos. Each row writes its edits and deletions
	 * back through menuAdd.Attributelist at pos.
	 */
	private void reflashValueList(LinearLayout lv_value, int pos, final JSONArray keyValues){
		// Outer attribute index, captured so the value listeners can find their parent in the
		// working list.
		final int pos2 = pos;
		lv_value.removeAllViews();
		for (int i = 0; i < keyValues.length(); i++) {
			final int position = i;
			try {
				final JSONObject keyVal = keyValues.getJSONObject(i);
				View child = LayoutInflater.from(this).inflate(R.layout.activity_menu_add_custom_item, null);
				Button btnMinus = (Button) child.findViewById(R.id.btnMinus);
				EditText etValue = (EditText) child.findViewById(R.id.etValue);
				
				etValue.setText(keyVal.getString("Value"));
				etValue.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							// Looks up the parent attribute and value by captured indexes on each
							// keystroke, so the view and list must stay index-aligned.
							menuAdd.Attributelist.getJSONObject(pos2).getJSONArray("ValueList").getJSONObject(position).put("Value", s);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});

				btnMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies every value except this one from the array the rows were drawn
						// from, then replaces the attribute's ValueList with the copy.
						JSONArray valueList = new JSONArray();
						for (int i = 0; i<keyValues.length(); i++){
							try {
								if(i != position)
									valueList.put(keyValues.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						try {
							menuAdd.Attributelist.getJSONObject(pos2).put("ValueList", valueList);
							
							// An emptied list hides the value area; otherwise the rows are redrawn
							// so the remaining values get fresh indexes.
							if(menuAdd.Attributelist.getJSONObject(pos2).getJSONArray("ValueList").length() == 0) {
								lv_value.removeAllViews();
								lv_value.setVisibility(View.GONE);
							} else
								reflashValueList(lv_value, pos2, menuAdd.Attributelist.getJSONObject(pos2).getJSONArray("ValueList"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				lv_value.addView(child);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
