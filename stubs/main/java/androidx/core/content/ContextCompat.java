// Stand-in for androidx.core's ContextCompat (an AAR no registry here serves): only the member the app calls.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
