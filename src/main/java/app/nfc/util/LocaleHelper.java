package app.nfc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the user's language choice (zh or en) in PrefsStore and applies it to contexts.
 */
public final class LocaleHelper {

    private static final String LANGUAGE_KEY = "language";

    /** The stored choice; before any choice, the device's language. */
    public static Locale getLocale(Context context) {
        String lang = (String) PrefsStore.getInstance().get(context, LANGUAGE_KEY, "");
        if (StringUtils.isEmpty(lang)) {
            return Locale.getDefault();
        }
        return isChineseLocale(new Locale(lang)) ? Locale.CHINA : new Locale(lang);
    }

    /** Returns a context whose resources resolve in the stored language. */
    public static Context applyLocale(Context context) {
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    /**
     * Stores the language and restarts the target screen in the same task so that it shows in it;
     * a result the finished screen owed its caller is owed by the restarted one instead.
     */
    public static void changeLanguage(String lang, Activity activity, Class<?> restartTarget) {
        PrefsStore.getInstance().put(activity, LANGUAGE_KEY, lang);
        applyLocale(activity.getApplicationContext());
        Intent intent = new Intent(activity, restartTarget);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean isChineseLocale(Locale locale) {
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean isLocalLanguage(Locale locale) {
        return isChineseLocale(locale);
    }
}
