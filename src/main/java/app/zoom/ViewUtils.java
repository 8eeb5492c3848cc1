package app.zoom;

import android.content.res.Resources;

final class ViewUtils {

    private ViewUtils() { }

    // converts density-independent pixels to screen pixels
    static float toPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
