package com.lorvevia.recetario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity startLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fcmToken", "fcm-1");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void termsLinkShowsThePolicyPageFromTheAssets() throws Exception {
        LoginActivity activity = startLogin();
        activity.findViewById(R.id.btn_registrar_usuario).performClick();
        activity.findViewById(R.id.textPolitica).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog && dialog.isShowing());
        WebView webview = dialog.findViewById(R.id.webview);
        assertEquals("file:///android_asset/politica.html", shadowOf(webview).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("politica.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Términos y condiciones"));
        }
    }

    @Test
    public void registerRejectsBadInputWithItsMessage() {
        LoginActivity activity = startLogin();
        activity.findViewById(R.id.btn_registrar_usuario).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registroNormal).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loginNormal).getVisibility());
        String[][] cases = {
                {"ana'", "clave1", "clave1", "ana@example.com", "Has introducido caracteres inválidos: [']"},
                {"ana", "cla\"ve", "cla\"ve", "ana@example.com", "Has introducido caracteres inválidos: [\"]"},
                {"ana", "clave1", "clave1", "ana@example.com", "El Nick debe tener más de 4 caracteres"},
                {"anita", "cla", "cla", "ana@example.com", "La contraseña debe tener más de 4 caracteres"},
                {"anita", "clave1", "clave2", "ana@example.com", "Las contraseñas no coinciden"},
                {"anita", "clave1", "clave1", "", "El formato del email es incorrecto"},
                {"anita", "clave1", "clave1", "ana@example", "El formato del email es incorrecto"},
                {"anita", "clave1", "clave1", "ana@example.com", "Debes aceptar las condiciones de uso"},
        };
        TextView error = activity.findViewById(R.id.edError);
        for (String[] c : cases) {
            type(activity, R.id.inputUsuarioReg, c[0]);
            type(activity, R.id.contraUsuarioReg, c[1]);
            type(activity, R.id.contraUsuario2Reg, c[2]);
            type(activity, R.id.emailUsuario, c[3]);
            activity.findViewById(R.id.btn_ok_UsuarioReg).performClick();
            assertEquals(c[4], error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.relative_loading).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountsPermissionIsAskedAndItsAnswerBroadcast() {
        LoginActivity login = startLogin();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionCaptureActivity.class.getName(), request.getComponent().getClassName());

        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.example.widget.ACTION_PERMISSION_RESULT");
        filter.addAction("com.example.widget.ACTION_PERMISSION_SHOW_RATIONALE");
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        // granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        answer(request);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        Intent result = received.get(0);
        assertEquals(0, result.getIntExtra("com.example.widget.REQUEST_CODE", -1));
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, result.getStringArrayExtra("com.example.widget.PERMISSIONS"));
        assertArrayEquals(new int[] {PackageManager.PERMISSION_GRANTED}, result.getIntArrayExtra("com.example.widget.GRANT_RESULTS"));

        // denied: the rationale broadcast (no rationale to show) comes before the result
        received.clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        answer(request);
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
        assertEquals("com.example.widget.ACTION_PERMISSION_SHOW_RATIONALE", received.get(0).getAction());
        assertEquals(Manifest.permission.GET_ACCOUNTS, received.get(0).getStringExtra("com.example.widget.PERMISSION"));
        assertFalse(received.get(0).getBooleanExtra("com.example.widget.SHOW_RATIONALE", true));
        assertArrayEquals(new int[] {PackageManager.PERMISSION_DENIED}, received.get(1).getIntArrayExtra("com.example.widget.GRANT_RESULTS"));
    }

    /** Starts PermissionCaptureActivity as asked and answers its request as the system does. */
    private static void answer(Intent request) {
        PermissionCaptureActivity capture = Robolectric.buildActivity(PermissionCaptureActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        int[] grants = new int[asked.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = capture.checkSelfPermission(asked.requestedPermissions[i]);
        }
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
        assertTrue(capture.isFinishing());
    }
}
