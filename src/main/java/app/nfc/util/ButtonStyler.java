/*
 * Styles a compound button as a clickable radio option whose checked state and text color follow
 * the selected flag.
 */
package app.nfc.util;

import android.content.Context;
import android.widget.CompoundButton;

import com.valvomex.dalinfctool.R;

public class ButtonStyler {

  public static void applyRadioStyle(Context context, CompoundButton button, boolean selected) {

    button.setClickable(true);
    button.setChecked(selected);

    button.setBackgroundResource(R.drawable.nfc_radio_button);
    // Both states use the same background drawable; only the text color switches between the two
    // color resources.
    button.setTextColor(context.getResources().getColor(selected ? R.color.colorStepperText : R.color.colorNoSelectFont));
  }
}
