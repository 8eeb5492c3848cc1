package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

/**
 * The app's small dialogs: the two-row menu and the success/failure messages.
 */
public class DialogHelper {

    /** Two rows, tvCreateDefaultConfiguration and tvImportProject; a click closes the menu and goes to the listener. */
    public Dialog showOptionDialog(Activity activity, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_option);
        View.OnClickListener onRow = v -> {
            dialog.dismiss();
            listener.onClick(v);
        };
        dialog.findViewById(R.id.tvCreateDefaultConfiguration).setOnClickListener(onRow);
        dialog.findViewById(R.id.tvImportProject).setOnClickListener(onRow);
        dialog.show();
        return dialog;
    }

    public void showAddMenu(Activity activity, View.OnClickListener listener) {
        showOptionDialog(activity, listener);
    }

    public void showSuccess(Activity activity, String message) {
        showMessage(activity, message, R.color.colorSelectFont);
    }

    public void showFailure(Activity activity, String message) {
        showMessage(activity, message, R.color.colorFailure);
    }

    private void showMessage(Activity activity, String message, int colorId) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_message);
        TextView text = dialog.findViewById(R.id.tvDialogMessage);
        text.setText(message);
        text.setTextColor(activity.getColor(colorId));
        dialog.findViewById(R.id.tvAgree).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
