package res;

import com.valvomex.dalinfctool.R;

/**
 * The styleable attribute sets of the app's own views, as aapt generates them from
 * res/values/attrs.xml.
 */
public final class Styleable {

    public static final int[] SeekBarPressure = R.styleable.SeekBarPressure;
}
