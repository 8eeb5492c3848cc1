/*
 * Launches NFCHomeActivity from the package's launch intent and checks three things. The agreement
 * dialog shows on first start, and agreeing stores isAgreeFlag in PrefsStore so that a second
 * launch shows no dialog. The home entries lead to the read/write screen, the manager screen and
 * settings. The second launch relies on the stored flag, so the steps must run in this order.
 */
package com.valvomex.dalinfctool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valvomex.dalinfctool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.nfc.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class NFCHomeActivityTest {

    private Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher is not this activity.
        assertEquals(NFCHomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(NFCHomeActivity.class, intent).setup().get();
        // The agreement dialog is looked up right after launch, so work posted during start-up has
        // to run first.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void agreementShowsUntilAgreedAndEntriesOpenTheirScreens() {
        Activity home = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // Agreeing dismisses the dialog and stores the flag.
        agreement.findViewById(R.id.tvAgree).performClick();
        assertFalse(agreement.isShowing());
        // The flag is read back against home, with false as the fallback when the key is missing.
        assertEquals(true, PrefsStore.getInstance().get(home, "isAgreeFlag", false));

        // Clears Robolectric's record of the first dialog. Otherwise getLatestDialog would still
        // return it after the second launch.
        ShadowDialog.reset();
        home = launch();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Each entry starts a plain activity, which the shadow records in order.
        home.findViewById(R.id.ivReadNfc).performClick();
        assertEquals(NFCReadWriteStartActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ivNfcManager).performClick();
        assertEquals(NFCManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ivHomeSet).performClick();
        // Settings opens for a result with request code 1013, which NFCSystemSetActivityTest also
        // relies on when it answers home.
        assertEquals(1013, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }
}
