/*
 * Shows no UI of its own: it sets a blank layout and shrinks its window to zero size, so only the
 * system biometric prompt appears. onCreate creates the presenter, passes it the launching intent
 * and saved state, then starts the prompt. Lifecycle, finish and back events all go to the
 * presenter. createIntent stores the login account, audience, nonce, one-time token and
 * authenticator response under fixed extra keys.
 */
package jp.co.prilelor.ridsso.view.biometric;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.prilelor.ridsso.R;

public class RSOBiometricAuthorizationActivity
        extends AppCompatActivity
        implements RSOBiometricAuthorizationView {

    private RSOBiometricAuthorizationPresenter presenter;

    public static Intent createIntent(Context context, String loginAccount, String audience, String nonce, String oneTimeToken, AccountAuthenticatorResponse response) {

        final Intent intent = new Intent(context, RSOBiometricAuthorizationActivity.class)
                .putExtra("loginAccount", loginAccount)
                .putExtra("audience", audience)
                .putExtra("nonce", nonce)
                .putExtra("oneTimeToken", oneTimeToken)
                .putExtra("authenticatorResponse", response);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ridsso_activity_blank);

        final Window window = getWindow();
        // A 0×0 window keeps this activity invisible behind the prompt.
        window.setLayout(0, 0);

        presenter = new RSOBiometricAuthorizationPresenter(this);
        presenter.onCreate(getIntent(), savedInstanceState);
        // The presenter has just been created, so its cancellation signal is fresh and the prompt
        // can be shown; after recreation a new presenter prompts again.
        presenter.startListeningBiometric();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        presenter.finish();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }


    @Override
    public Context getApplicationContextFromView() {
        return this.getApplicationContext();
    }

    @Override
    public void destroyView() {
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }


}
