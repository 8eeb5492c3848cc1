/*
 * Checks the settings screen's language switch, its agreement and privacy pages and its about
 * screen. Choosing a language restarts the settings screen with FLAG_ACTIVITY_FORWARD_RESULT, and
 * its result makes home start itself again in the new language. The chosen language also decides
 * which localized asset page NFCWebActivity loads. It persists for activities built later in the
 * same test.
 */
package com.valvomex.dalinfctool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NFCSystemSetActivityTest {

    private Activity settings() {
        return Robolectric.buildActivity(NFCSystemSetActivity.class).setup().get();
    }

    private String title(Activity activity) {
        // Titles are compared as text, so this check depends on the language that is currently
        // active.
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Picks a language row and returns the intent that restarts the settings screen. */
    private Intent chooseLanguage(Activity settings, int rowId) {
        // Opens the language dialog. There, tvImportProject picks Chinese and
        // tvCreateDefaultConfiguration picks English, as the tests below show.
        settings.findViewById(R.id.rlLanguage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(rowId).performClick();
        // The restart is recorded only after the work posted by the click has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(NFCSystemSetActivity.class.getName(), restart.getComponent().getClassName());
        return restart;
    }

    @Test
    public void languageChoiceIsKeptAndHomeRestartsInIt() {
        // Home is the caller, so the restarted screen can be seen answering its request.
        ActivityController<NFCHomeActivity> home = Robolectric.buildActivity(NFCHomeActivity.class).setup();
        home.get().findViewById(R.id.ivHomeSet).performClick();
        Intent opened = shadowOf(home.get()).getNextStartedActivityForResult().intent;

        Intent restart = chooseLanguage(Robolectric.buildActivity(NFCSystemSetActivity.class, opened).setup().get(),
                R.id.tvImportProject);
        // The restarted screen answers home's request 1013 in the same task.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, restart.getFlags()
                & (Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Built from the restart intent, the screen comes up in Chinese.
        Activity chinese = Robolectric.buildActivity(NFCSystemSetActivity.class, restart).setup().get();
        assertEquals("系统设置", title(chinese));
        assertEquals("English", ((TextView) chinese.findViewById(R.id.tvLanguageName)).getText().toString());

        chinese.findViewById(R.id.ivBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chinese).getResultCode());
        // Hands the Chinese screen's RESULT_OK to home as the answer to the request it opened, and
        // home then starts itself again.
        shadowOf(home.get()).receiveResult(opened, shadowOf(chinese).getResultCode(), shadowOf(chinese).getResultIntent());
        Intent homeRestart = shadowOf(home.get()).getNextStartedActivity();
        // Home restarts without FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals(0, homeRestart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity chineseHome = Robolectric.buildActivity(NFCHomeActivity.class, homeRestart).setup().get();
        // ivNfcManager is a ViewGroup whose first child is its label TextView.
        assertEquals("项目管理",
                ((TextView) ((ViewGroup) chineseHome.findViewById(R.id.ivNfcManager)).getChildAt(0)).getText().toString());

        // Picking the other row switches back, so a newly built settings screen shows the English
        // title.
        chooseLanguage(chinese, R.id.tvCreateDefaultConfiguration);
        assertEquals("Settings", title(settings()));
    }

    private String pageOpenedFrom(Activity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The web screen is built from the recorded intent so that its WebView's last loaded URL
        // can be read.
        Activity web = Robolectric.buildActivity(NFCWebActivity.class, open).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.wvHtml)).getLastLoadedUrl();
    }

    @Test
    public void agreementAndPrivacyPagesFollowTheLanguage() {
        Activity english = settings();
        // The asset file name carries the language: -en here and -zh_CN after switching.
        assertEquals("file:///android_asset/UserAgreement-en.html", pageOpenedFrom(english, R.id.rlUserAgreement));
        assertEquals("file:///android_asset/PrivacyPolicy-en.html", pageOpenedFrom(english, R.id.rlPrivacyPolicy));
        chooseLanguage(english, R.id.tvImportProject);
        assertEquals("file:///android_asset/UserAgreement-zh_CN.html", pageOpenedFrom(settings(), R.id.rlUserAgreement));
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity settings = settings();
        settings.findViewById(R.id.rlAboutUs).performClick();
        // The about screen is built from the intent the row recorded.
        Activity about = Robolectric.buildActivity(NFCAboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tvVersionCode)).getText().toString());
    }
}
