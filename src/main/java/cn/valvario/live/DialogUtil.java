/*
 * Each method builds a new dialog on every call and does not show it, so showing and dismissing it
 * are left to the caller. The progress message comes from the string resources, while the exit
 * prompt's title, message and button texts are fixed in code.
 */
package cn.valvario.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the activity's dialogs: the progress shown while the schedules download, and the exit
 * confirmation.
 */
public final class DialogUtil {

	// 下载节目单时的进度框(转圈), 下载完成前不能取消
	public static ProgressDialog getDownloadProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.string_download_info));
		dialog.setCancelable(false);
		return dialog;
	}

	// 退出确认框, 确定后结束 activity
	public static AlertDialog getExitAlertDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog buttons also dismiss their dialog, so the prompt closes on its own
				// and only the activity is left to end.
				activity.finish();
			}
		});
		// 取消只关闭对话框
		builder.setNegativeButton("取消", null);
		return builder.create();
	}
}
