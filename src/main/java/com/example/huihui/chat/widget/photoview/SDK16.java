/*
 * Schedules a Runnable to run on a View's next animation frame, a JELLY_BEAN-level call.
 */
package com.example.huihui.chat.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(final View view, final Runnable r) {
		view.postOnAnimation(r);
	}
}
