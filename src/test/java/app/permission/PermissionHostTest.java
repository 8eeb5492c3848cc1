/*
 * Compares the two PermissionHost implementations under Robolectric. ActivityPermissionHost passes
 * intents and the request code to its activity unchanged. ContextPermissionHost, built on the
 * Application, adds FLAG_ACTIVITY_NEW_TASK, reports no rationale for CAMERA and throws
 * UnsupportedOperationException for startActivityForResult. Both are checked through the shadows'
 * record of started activities.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHostTest {

  @Test
  public void activityHostForwardsToItsActivity() {
    // setup() brings the activity to the resumed state.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PermissionHost host = new ActivityPermissionHost(activity);
    Intent plain = new Intent("plain"), forResult = new Intent("result");

    host.startActivity(plain);
    // assertSame shows that the very same Intent object is passed on.
    assertSame(plain, shadowOf(activity).getNextStartedActivity());
    host.startActivityForResult(forResult, 7);
    // Request code 7 arrives unchanged in the activity's recorded for-result start.
    assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
  }

  @Test
  public void contextHostAddsNewTaskAndRefusesResults() {
    Application app = RuntimeEnvironment.getApplication();
    PermissionHost host = new ContextPermissionHost(app);

    host.startActivity(new Intent("plain"));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("plain", started.getAction());
    // Android needs NEW_TASK to start an activity from a context that is not an activity, and the
    // host adds it to the caller's intent.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    assertFalse(host.shouldShowRationale(Manifest.permission.CAMERA));
    try {
      // A plain context has no onActivityResult through which a result could come back.
      host.startActivityForResult(new Intent("result"), 1);
      throw new AssertionError("accepted");
    } catch (UnsupportedOperationException expected) {
    }
  }
}
