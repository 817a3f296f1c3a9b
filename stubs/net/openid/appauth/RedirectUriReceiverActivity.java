/*
 * Stand-in for AppAuth's redirect receiver (AppAuth is not served here). When the browser comes
 * back to the app's redirect uri, it finds the request waiting for that state and sends its
 * completion intent with the response (a code) or the exception (an error) filled in as extras,
 * then closes. An intent without a redirect uri (the completion itself) is left to the subclass.
 */
package net.openid.appauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

public class RedirectUriReceiverActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri redirect = getIntent().getData();
        if (redirect == null) {
            return;
        }
        Pair<AuthorizationRequest, PendingIntent> waiting = AuthorizationService.pending.remove(redirect.getQueryParameter("state"));
        if (waiting != null) {
            Intent result = new Intent();
            String error = redirect.getQueryParameter("error");
            if (error == null) {
                result.putExtra(AuthorizationResponse.EXTRA, AuthorizationResponse.toBundle(waiting.first, redirect.getQueryParameter("code")));
            } else {
                String description = redirect.getQueryParameter("error_description");
                result.putExtra(AuthorizationException.EXTRA, new String[] {error, description != null ? description : error});
            }
            try {
                waiting.second.send(this, 0, result);
            } catch (PendingIntent.CanceledException e) {
                Log.w("AppAuth", "completion intent cancelled", e);
            }
        }
        finish();
    }
}
