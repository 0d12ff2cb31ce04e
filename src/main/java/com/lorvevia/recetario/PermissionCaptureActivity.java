/*
 * Shows no screen of its own: it asks for the one permission named in its intent and reports the
 * outcome through local broadcasts before finishing. onCreate either reports that a rationale
 * should be shown and finishes at once, or starts the system request, whose answer arrives in
 * onRequestPermissionsResult. When WRITE_EXTERNAL_STORAGE is granted, that method also prepares
 * the shared AppConfig database and a "recetario" folder on external storage before it broadcasts
 * the result.
 */
package com.lorvevia.recetario;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Requests the single permission given in the launching intent.
 *
 * Sends com.example.widget.ACTION_PERMISSION_SHOW_RATIONALE with the permission string and a
 * SHOW_RATIONALE extra when a rationale applies or the request was denied, and
 * com.example.widget.ACTION_PERMISSION_RESULT with the request results.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionCaptureActivity extends Activity {

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    private void broadcastRationale(String permission, boolean showRationale) {
        Intent intent = new Intent("com.example.widget.ACTION_PERMISSION_SHOW_RATIONALE");
        intent.putExtra("com.example.widget.PERMISSION", permission);
        intent.putExtra("com.example.widget.SHOW_RATIONALE", showRationale);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String permission = getIntent().getStringExtra("com.example.widget.PERMISSION");
        if (permission == null) {
            throw new IllegalArgumentException("Permission should be provided with com.example.widget.PERMISSION key.");
        }
        // Setting FORCE_PERMISSION to true skips the rationale check and always asks the system.
        if (!getIntent().getBooleanExtra("com.example.widget.FORCE_PERMISSION", false)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            broadcastRationale(permission, true);
            finish();
        } else {
            // Without a REQUEST_CODE extra, both the request and the later result broadcast use
            // Integer.MAX_VALUE.
            ActivityCompat.requestPermissions(this, new String[] { permission }, getIntent().getIntExtra("com.example.widget.REQUEST_CODE", Integer.MAX_VALUE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A null or empty results array skips all handling below and goes straight to the result
        // broadcast.
        if ( (grantResults != null) && (grantResults.length > 0) ){
            // Only the first result is read because exactly one permission was requested.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String permission = getIntent().getStringExtra("com.example.widget.PERMISSION");
                // After a denial, the SHOW_RATIONALE flag carries the system's answer, so a
                // receiver learns whether the system suggests explaining the request before asking
                // again.
                if (shouldShowRequestPermissionRationale(permission)) {
                    broadcastRationale(permission, true);
                } else {
                    broadcastRationale(permission, false);
                }
            }
            else {
                String permission = getIntent().getStringExtra("com.example.widget.PERMISSION");
                // getStringExtra cannot return null here, because onCreate throws when the
                // permission extra is absent.
                if (permission.equals ( "android.permission.WRITE_EXTERNAL_STORAGE") ) {

                    // This setup runs only while AppConfig.dbHelper is null. Each block's failure is
                    // only logged, so the folder creation and the result broadcast still happen.
                    if (AppConfig.dbHelper== null) {
                        try {
                            AppConfig.initDbHelper (this);
                            // createDataBase runs only if initDbHelper succeeded. openDatabase is
                            // still tried after that block fails, and a null helper there is
                            // caught like any other error.
                            AppConfig.dbHelper.createDataBase();
                        } catch (Exception e) {
                            Log.e("Recetario", "Unable to create database");
                        }
                        try {

                            AppConfig.dbHelper.openDatabase();
                            AppConfig.dbHelper.insertSampleRecipes();
                            AppConfig.dbHelper.ensurePhotosTable();
                        } catch (Exception e) {
                            Log.e("Recetario", "Unable to openDataBase database");
                        }

                    }

                    // mkdir creates only the final folder, and its boolean result is not checked.
                    String path= Environment.getExternalStorageDirectory().getPath()+"/recetario";
                    java.io.File f= new java.io.File(path);

                    if (!f.exists()) f.mkdir();
                }
            }

        }

        // Sent for granted, denied and empty outcomes alike, carrying the arrays exactly as the
        // system passed them.
        Intent intent = new Intent("com.example.widget.ACTION_PERMISSION_RESULT");
        intent.putExtra("com.example.widget.REQUEST_CODE", requestCode);
        intent.putExtra("com.example.widget.PERMISSIONS", permissions);
        intent.putExtra("com.example.widget.GRANT_RESULTS", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
