/*
 * Runs LoginActivity against the stub server and the prefs() helper inherited from CommunityTest.
 * It covers the privacy-policy dialog, local checks on registration input, the accounts-permission
 * round trip through PermissionCaptureActivity and local broadcasts, plain login, registration,
 * and Google sign-in. Each test checks what the server's Data ends up holding and what is written
 * to the preferences. Server calls run asynchronously, so tests wait until the activity finishes
 * or an error view becomes visible. Every activity is started with the FCM token "fcm-1", which a
 * successful login must pass on to the server.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvevia.utils.ViewUtils;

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

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends CommunityTest {

    /**
     * setup() takes the activity through create, start and resume, so onCreate's permission
     * request and its reading of saved preferences have already happened. Each call gives a fresh
     * activity, which later steps use to see what a second login shows.
     */
    private LoginActivity startLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fcmToken", "fcm-1");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, with no key events, which is enough for checks that read the field
     * when a button is clicked.
     */
    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void termsLinkShowsThePolicyPageFromTheAssets() throws Exception {
        // The policy link sits in the registration form, so the register button is clicked first.
        // The dialog's WebView loads the bundled politica.html, and the asset itself is read to
        // confirm it holds the terms text.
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
        // All cases run in order on one activity, and each one passes every check that caught an
        // earlier case. The order of messages therefore fixes the order of checks: invalid quote
        // characters, a three-letter nick refused while five letters pass, password length,
        // matching passwords, email format (empty, or with no dot in the domain), and finally the
        // unticked terms box.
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
        // Every case stops at local validation, so the loading view never appears and the activity
        // stays open.
        assertEquals(View.GONE, activity.findViewById(R.id.relative_loading).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountsPermissionIsAskedAndItsAnswerBroadcast() {
        LoginActivity login = startLogin();
        // onCreate starts PermissionCaptureActivity at once, so the first started intent is that
        // request.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionCaptureActivity.class.getName(), request.getComponent().getClassName());

        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.example.widget.ACTION_PERMISSION_RESULT");
        filter.addAction("com.example.widget.ACTION_PERMISSION_SHOW_RATIONALE");
        Context app = RuntimeEnvironment.getApplication();
        // The receiver collects both the result action and the rationale action, in the order they
        // are broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        // granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The same request intent is answered twice, each time by a new capture activity, and the
        // permission state set just before decides the outcome.
        answer(request);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        Intent result = received.get(0);
        // A granted answer is one broadcast carrying request code 0, the requested permission and
        // PERMISSION_GRANTED.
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
        // The grant results are read from checkSelfPermission for each requested permission, so
        // whatever was granted or denied on the application shadow beforehand is what gets
        // reported. The capture activity must finish once it has handled the answer.
        PermissionCaptureActivity capture = Robolectric.buildActivity(PermissionCaptureActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        int[] grants = new int[asked.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = capture.checkSelfPermission(asked.requestedPermissions[i]);
        }
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
        assertTrue(capture.isFinishing());
    }

    @Test
    public void loginStoresTheTokenAndCredentialsAndReturnsOk() throws Exception {
        LoginActivity activity = startLogin();
        type(activity, R.id.inputUsuario, "ana");
        type(activity, R.id.contraUsuario, "ana123");
        // The click sends the nick and password to the stub server, and the activity finishes only
        // after a successful reply.
        activity.findViewById(R.id.btn_ok_Usuario).performClick();
        waitFor(activity::isFinishing);

        Data.User ana = server.data.userByNick("ana");
        // The token the server issued for the user is stored locally, and the server keeps the FCM
        // token from the starting intent.
        assertEquals(ana.token, prefs().getString("tokenUsuario", null));
        assertEquals("fcm-1", ana.fcmToken);
        assertTrue(prefs().getBoolean("conectarInicio", false));
        assertEquals("ana", prefs().getString("usuarioPrefs", null));
        assertEquals("", prefs().getString("passPrefs", "")); // the typed password is not kept
        assertEquals("", prefs().getString("emailPrefs", null));
        assertFalse(prefs().getBoolean("usuGoogle", true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent returns both the nick and the server's user id to the caller.
        assertEquals("ana", shadowOf(activity).getResultIntent().getStringExtra("nick"));
        assertEquals(ana.id, shadowOf(activity).getResultIntent().getIntExtra("idUsuario", 0));

        // the next login fills in her nick, not her password
        LoginActivity again = startLogin();
        assertEquals("ana", ((EditText) again.findViewById(R.id.inputUsuario)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.contraUsuario)).getText().toString());
    }

    @Test
    public void unknownNickOrWrongPasswordSaysTheUserDoesNotExist() throws Exception {
        // An unknown nick and a wrong password for a known nick give the same message. Each case
        // uses a fresh activity.
        String[][] cases = {{"nadie", "nadie123"}, {"ana", "otra"}};
        for (String[] c : cases) {
            LoginActivity activity = startLogin();
            type(activity, R.id.inputUsuario, c[0]);
            type(activity, R.id.contraUsuario, c[1]);
            activity.findViewById(R.id.btn_ok_Usuario).performClick();
            TextView error = activity.findViewById(R.id.edErrorLogin);
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("El usuario no existe", error.getText().toString());
            assertFalse(activity.isFinishing());
        }
        // A failed login never writes conectarInicio.
        assertFalse(prefs().contains("conectarInicio"));
    }

    @Test
    public void registerCreatesTheAccountAndATakenNickIsRefused() throws Exception {
        // register fills the form and sends it; the wait covers the server round trip.
        LoginActivity activity = register("nuevo", "clave1", "nuevo@example.com");
        waitFor(activity::isFinishing);
        Data.User created = server.data.userByNick("nuevo");
        assertEquals("nuevo@example.com", created.email);
        // The server stores the password as ViewUtils.encryptPassword of the typed one, and the
        // local passPrefs stays empty.
        assertEquals(ViewUtils.encryptPassword("clave1"), created.pass);
        assertEquals(created.token, prefs().getString("tokenUsuario", null));
        assertEquals("nuevo@example.com", prefs().getString("emailPrefs", null));
        assertEquals("", prefs().getString("passPrefs", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(created.id, shadowOf(activity).getResultIntent().getIntExtra("idUsuario", 0));

        int users = server.data.users.size();
        // This nick is already in the stub data, so the server refuses it, the user count stays
        // the same and the activity stays open on the registration error.
        LoginActivity again = register("Marta", "clave2", "otra@example.com");
        TextView error = again.findViewById(R.id.edError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Ya existe un usuario con ese Nick", error.getText().toString());
        assertEquals(users, server.data.users.size());
        assertFalse(again.isFinishing());
    }

    private LoginActivity register(String nick, String pass, String email) {
        LoginActivity activity = startLogin();
        // Both password fields get the same value and the terms box is ticked, so local validation
        // passes and the request reaches the server. The method returns without waiting for the
        // reply.
        activity.findViewById(R.id.btn_registrar_usuario).performClick();
        type(activity, R.id.inputUsuarioReg, nick);
        type(activity, R.id.contraUsuarioReg, pass);
        type(activity, R.id.contraUsuario2Reg, pass);
        type(activity, R.id.emailUsuario, email);
        activity.findViewById(R.id.checkPolitica).performClick();
        activity.findViewById(R.id.btn_ok_UsuarioReg).performClick();
        return activity;
    }

    @Test
    public void googleSignInCreatesTheGoogleUserAndLogsIn() throws Exception {
        LoginActivity activity = startLogin();
        // The first start-for-result is onCreate's permission request; removing it makes the next
        // one the sign-in intent.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request of onCreate
        ((ViewGroup) activity.findViewById(R.id.btn_sign_in)).getChildAt(0).performClick(); // its button
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // The account fields go back as the sign-in result; the photo URL carries size 96 and the
        // server is expected to store it with size 400.
        Intent account = new Intent().putExtra("id", "g-1001").putExtra("email", "ana.g@example.com")
                .putExtra("displayName", "ana").putExtra("photoUrl", "https://photos.example/ana.jpg?sz=96");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        waitFor(activity::isFinishing);

        // The new Google user is taken as the last entry of the server's list, which relies on
        // users being appended.
        Data.User google = server.data.users.get(server.data.users.size() - 1);
        // The display name is already taken as a nick, so the server stores it with a 2 appended.
        assertEquals("ana2", google.nick); // "ana" is taken
        assertEquals(ViewUtils.encryptPassword("g-1001"), google.pass);
        assertEquals("https://photos.example/ana.jpg?sz=400", google.image);
        assertEquals(google.token, prefs().getString("tokenUsuario", null));
        assertEquals("ana2", prefs().getString("usuarioPrefs", null));
        // For a Google user the Google id is kept as passPrefs and usuGoogle is set. A plain login
        // keeps passPrefs empty.
        assertEquals("g-1001", prefs().getString("passPrefs", null));
        assertEquals("ana.g@example.com", prefs().getString("emailPrefs", null));
        assertTrue(prefs().getBoolean("usuGoogle", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(google.id, shadowOf(activity).getResultIntent().getIntExtra("idUsuario", 0));

        // the next login offers the Google user, and Conectar logs him in again
        LoginActivity again = startLogin();
        // The second button appears only because the saved preferences mark a Google user.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_ok_Usuario2).getVisibility());
        again.findViewById(R.id.btn_ok_Usuario2).performClick();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(google.id, shadowOf(again).getResultIntent().getIntExtra("idUsuario", 0));
    }

    @Test
    public void googleSignInWithTheServerUnreachableIsNoLogin() throws Exception {
        prefs().edit().putString("dir_soap", "http://127.0.0.1:1/soap").commit(); // nothing listens there
        LoginActivity activity = startLogin();
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request of onCreate
        ((ViewGroup) activity.findViewById(R.id.btn_sign_in)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        Intent account = new Intent().putExtra("id", "g-1002").putExtra("email", "luis.g@example.com").putExtra("displayName", "luis");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);

        TextView error = activity.findViewById(R.id.edErrorLogin);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The connection failure is shown as the login error, and the activity stays open with
        // RESULT_CANCELED.
        assertEquals("Error de conexión, inténtalo más tarde.", error.getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Nothing marks the user as connected when the server cannot be reached.
        assertFalse(prefs().contains("conectarInicio"));
    }
}
