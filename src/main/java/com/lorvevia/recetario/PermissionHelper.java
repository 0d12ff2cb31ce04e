/*
 * Packs the permission, the request code and the force flag into extras under fixed string keys,
 * then starts PermissionCaptureActivity with them. Nothing comes back from this call.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Intent;

/** Asks for one permission through PermissionCaptureActivity, which broadcasts the answer. */
public class PermissionHelper {

    public static void requestPermission(Activity activity, String permission, int requestCode, boolean force) {
        Intent intent = new Intent(activity, PermissionCaptureActivity.class);
        intent.putExtra("com.example.widget.PERMISSION", permission);
        intent.putExtra("com.example.widget.REQUEST_CODE", requestCode);
        intent.putExtra("com.example.widget.FORCE_PERMISSION", force);
        activity.startActivity(intent);
    }
}
