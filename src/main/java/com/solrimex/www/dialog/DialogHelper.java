/*
 * Both public methods build an AlertDialog through show and return it already visible. They differ
 * only in whether an EditText is used as the dialog's view. The one shared instance is created
 * lazily.
 */
package com.solrimex.www.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Shared confirm and edit dialogs: the first listener is the negative ("取消") button, the second the
 * positive ("确定") one; a null listener just closes the dialog.
 */
public class DialogHelper {

	private static DialogHelper instance;

	/**
	 * Synchronized, so two threads calling this for the first time still get the same instance.
	 */
	public static synchronized DialogHelper getInstance() {
		if (instance == null) {
			instance = new DialogHelper();
		}
		return instance;
	}

	public AlertDialog showConfirmDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener confirm) {
		return show(context, title, msg, null, cancel, confirm);
	}

	public AlertDialog showEditDialog(Context context, EditText editText, String title, String msg,
			DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener confirm) {
		return show(context, title, msg, editText, cancel, confirm);
	}

	private AlertDialog show(Context context, String title, String msg, EditText editText,
			DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener confirm) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(title);
		// A null or empty message leaves the message area out, so the dialog has only a title,
		// buttons and the optional view.
		if (msg != null && msg.length() > 0) {
			dlg.setMessage(msg);
		}
		if (editText != null) {
			dlg.setView(editText);
		}
		dlg.setNegativeButton("取消", cancel);
		dlg.setPositiveButton("确定", confirm);
		// AlertDialog.Builder.show() creates and displays the dialog in one call, so the caller
		// gets a dialog that is already showing and can dismiss it later.
		return dlg.show();
	}
}
