package com.example.huihui.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;
import java.util.HashMap;

/**
 * 每个界面一个等待对话框，以及确认对话框
 */
public class AlertDialogUtil {
	private static final Map<Context, ProgressDialog> dialogs = new HashMap<Context, ProgressDialog>();

	/** 显示该界面的等待对话框（替换它原有的那个） */
	public static void showAlertDialog(Context context, String title, String message) {
		dismissAlertDialog(context);
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
		dialogs.put(context, dialog);
	}

	/** 关闭该界面的等待对话框 */
	public static void dismissAlertDialog(Context context) {
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 确认对话框：有监听时点“确定”调用它，并多一个“取消” */
	public static void showConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", listener);
		if (listener != null) {
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}
}
