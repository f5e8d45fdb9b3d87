/*
 * Bridges JavaScript in a web page to the host activity: each public method can be called from the
 * page and either opens MyGoldActivity, chooses between opening it and showing a prompt that leads
 * to AllGameMainActivity based on the string it receives, or finishes the activity.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.util.IntentUtil;

public class AndroidJsG {
   private Activity mActivity;
   
   public AndroidJsG(Activity activity) {
       this.mActivity = activity;
   }

   @JavascriptInterface
   public void showAppdialog() {
	   IntentUtil.pushActivityAndValues(mActivity, MyGoldActivity.class);
   }
   
   @JavascriptInterface
   public void startGoldpage(String num) {//开始抽奖
	   // Only the exact string "2" opens the gold page; any other value, such as "0" or "3", gets
	   // the prompt instead.
	   if(num.equals("2")){;
		   IntentUtil.pushActivityAndValues(mActivity, MyGoldActivity.class);
	   }else{
		   final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,5);
		   builder.setMessage("您没有抽奖机会咯，去玩游戏积攒机会吧");
		   builder.setTitle("提示");
		   builder.setPositiveButton("前往",new android.content.DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {  
				   IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);  
			      }  
		  });
		   builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		        	 dialog.dismiss();
		         }
		  });
		   // Methods called from JavaScript run on a WebView background thread, so the dialog is
		   // built here but shown on the UI thread.
		   mActivity.runOnUiThread(new Runnable() {
			   public void run() {
				   builder.create().show();
			   }
		   });
	   }
   }
   
   @JavascriptInterface
   public void backapp() {//返回应用
	   this.mActivity.finish();
   }
}
