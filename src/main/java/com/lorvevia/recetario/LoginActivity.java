/*
 * Lets a user sign in or register against a SOAP web service, either with a nickname and password
 * or with a Google account, and hands the outcome back to the activity that launched it. Button
 * clicks start one of three flows. Each builds a Runnable and runs it on a new background thread
 * that calls sendUserRequest or sendGoogleUserRequest. The thread then posts message 0 (Google), 1
 * (login) or 2 (register) to resultHandler. The send methods report only through shared fields:
 * nickname is reset to null and filled in on success, while userId, password, email and googleUser
 * carry the reply. resultHandler reads those fields on the main thread, shows an error or saves
 * the session in default SharedPreferences, sets RESULT_OK and finishes, and onCreate prefills the
 * form from the same preferences.
 */
package com.lorvevia.recetario;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.lorvevia.recetario.beans.RowUsuario;
import com.lorvevia.utils.ViewUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "MainActivity";
    private GoogleSignInClient signInClient;
    private SignInButton signInButton;
    Toolbar toolbar;
    /**
     * Endpoint for every SOAP call, read in onCreate from the dir_soap preference, with a built-in
     * default.
     */
    private String soapUrl;
    /**
     * Doubles as the success flag: each send method sets it to null first and fills it only after
     * a reply is parsed, so resultHandler treats null as a failed request.
     */
    private String nickname;
    private String password;
    private String email;
    /**
     * Server-assigned id taken from the reply's _id; resultHandler reads -1 as an unknown user on
     * login or a taken nick on registration. It keeps its previous value when the reply has no
     * _id.
     */
    private int userId;
    /**
     * Push token sent as fcm_token with every request; onCreate replaces it with the fcmToken
     * extra of the launching intent.
     */
    private String fcmToken = "";
    /**
     * Whether the session belongs to a Google account; written to the usuGoogle preference and
     * intent extra.
     */
    private boolean googleUser;
    /**
     * Set only by the saved-Google-user button, so that sendUserRequest marks that plain-endpoint
     * login as a Google session.
     */
    private boolean googleLogin = false;
    /**
     * Mirrors the terms checkbox; registration is refused while it is false.
     */
    private boolean termsAccepted = false;


    /**
     * Switches from the saved-Google-user panel back to the plain login panel. It clears both
     * inputs so the prefilled Google credentials are not resent, and hides the two buttons that
     * belong only to the Google panel.
     */
    private void showNormalLogin(){
        signInButton.setVisibility(View.VISIBLE);
        RelativeLayout usuGoogle = findViewById(R.id.usuario_google);
        RelativeLayout cambiaGoogle = findViewById(R.id.cambia_usuario_google);
        RelativeLayout logNormal = findViewById(R.id.loginNormal);

        EditText nick = findViewById(R.id.inputUsuario);
        nick.setText("");

        EditText pass = findViewById(R.id.contraUsuario);
        pass.setText("");

        usuGoogle.setVisibility(View.GONE);
        cambiaGoogle.setVisibility(View.GONE);
        logNormal.setVisibility(View.VISIBLE);
        Button btnOk2 = findViewById(R.id.btn_ok_Usuario2);
        Button btnCambia = findViewById(R.id.btn_cambia);
        btnOk2.setVisibility(View.GONE);
        btnCambia.setVisibility(View.GONE);

    }

    /**
     * Holds the most recent background job; each flow overwrites it before starting its own
     * thread.
     */
    private Runnable loginTask;
    /**
     * Obtenemos los datos del usuario de Google y creamos/logueamos el usuario
     */
    private void signInWithGoogleAccount() {

        try {
            // Reads the account left by the last successful Google sign-in; when there is none,
            // nothing happens and no loading overlay appears.
            final GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
            if (acct != null) {
                final String name = acct.getDisplayName();

                final String email = acct.getEmail();
                // The account id is sent as the password and is hashed in sendGoogleUserRequest
                // like any other password.
                final String pass = acct.getId();
                final String imageUrl;
                if (acct.getPhotoUrl() != null) {

                    String photoUrl = acct.getPhotoUrl().toString();
                    // Drops the last two characters of the photo URL and appends 400, so a URL
                    // ending in abc96 becomes abc400.
                    imageUrl = photoUrl.substring(0, photoUrl.length() - (2)) + "400";

                } else {
                    imageUrl = "";
                }

                Log.e(TAG, "Name: " + name  + ", plusProfile: " + imageUrl
                        + ", email: " + email
                        + ", Image: " + imageUrl);

                // Runs the network request off the main thread, then posts message 0 so
                // resultHandler ends the Google flow on the UI thread.
                loginTask = new Runnable() {
                    @Override
                    public void run() {
                        sendGoogleUserRequest(name, pass, email, imageUrl, true);
                        resultHandler.sendEmptyMessage(0);
                    }
                };
                Thread thread = new Thread(null, loginTask, "MagentoBackground");
                thread.start();
                // The overlay is hidden again by resultHandler once message 0 arrives.
                showLoading();

            }
        } catch (Exception e){
            e.printStackTrace();
            TextView error = findViewById(R.id.edErrorLogin);
            error.setVisibility(View.VISIBLE);
            error.setText("Error de conexión, inténtalo más tarde.");
            Toast.makeText(getApplicationContext(),"Error de conexión, inténtalo más tarde.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Handles the result returned by the Google sign-in intent
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when the sign-in intent failed or was cancelled. On
            // success the returned account is only logged, since signInWithGoogleAccount reads the
            // last signed-in account again.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.w(TAG, "signInResult:failed code=" +
                    account.getEmail());
            signInWithGoogleAccount();
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Returns false for null or empty input before applying the platform email pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void attemptLogin(){
        // Attempt login
        final EditText edUsuarioLog = (EditText) findViewById(R.id.inputUsuario);
        final EditText edPasswordLog = (EditText) findViewById(R.id.contraUsuario);

        // Values are read here on the main thread and captured as finals, because the background
        // thread must not touch the views.
        final String pass = edPasswordLog.getText().toString();
        final String nick = edUsuarioLog.getText().toString();

        loginTask = new Runnable() {
            @Override
            public void run() {
                // Login sends an empty email and registro false; when googleLogin is set,
                // sendUserRequest fills the email in from the emailPrefs preference.
                sendUserRequest(nick, pass, "" , false);
                resultHandler.sendEmptyMessage(1);
            }
        };
        Thread thread = new Thread(null, loginTask, "MagentoBackground");
        thread.start();

        showLoading();
    }

    /**
     * Hides the login panel and shows the registration panel; no input is cleared.
     */
    private void showRegisterForm(){
        RelativeLayout logNormal = findViewById(R.id.loginNormal);
        RelativeLayout regNormal = findViewById(R.id.registroNormal);
        logNormal.setVisibility(View.GONE);
        regNormal.setVisibility(View.VISIBLE);
    }

    private void attemptRegister(){
        // Register email account
        final EditText edUsuarioReg = (EditText) findViewById(R.id.inputUsuarioReg);
        final EditText edPasswordReg = (EditText) findViewById(R.id.contraUsuarioReg);
        final EditText edPasswordRep = (EditText) findViewById(R.id.contraUsuario2Reg);
        final EditText edEmailReg = (EditText) findViewById(R.id.emailUsuario);
        final TextView edError = findViewById(R.id.edError);

        final String pass = edPasswordReg.getText().toString();
        String passRep = edPasswordRep.getText().toString();
        final String nick = edUsuarioReg.getText().toString();
        final String email = edEmailReg.getText().toString();

        // Checks run in a fixed order, and only the first failing one is shown: single quote,
        // double quote, nick length, password length, password repeat, email format, then terms.
        if (pass.contains("'") || nick.contains("'") || email.contains("'")) {
            edError.setVisibility(View.VISIBLE);
            edError.setText("Has introducido caracteres inválidos: [']");
        }else {
            if (pass.contains("\"") || nick.contains("\"") || email.contains("\"")) {
                edError.setVisibility(View.VISIBLE);
                edError.setText("Has introducido caracteres inválidos: [\"]");
            } else {
                // A length of exactly 4 is accepted, so abc is rejected and abcd passes; the
                // password check below uses the same limit.
                if (nick.length() < 4){
                    edError.setVisibility(View.VISIBLE);
                    edError.setText("El Nick debe tener más de 4 caracteres");
                }else {
                    if (pass.length() < 4) {
                        edError.setVisibility(View.VISIBLE);
                        edError.setText("La contraseña debe tener más de 4 caracteres");
                    } else {
                        if (!pass.equals(passRep)) {
                            edError.setVisibility(View.VISIBLE);
                            edError.setText("Las contraseñas no coinciden");
                        } else {
                            // An empty email is rejected as well
                            boolean matches=false;
                            // isValidEmail also rejects empty input, so this guard only skips the
                            // call; matches stays false for an empty field.
                            if (email != null && !email.equals("")){
                                matches = isValidEmail(email);
                            }


                            if (!matches) {
                                edError.setVisibility(View.VISIBLE);
                                edError.setText("El formato del email es incorrecto");
                            } else {
                                if (!termsAccepted){
                                    edError.setVisibility(View.VISIBLE);
                                    edError.setText("Debes aceptar las condiciones de uso");
                                }else {
                                    edError.setVisibility(View.GONE);
                                    // Registration sends registro true and posts message 2, which
                                    // resultHandler answers with errors in the registration form's
                                    // edError view.
                                    loginTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            sendUserRequest(nick, pass, email, true);
                                            resultHandler.sendEmptyMessage(2);
                                        }
                                    };
                                    Thread thread = new Thread(null, loginTask, "MagentoBackground");
                                    thread.start();
                                    showLoading();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True while a resolution intent from startResolution is showing, so further connection
     * failures don't start another one.
     */
    private boolean isResolving;
    private boolean resolveOnFailure;
    /**
     * Last failure with a resolution reported to onConnectionFailed; startResolution acts only on
     * this value.
     */
    private ConnectionResult connectionResult;

    /**
     * Intent use for resolving sign in errors
     */
    private void startResolution() {
        // Does nothing unless a stored failure can be resolved. If sending the intent fails, the
        // overlay and the flag are reset.
        if (connectionResult != null && connectionResult.hasResolution()) {
            try {
                showLoading();
                isResolving = true;
                // Uses request code 0, the same code as the Google sign-in intent, so this result
                // also passes through handleSignInResult in onActivityResult.
                connectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                hideLoading();
                isResolving = false;
            }
        }
    }


    /**
     * Inicia el proceso de autenticación de Google
     */
    private void signInWithGoogle() {

        // Requests the email and basic profile on top of the default sign-in, as
        // signInWithGoogleAccount reads the email, display name and photo.
        GoogleSignInOptions.Builder aBuilder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        aBuilder.requestEmail();
        aBuilder.requestProfile();
        GoogleSignInOptions gso = aBuilder.build();


        signInClient = GoogleSignIn.getClient(this, gso);

        if (signInClient != null){
            // Signs out first and launches the sign-in intent only once that completes, so the
            // intent starts with no account cached by this client. The result returns to
            // onActivityResult with request code 0.
            signInClient
                    .signOut()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Intent signInIntent = signInClient.getSignInIntent();
                            startActivityForResult(signInIntent, 0);
                        }
                    });

        }
    }



    /**
     * Used by onConnectionSuspended to bring the Google button back.
     */
    private void setSignInButtonHidden(boolean isSignedIn) {
        if (isSignedIn) {
            signInButton.setVisibility(View.GONE);

        } else {
            signInButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without a resolution, Play services shows its own error dialog for the code and nothing
        // else happens. With one, the result is stored unless a resolution is already running, and
        // it is started at once only when resolveOnFailure is set.
        hideLoading();

        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),
                    this, 0).show();
            return;
        }

        if (!isResolving) {
            this.connectionResult = connectionResult;

            if (resolveOnFailure) {
                startResolution();
            }
        }
    }

    /**
     * Oculta la barra de progreso
     */
    protected void hideLoading() {
        findViewById(R.id.relative_loading).setVisibility(View.GONE);
    }

    /**
     * Se manda un login con usuario y contraseña normal
     */
    public RowUsuario sendUserRequest(String pNick, String pass, String email, boolean registro) {
        // Cleared first so that resultHandler sees null unless this call gets as far as parsing a
        // reply.
        nickname = null;

        String user_nick = pNick;
        String url = soapUrl;
        String cryptPass = pass;
        try {
            // The password is hashed by ViewUtils before sending; if hashing throws, cryptPass
            // keeps the value passed in.
            cryptPass = ViewUtils.encryptPassword(pass);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Builds a setUsuario request with nick, hashed pass, email, the registro flag and the
        // push token, wrapped in a SOAP 1.1 envelope.
        SoapObject soapRequest = new SoapObject("urn:setUsuario", "setUsuario");
        soapRequest.addProperty("nick", user_nick);
        soapRequest.addProperty("pass", cryptPass);
        soapRequest.addProperty("email", email);
        soapRequest.addProperty("registro", registro);
        soapRequest.addProperty("fcm_token", fcmToken);

        SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapRequest);
        Transport transport = new HttpTransportSE(url);

        int tries = 0;
        int max_tries = 5;
        // Up to five attempts. Any exception, whether from the transport, a cast or a missing
        // token property, counts as one failed attempt, and the same envelope is sent again. After
        // five failures nickname is still null.
        while (tries < max_tries) {
            try {
                transport.call("urn:setUsuario#RowUsuario", envelope);
                SoapObject result = (SoapObject) envelope.bodyIn;

                // Only the first property of the reply body is read.
                for (int i = 0; i < 1; i++) {
                    SoapObject mi = (SoapObject) result.getProperty(i);
                    if (mi.getProperty("_id") != null) {
                        userId = Integer.parseInt(mi.getProperty("_id").toString());
                    }
                    // A reply without token throws here, before nickname is set, so it is treated
                    // like a failed attempt.
                    String token = mi.getProperty("token").toString();

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = sp.edit();
                    // The session token is committed synchronously under tokenUsuario, even before
                    // the handler decides whether the login succeeded.
                    edit.putString("tokenUsuario", token);
                    edit.commit();
                    nickname = pNick;
                    password = pass;
                    this.email = email;
                    // For the saved-Google-user button, the login goes through this plain endpoint
                    // but the session is marked as Google. The empty email that attemptLogin
                    // always sends is then replaced with the stored emailPrefs value.
                    if (!googleLogin){
                        googleUser = false;
                    }else{
                        googleUser = true;
                        if (email.equals("")){
                            this.email = sp.getString("emailPrefs", "");
                        }

                    }

                }


                // Returns null on success as well; callers read the outcome from the fields, not
                // from the return value.
                return null;
            } catch (Exception e) {
                tries++;
            }
        }

        return null;
    }
    /**
     * Se manda un login con usuario de Google
     */
    public RowUsuario sendGoogleUserRequest(String pNick, String pass, String email, String imagenUrl, boolean registro) {
        // Same flow as sendUserRequest, but against setUsuarioGoogle and with the photo URL added
        // as imagen.
        nickname = null;

        String user_nick = pNick;
        String url = soapUrl;
        String cryptPass = pass;
        try {
            cryptPass = ViewUtils.encryptPassword(pass);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        SoapObject soapRequest = new SoapObject("urn:setUsuarioGoogle", "setUsuarioGoogle");
        soapRequest.addProperty("nick", user_nick);
        soapRequest.addProperty("pass", cryptPass);
        soapRequest.addProperty("email", email);
        soapRequest.addProperty("imagen", imagenUrl);
        soapRequest.addProperty("registro", registro);
        soapRequest.addProperty("fcm_token", fcmToken);

        SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapRequest);
        Transport transport = new HttpTransportSE(url);

        int tries = 0;
        int max_tries = 5;
        while (tries < max_tries) {
            try {
                transport.call("urn:setUsuarioGoogle#RowUsuario", envelope);
                SoapObject result = (SoapObject) envelope.bodyIn;

                for (int i = 0; i < 1; i++) {
                    SoapObject mi = (SoapObject) result.getProperty(i);
                    if (mi.getProperty("_id") != null) {
                        userId = Integer.parseInt(mi.getProperty("_id").toString());
                    }
                    String token = mi.getProperty("token").toString();

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("tokenUsuario", token);
                    edit.commit();

                    // Here nickname comes from the server's nick property rather than the display
                    // name that was sent. If the reply has no nick, the handler reports a
                    // connection error even though the token was stored.
                    if (mi.getProperty("nick") != null) {
                        nickname = mi.getProperty("nick").toString();
                    }

                    password = pass;
                    this.email = email;
                    // Every successful Google request marks the session as Google, whatever
                    // googleLogin holds.
                    googleUser = true;

                }
                return null;
            } catch (Exception e) {
                tries++;
            }
        }

        return null;
    }

    /**
     * Created on the main thread, so messages from the background threads are handled there, where
     * views may be changed. Message 0 ends the Google flow, 1 the login flow and 2 the
     * registration flow; every path that doesn't return early reaches finish() below.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                hideLoading();
                // For Google sign-in only a null nickname counts as an error; a userId of -1 is
                // not checked.
                if (nickname == null){
                    TextView error = findViewById(R.id.edErrorLogin);
                    error.setVisibility(View.VISIBLE);
                    error.setText("Error de conexión, inténtalo más tarde.");
                    return;
                }

                Intent intent = getIntent();
                intent.putExtra("email", email);
                intent.putExtra("pass", password);
                intent.putExtra("nick", nickname);
                intent.putExtra("usuGoogle", googleUser);
                intent.putExtra("idUsuario", userId);

                // Saves the session so the next onCreate can prefill it; conectarInicio is set
                // true on every success path.
                SharedPreferences.Editor settings = android.preference.PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                settings.putBoolean("conectarInicio", true);
                settings.putString("usuarioPrefs", nickname);
                // Unlike messages 1 and 2, the Google path always stores the password, which here
                // is the account id that was sent.
                settings.putString("passPrefs", password);
                settings.putString("emailPrefs", email);
                settings.putBoolean("usuGoogle", googleUser);
                settings.commit();
                // Replaces the RESULT_CANCELED set in onCreate; the extras were put on the same
                // getIntent() object, so they travel with the result.
                setResult(RESULT_OK, getIntent());
            }
            if (msg.what == 1){
                hideLoading();
                TextView error = findViewById(R.id.edErrorLogin);
                if (nickname == null){
                    error.setVisibility(View.VISIBLE);
                    error.setText("Error de conexión, inténtalo más tarde.");
                    return;
                }else{


                    // An _id of -1 in the reply is shown as a user that does not exist, and the
                    // screen stays open for another try.
                    if (userId == -1){
                        error.setVisibility(View.VISIBLE);
                        error.setText("El usuario no existe");
                        return;
                    }else {
                        Intent intent = getIntent();
                        intent.putExtra("email", email);
                        intent.putExtra("pass", password);
                        intent.putExtra("nick", nickname);
                        intent.putExtra("usuGoogle", googleUser);
                        intent.putExtra("idUsuario", userId);

                        SharedPreferences.Editor settings = android.preference.PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                        settings.putBoolean("conectarInicio", true);
                        settings.putString("usuarioPrefs", nickname);
                        // Only Google sessions keep the password in preferences; plain logins
                        // store an empty string, so the next onCreate prefills just the nick.
                        settings.putString("passPrefs", googleUser ? password : "");
                        settings.putString("emailPrefs", email);
                        settings.putBoolean("usuGoogle", googleUser);
                        settings.commit();


                        setResult(RESULT_OK, getIntent());
                    }
                }
            }
            if (msg.what == 2){
                hideLoading();
                TextView error = findViewById(R.id.edError);
                if (nickname == null){
                    error.setVisibility(View.VISIBLE);
                    error.setText("Error de conexión, inténtalo más tarde.");
                    return;
                }else{
                    // On registration the same -1 means the nick is already taken; the message
                    // goes to edError in the registration form.
                    if (userId == -1){
                        error.setVisibility(View.VISIBLE);
                        error.setText("Ya existe un usuario con ese Nick");
                        return;
                    }else {
                        Intent intent = getIntent();
                        intent.putExtra("email", email);
                        intent.putExtra("pass", password);
                        intent.putExtra("nick", nickname);
                        intent.putExtra("usuGoogle", googleUser);
                        intent.putExtra("idUsuario", userId);

                        SharedPreferences.Editor settings = android.preference.PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                        settings.putBoolean("conectarInicio", true);
                        settings.putString("usuarioPrefs", nickname);
                        settings.putString("passPrefs", googleUser ? password : "");
                        settings.putString("emailPrefs", email);
                        settings.putBoolean("usuGoogle", googleUser);
                        settings.commit();


                        setResult(RESULT_OK, getIntent());
                    }
                }
            }
            // Reached after a success or when msg.what is none of 0, 1 or 2; error paths return
            // earlier so the user can retry.
            finish();
        }
    };

    /**
     * Muestra la barra de progreso
     */
    protected void showLoading() {
        findViewById(R.id.relative_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Clears resolveOnFailure so later connection failures are only stored, then runs the
        // Google account flow.
        resolveOnFailure = false;
        signInWithGoogleAccount();
        hideLoading();
    }

    @Override
    public void onConnectionSuspended(int i) {
        setSignInButtonHidden(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 covers both the Google sign-in intent and a connection resolution.
        if (requestCode == 0) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The saved-Google-user panel's button reuses the plain login path with googleLogin
            // set.
            case R.id.btn_ok_Usuario2:
                googleLogin=true;
                attemptLogin();
                break;
            case R.id.btn_ok_Usuario:
                attemptLogin();
                break;
            case R.id.btn_registrar_usuario:
                showRegisterForm();
                break;
            case R.id.btn_ok_UsuarioReg:
                attemptRegister();
                break;
            case R.id.btn_cambia:
                showNormalLogin();
                break;
            case R.id.btn_sign_in:
                signInWithGoogle();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ViewUtils.applyStyle(this, getWindow().getDecorView());
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Login");


        // The launching intent must carry extras; without them getExtras() returns null and this
        // line throws.
        fcmToken = getIntent().getExtras().getString("fcmToken");


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        soapUrl = prefs.getString("dir_soap", "https://service.example/token-secure-ws-fcm.php");

        setSupportActionBar(toolbar);
        // Cancelled is the default result; resultHandler replaces it with RESULT_OK only on
        // success.
        setResult(RESULT_CANCELED, getIntent());


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        signInButton = (SignInButton) findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(this);


        Button btnOk = findViewById(R.id.btn_ok_Usuario);
        Button btnReg = findViewById(R.id.btn_registrar_usuario);
        Button btnOkReg = findViewById(R.id.btn_ok_UsuarioReg);

        Button btnOk2 = findViewById(R.id.btn_ok_Usuario2);
        Button btnCambia = findViewById(R.id.btn_cambia);

        btnOk2.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        btnOkReg.setOnClickListener(this);
        btnCambia.setOnClickListener(this);

        SpannableString content = new SpannableString("He leído y acepto los términos y condiciones");
        // Underlines the whole terms text. Tapping the text opens PrivacyPolicyDialog, while
        // acceptance comes only from the separate checkbox below.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        TextView tv = findViewById(R.id.textPolitica);
        tv.setText(content);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyDialog cd = new PrivacyPolicyDialog(LoginActivity.this);
                cd.show();
            }
        });

        CheckBox checkTerms = findViewById(R.id.checkPolitica);
        // Listens to clicks rather than check changes; termsAccepted copies the checkbox state
        // after each click.
        checkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cbox = (CheckBox) view;
                if (cbox.isChecked()){
                    termsAccepted = true;
                }else{
                    termsAccepted = false;
                }
            }
        });


        SharedPreferences logPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The saved session decides the layout. A plain user gets the stored nick and password in
        // the login fields. A Google user sees the Google panels with the nick, the quick-login
        // and switch buttons, and the normal panel is hidden.
        boolean usuGoogle = logPrefs.getBoolean("usuGoogle", false);
        if (!usuGoogle){

            String usuario = logPrefs.getString("usuarioPrefs", "");
            String password = logPrefs.getString("passPrefs", "");

            EditText edUsuario = findViewById(R.id.inputUsuario);
            edUsuario.setText(usuario);

            EditText edPassword = findViewById(R.id.contraUsuario);
            edPassword.setText(password);

        }else{
            signInButton.setVisibility(View.GONE);

            RelativeLayout layoutUsuGoogle = findViewById(R.id.usuario_google);
            RelativeLayout cambiaGoogle = findViewById(R.id.cambia_usuario_google);
            RelativeLayout logNormal = findViewById(R.id.loginNormal);

            String usuario = logPrefs.getString("usuarioPrefs", "");
            // The hidden login fields are still filled, because btn_ok_Usuario2 runs attemptLogin,
            // which reads them.
            String password = logPrefs.getString("passPrefs", "");

            EditText edUsuario = findViewById(R.id.inputUsuario);
            edUsuario.setText(usuario);

            EditText edPassword = findViewById(R.id.contraUsuario);
            edPassword.setText(password);

            TextView textUsuGoogle = findViewById(R.id.textUsuGoogle1);
            textUsuGoogle.setText(usuario);

            layoutUsuGoogle.setVisibility(View.VISIBLE);
            cambiaGoogle.setVisibility(View.VISIBLE);
            logNormal.setVisibility(View.GONE);
            btnOk2.setVisibility(View.VISIBLE);
            btnCambia.setVisibility(View.VISIBLE);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // GET_ACCOUNTS is a runtime permission from API 23 on, so it is requested only on
            // those versions.
            PermissionHelper.requestPermission(this, android.Manifest.permission.GET_ACCOUNTS, 0, true);

        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item != null) {
            // Any menu item, including the up arrow enabled in onCreate, closes the screen and
            // leaves the RESULT_CANCELED set in onCreate.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("usuGoogle",false)){

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
