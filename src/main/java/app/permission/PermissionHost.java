package app.permission;

import android.content.Context;
import android.content.Intent;

/**
 * What a permission request runs against: an Activity ({@link ActivityPermissionHost}) or a plain
 * Context ({@link ContextPermissionHost}).
 */
public abstract class PermissionHost {

  public abstract Context getContext();

  public abstract boolean shouldShowRationale(String permission);

  public abstract void startActivity(Intent intent);

  public abstract void startActivityForResult(Intent intent, int requestCode);
}
