/*
 * Asks for runtime permissions or opens a page for a result from a separate activity, then calls
 * back. start stores the callback in a static field and launches the activity with either a
 * permission array or a page intent. onCreate fires the matching request, and either result
 * callback leads to done, which finishes the activity and runs the stored action once. Only one
 * request can wait at a time, because a second start replaces the earlier action.
 */
package com.dorvivia.game.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivia.game.function.Action;

/**
 * A see-through activity that asks for runtime permissions, or opens a settings page for a
 * result, then finishes and runs the waiting action.
 */
public class PermissionActivity extends Activity {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_PAGE = "page";
    private static final String KEY_CODE = "code";
    /**
     * Shared by every instance; it is set by start and cleared by done.
     */
    private static Action sDone;

    static void start(Context context, String[] permissions, Intent page, int requestCode, Action done) {
        sDone = done;
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(KEY_PERMISSIONS, permissions)
                .putExtra(KEY_PAGE, page)
                .putExtra(KEY_CODE, requestCode);
        // A context that is not an activity, such as the application, can only start an activity
        // in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated the first request is still pending and its result still
        // arrives, so asking again would prompt twice.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // When both a permission array and a page are given, only the permissions are asked for.
        // Request code 1 is fixed, and the result ignores it.
        if (permissions != null) {
            requestPermissions(permissions, 1);
        } else {
            startActivityForResult(getIntent().getParcelableExtra(KEY_PAGE), getIntent().getIntExtra(KEY_CODE, 1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    private void done() {
        finish();
        // The field is cleared before the action runs, so the action runs at most once. A start
        // called from inside the action then keeps its new callback.
        Action done = sDone;
        sDone = null;
        if (done != null) {
            done.run();
        }
    }
}
