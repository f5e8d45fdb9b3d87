/*
 * Shows a two-phase countdown instead of the time of day: first the milliseconds left until a
 * start, then those left until an end, ticking once a second on a Handler while attached to a
 * window. setStartTime, setEndTime and setClockListener need to be called before attachment,
 * because onAttachedToWindow runs the first tick at once. Reaching zero in either phase stops
 * ticking and calls timeEnd.
 */
package com.example.huihui.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class CustomDigitalClock extends DigitalClock {

    Calendar mCalendar;
    private static final String m12 = "h:mm aa";
    private static final String m24 = "k:mm";
    private FormatChangeObserver mFormatChangeObserver;
    private Runnable mTicker;
    private Handler mHandler;

    private boolean mTickerStopped = false;

    private String mFormat;
    /**
     * Milliseconds until start, cut by 1000 on each tick; the start phase lasts while it stays
     * above -1000.
     */
    private long startTime;
    /**
     * Milliseconds of the end phase; it only drops once the start phase is over, so it counts from
     * that moment rather than from attachment.
     */
    private long LastTime;


    public CustomDigitalClock(Context context) {
        super(context);
        initClock(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mFormatChangeObserver = new FormatChangeObserver();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);

        setFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Drops any earlier registration so the observer is held only once while attached.
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        mHandler = new Handler();
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;
                // A second is subtracted before the first display, so a start of 5000 first shows
                // 0:0:4, and a start of 0 goes straight to -1000 and the end phase.
                startTime -= 1000;
                if (startTime > 0 ){
                    setText(startTime(startTime));
                }else if (startTime > -1000){
                	// At zero the ticker stops; the end phase runs only after the view is attached
                	// again, since the next tick pushes startTime to -1000 or below.
                	onDetachedFromWindow();
                	mClockListener.timeEnd();
                }
                else {
                    LastTime -= 1000;
                    if (LastTime <= 0 && LastTime > -1000){
                    	setText("此商品抢购时间已结束");
                        onDetachedFromWindow();
                        mClockListener.timeEnd();
                    }else if(LastTime<0){
                    	setText("此商品抢购时间已结束");
                    }else {
                       setText(dealTime(LastTime));
                    }

                }
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns ticks to whole seconds of uptime: now 12345 gives 13000, and now 13000
                // gives 14000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        mTicker.run();
    }

    /**
     * Hours are not capped or padded: 3725000 ms gives 1时2分5秒 with red numbers.
     */
    public static Spanned dealTime(long LastTime) {

        long hour, minute, second;

        hour= LastTime/1000/60/60;
        minute = LastTime/1000/60%60;
        second = LastTime/1000%60;
        return Html.fromHtml("还剩<font color='#FF0000'>" + hour + "</font>"
                + "时<font color='#FF0000'>" + minute + "</font>"
                + "分<font color='#FF0000'>" + second + "</font>"
                + "秒结束");
    }

    /**
     * Unpadded h:m:s, so 65000 ms reads 0:1:5.
     */
    public static Spanned startTime(long startTime) {
        long hour, minute, second;

        hour= startTime/1000/60/60;
        minute = startTime/1000/60%60;
        second = startTime/1000%60;
        return Html.fromHtml("<font color='#FF0000'>" + hour + ":"
                + minute + ":"
                + second + " "
                + "后开始</font>");
    }

    /**
     * Only a one-character string gets a leading zero, e.g. "7" becomes "07".
     */
    private static String timeStrFormat(String timeStr) {

        switch (timeStr.length()) {
            case 1:
                timeStr = "0" + timeStr;
                break;
        }
        return timeStr;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A tick already posted is removed; any tick still running returns early on its next run.
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.LastTime = endTime;
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    private void setFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }

    /**
     * Rereads the 24-hour setting into mFormat whenever any system setting changes, since it
     * observes the whole Settings.System tree.
     */
    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            setFormat();
        }
    }

    // 倒计时的回调
    private ClockListener mClockListener;

    public void setClockListener(ClockListener clockListener) {
        mClockListener = clockListener;
    }

    public interface ClockListener {
        // 剩余5分钟时回调
        public void remainFiveMinutes();

        // 时间到点时回调
        public void timeEnd();
    }
}
