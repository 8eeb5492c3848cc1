package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.NamedValue;

/**
 * The app's small dialogs: the two-row menu, the pickers and the success/failure messages.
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

    /**
     * A single-choice list of the items' texts under a title, the row at selectedPos checked. A
     * click closes it and hands the item, type and position to the listener; closing otherwise
     * picks nothing. The last argument is unused.
     */
    public Dialog showPickerDialog(Activity activity, List<NamedValue> items, String title, int type,
                                   ItemSelectListener listener, int selectedPos, int flags) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_picker);
        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
        List<String> texts = new ArrayList<>();
        for (NamedValue item : items) {
            texts.add(item.getText());
        }
        ListView list = dialog.findViewById(R.id.lvPickerItems);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, texts));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(selectedPos, true);
        list.setSelection(selectedPos);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onItemSelected(items.get(position), type, position);
        });
        dialog.show();
        return dialog;
    }

    public Dialog showSelectDialog(Activity activity, List<NamedValue> items, String title, int type,
                                   ItemSelectListener listener, int selectedPos, int flags) {
        return showPickerDialog(activity, items, title, type, listener, selectedPos, flags);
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
