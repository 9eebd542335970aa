/*
 * Hosts RSOScreenLockPresenter in a blank, zero-size activity while the system credential screen
 * is shown. onCreate starts the credential screen only on a first launch. The result comes back
 * through onActivityResult, which forwards only the request and result codes to the presenter.
 * Back goes to the presenter, and closing runs through destroyView and finish.
 */
package jp.co.prilelor.ridsso.view.screenlock;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.prilelor.ridsso.R;

public class RSOScreenLockActivity
        extends AppCompatActivity
        implements RSOScreenLockView {

    private RSOScreenLockPresenter presenter;

    /**
     * Each value goes in as an extra under a fixed key, and the presenter receives this intent in
     * onCreate.
     */
    public static Intent createIntent(Context context, String loginAccount, String audience, String nonce, String oneTimeToken, AccountAuthenticatorResponse response) {

        final Intent intent = new Intent(context, RSOScreenLockActivity.class)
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
        // A zero-size window leaves only the system credential screen visible.
        window.setLayout(0, 0);

        presenter = new RSOScreenLockPresenter(this);
        presenter.onCreate(getIntent(), savedInstanceState);
        // After recreation the credential screen is already up and its result still comes here.
        if (savedInstanceState == null) {
            presenter.startScreenLock();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data intent is not forwarded; the presenter decides only on the request and result
        // codes.
        presenter.onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view; the screen-lock launch flag is left as it is.
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        presenter.finish();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing is left to the presenter after it has produced its
        // result.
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
