package base;

import android.app.Activity;
import android.content.Context;

import app.nfc.util.LocaleHelper;

/**
 * Base of the app's screens: each resolves its resources in the chosen language.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }
}
