/*
 * Chained setters collect the permissions and the two callbacks. start then checks each permission
 * against the host context. For any that are missing, it adds a headless fragment to the activity,
 * so that the platform's answer comes back through that fragment's onRequestPermissionsResult. The
 * fragment keeps a reference to the requester and calls its deliver, which picks the granted or
 * the denied callback.
 */
package app.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions: with(activity).request().permission(...).onGranted(...)
 * .onDenied(...).start(). Permissions already held go straight to onGranted; otherwise the
 * platform's permission request is shown, and its answer reaches onGranted (all given) or
 * onDenied (with the ones refused).
 */
public class PermissionRequester {

    /** Called with the permissions concerned. */
    public interface Action<T> {
        void onAction(T data);
    }

    private static final String FRAGMENT_TAG = "PermissionRequester";
    /**
     * This is the only request code used. The fragment ignores the code it receives, since each
     * request gets its own fragment.
     */
    private static final int REQUEST_CODE = 1;

    private final Activity activity;
    private final PermissionHost host;
    /**
     * The list starts empty, so start without any permission call finds nothing missing and calls
     * onGranted with an empty list.
     */
    private List<String> permissions = new ArrayList<>();
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;

    private PermissionRequester(Activity activity) {
        this.activity = activity;
        this.host = new ActivityPermissionHost(activity);
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    /** request() and runtime() both start a runtime permission request. */
    public PermissionRequester request() {
        return this;
    }

    public PermissionRequester runtime() {
        return request();
    }

    public PermissionRequester permission(String... permissions) {
        // Each call replaces the earlier list rather than adding to it. Arrays.asList gives a
        // fixed-size list backed by the array.
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public PermissionRequester onGranted(Action<List<String>> action) {
        this.grantedAction = action;
        return this;
    }

    public PermissionRequester onDenied(Action<List<String>> action) {
        this.deniedAction = action;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (host.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: asking for CAMERA and NFC with only NFC held puts CAMERA alone in missing. The
        // dialog then asks only for CAMERA, and a grant hands onGranted both CAMERA and NFC.
        if (missing.isEmpty()) {
            deliver(missing);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requester = this;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        // executePendingTransactions attaches the fragment at once. requestPermissions needs the
        // fragment to be attached to the activity.
        manager.executePendingTransactions();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * An empty refused list means success and hands over the full requested list, not only the
     * permissions just granted. A callback that was never set is skipped silently.
     */
    private void deliver(List<String> refused) {
        if (refused.isEmpty()) {
            if (grantedAction != null) {
                grantedAction.onAction(permissions);
            }
        } else if (deniedAction != null) {
            deniedAction.onAction(refused);
        }
    }

    /**
     * Receives the platform's answer for the activity it is added to, then removes itself.
     */
    public static class RequestFragment extends Fragment {

        PermissionRequester requester;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself first, whatever the answer. commitAllowingStateLoss lets
            // the removal go through even after the activity state has been saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // requester is a plain field, not saved state. A fragment recreated by the system
            // therefore has no requester, and the answer is dropped.
            if (requester == null) {
                return;
            }
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant result counts as refused.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            // An empty answer means the request was cancelled: nothing was granted.
            requester.deliver(permissions.length == 0 ? new ArrayList<>(requester.permissions) : refused);
        }
    }
}
