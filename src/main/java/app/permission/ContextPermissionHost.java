/*
 * Provides PermissionHost over a plain Context that has no Activity. The rationale check is looked
 * up by reflection on the PackageManager. Launches are forced into a new task, and launches that
 * expect a result are rejected.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * Other common Permission Host.
 */
public class ContextPermissionHost extends PermissionHost {
  private Context context;

  public ContextPermissionHost(Context context) {
    this.context = context;
  }

  @Override
  public Context getContext() {
    return context;
  }

  /**
   * @see Activity#shouldShowRequestPermissionRationale(String)
   */
  @Override
  public boolean shouldShowRationale(String permission) {
    PackageManager packageManager = context.getPackageManager();

    Class packageManagerClass = packageManager.getClass();
    try {
      // The method is found by name at runtime. Any failure gives false: a missing method, an
      // access error, or a null result that fails to unbox.
      Method method = packageManagerClass.getMethod("shouldShowRequestPermissionRationale", String.class);
      if (!method.isAccessible()) method.setAccessible(true);
      return (Boolean) method.invoke(packageManager, permission);
    }
    catch (Exception e) {
      return false;
    }
  }

  @Override
  public void startActivity(Intent intent) {
    // Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK; the flag
    // is added to the caller's own Intent object.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // A plain Context has no onActivityResult to receive results, so this always throws.
    throw new UnsupportedOperationException("Unsupported operation.");
  }
}
