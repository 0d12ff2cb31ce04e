/* Stand-in for Google Play services' GoogleSignIn (play-services-auth, not served here): the account the
 * sign-in screen answered with becomes the signed-in account, a real GoogleSignInAccount in a real Task.
 * The sign-in screen (GoogleSignInClient.getSignInIntent) answers with the extras "id", "email",
 * "displayName" and, if the account has one, "photoUrl"; no answer or no email means not signed in. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        // play-services-base's own factory: id, id token, email, display name, given name, family name,
        // photo, expiry (seconds), obfuscated id, granted scopes
        lastSignedInAccount = GoogleSignInAccount.zaa(data.getStringExtra("id"), null, data.getStringExtra("email"),
                data.getStringExtra("displayName"), null, null, photoUrl == null ? null : Uri.parse(photoUrl),
                Long.MAX_VALUE / 1000, data.getStringExtra("id"), new HashSet<Scope>());
        return Tasks.forResult(lastSignedInAccount);
    }

    static void signOut() {
        lastSignedInAccount = null;
    }
}
