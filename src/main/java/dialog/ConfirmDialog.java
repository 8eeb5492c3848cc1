/*
 * Every public method funnels into open. open fills the shared dialog_confirm layout with the
 * title, text and button labels, and wires both buttons to dismiss the dialog before calling their
 * listener.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

/**
 * A two-button dialog: the agreement on first launch, and confirmations (delete, reset).
 */
public class ConfirmDialog {

    /** Agree (tvAgree) and refuse (tvNoAgree) both go to the listener, which tells them apart by id. */
    public void showAgreement(Activity activity, View.OnClickListener listener) {
        // Passing the same listener for both buttons makes onCancel non-null. The agreement
        // therefore cannot be closed with back or an outside touch and needs an explicit answer.
        open(activity, activity.getString(R.string.agreement_message), activity.getString(R.string.user_agreement),
                activity.getString(R.string.bt_agree), activity.getString(R.string.bt_no_agree), listener, listener);
    }

    /** onOk runs only when the confirm button is pressed; cancel just closes. */
    public void showConfirm(Activity activity, String text, String title, String ok, String cancel,
                            View.OnClickListener onOk) {
        open(activity, text, title, ok, cancel, onOk, null);
    }

    public void show(Activity activity, String text, String title, String ok, String cancel,
                     View.OnClickListener onOk) {
        showConfirm(activity, text, title, ok, cancel, onOk);
    }

    private void open(Activity activity, String text, String title, String ok, String cancel,
                      View.OnClickListener onOk, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_confirm);
        // The dialog is cancelable only when there is no cancel listener. A dialog whose cancel
        // must be reported can then be closed only with a button.
        dialog.setCancelable(onCancel == null);
        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(text);
        TextView okView = dialog.findViewById(R.id.tvAgree);
        TextView cancelView = dialog.findViewById(R.id.tvNoAgree);
        okView.setText(ok);
        cancelView.setText(cancel);
        // onOk is called without a null check, so callers of showConfirm must pass a listener.
        // dismiss comes first so the dialog is gone before the listener runs.
        okView.setOnClickListener(v -> {
            dialog.dismiss();
            onOk.onClick(v);
        });
        cancelView.setOnClickListener(v -> {
            dialog.dismiss();
            if (onCancel != null) {
                onCancel.onClick(v);
            }
        });
        dialog.show();
    }
}
