/*
 * Adapts an Activity to PermissionHost, forwarding rationale checks and activity launches directly
 * to it. Results of startActivityForResult are therefore delivered to that Activity.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * one of permission host
 */
public class ActivityPermissionHost extends PermissionHost {
  private Activity activity;

  public ActivityPermissionHost(Activity activity) {
    this.activity = activity;
  }

  @Override
  public Context getContext() {
    // The wrapped Activity also serves as the host's Context.
    return activity;
  }

  @Override
  public boolean shouldShowRationale(String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }

  @Override
  public void startActivity(Intent intent) {
    activity.startActivity(intent);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    activity.startActivityForResult(intent, requestCode);
  }
}
