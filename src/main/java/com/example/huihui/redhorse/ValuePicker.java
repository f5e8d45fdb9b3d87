/*
 * A two-column picker: the left ListView lists summary CarType entries, and the right lists the
 * detail entries stored in details under the chosen summary's name. Callers must call setDatas,
 * and optionally setLeftValue and setRightValue, before initialize. initialize finds the
 * preselected positions and then inflates twofold_listview into this layout. Tapping the left list
 * resets the right selection and reloads the right column. Tapping the right list records the
 * detail name and forwards the click to the listener given to setButtonOnClickListener.
 */
package com.example.huihui.redhorse;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.huihui.adapter.SingleCheckedListAdapter;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ValuePicker extends LinearLayout {
    /**
     * Left-column entries, whose names are the keys into details.
     */
    private List<CarType> summaries;
    private Map<String,List<CarType>> details;
    private ListView lvLeft;
    private ListView lvRight;
    /**
     * Selected indexes, where -1 means none. mPosLeft drives the getters and decides which detail
     * list the right column shows.
     */
    private int mPosLeft = -1;
    private int mPosRight = -1;

    private Context mContext;

    private String mCurLeft;
    
    private String mCurLeft2;
    private String mCurRight;

    private LayoutInflater mInflater;

    public View.OnClickListener mListener;
    
    public void setDatas(List<CarType> sums, Map<String,List<CarType>> dets) {
        summaries = sums;
        details = dets;
    }
    
    public void setButtonOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
    
    public ValuePicker(Context context) {
        super(context);
        init(context);
    }

    public ValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context)
    {
        mContext = context;
    }

    /**
     * Must run after setDatas, because initData reads summaries and details.
     */
    public void initialize()
    {
        initData();
        initView();
    }
    
    /**
     * Matches mCurLeft against summary names with equals. For example, with names [A, B] and
     * mCurLeft "B", mPosLeft becomes 1 and mCurRight is then searched in details.get("B"). With no
     * match, both positions stay at -1.
     */
    private void initData() {
        int len = summaries.size();
        for (int i = 0; i < len; i++) {
        	String summary = summaries.get(i).getName();
            if (summary.equals(mCurLeft)) {
                mPosLeft = i;
                break;
            }
        }

        if (mPosLeft >= 0) { // need re-locate the right
        	String summary = summaries.get(mPosLeft).getName();
            List<CarType> right = details.get(summary);
            int lenOfRight = right.size();
            for (int j = 0; j < lenOfRight; j++) {
            	String detail = right.get(j).getName();
                if ((mCurRight != null) && (detail.equals(mCurRight))) {
                    mPosRight = j;
                    break;
                }
            }

        }
        Log.v(getClass().getName(), "mCurLeft = " + mCurLeft
                + " | mPosLeft = " + mPosLeft);
        Log.v(getClass().getName(), "mCurRight= " + mCurRight
                + " | mPosRight " + mPosRight);
    }
    
    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        View parent = mInflater.inflate(R.layout.twofold_listview, this);

        lvLeft = (ListView) parent.findViewById(R.id.lvLeft);
        lvRight = (ListView) parent.findViewById(R.id.lvRight);

        final SingleCheckedListAdapter lAdapter = new SingleCheckedListAdapter(mContext, summaries);
        lAdapter.setCheckedPosition(mPosLeft);
        lvLeft.setAdapter(lAdapter);

        List<CarType> rights = new ArrayList<CarType>();
        // The right column starts empty unless both a summary and a detail were matched. A matched
        // left value alone shows no details until the user taps the left list.
        if (mPosLeft < 0 || mPosRight < 0) {
            ;// do nothing
        } else {
            rights = details.get(summaries.get(mPosLeft).getName());
        }
        final SingleCheckedListAdapter rAdapter = new SingleCheckedListAdapter(mContext, rights);
        rAdapter.setCheckedPosition(mPosRight);
        lvRight.setAdapter(rAdapter);

        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mCurRight = null; //reset every time the left list is clicked
                lAdapter.setCheckedPosition(position);
                lAdapter.setCheckedView(view);
                mPosLeft = position;
                // Swaps the right adapter's data for the tapped summary's details.
                rAdapter.setData(details.get(summaries.get(mPosLeft).getName()));
                Log.i("myInfo", "mPosLeft:"+mPosLeft+"   "+summaries.get(mPosLeft).getName());
            }
        });

        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                rAdapter.setCheckedPosition(position);
                rAdapter.setCheckedView(view);
                // The name is looked up through mPosLeft, so it depends on the right column
                // holding that summary's details.
                mCurRight = details.get(summaries.get(mPosLeft).getName()).get(position).getName();
                
                if (mListener != null) {
                    mListener.onClick(parent);
                }
            }
        });

    }

    /**
     * Returns the chosen summary's CheBiao value, or "" when nothing is selected on the left.
     */
    public String getLeftImage() {
        return mPosLeft >= 0 ? summaries.get(mPosLeft).getCheBiao() : "";
    }
    
    public void setLeftImage(String leftValue) {
    	mCurLeft2 = leftValue;
    }
    
    public String getLeftVaue() {
        return mPosLeft >= 0 ? summaries.get(mPosLeft).getName() : "";
    }
    
    public void setLeftValue(String leftValue) {
    	mCurLeft = leftValue;
    }
    
    /**
     * Null until a right item is tapped or preset, and reset to null by every left tap.
     */
    public String getRightValue() {
        return mCurRight;
    }
    
    public void setRightValue(String rightValue) {
    	mCurRight = rightValue;
    }
}
