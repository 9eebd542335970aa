/*
 * Hosts RSOFingerprintPresenter in a blank, zero-size activity and shows a dialog while the sensor
 * listens. The presenter receives the launch intent and saved state in onCreate. The dialog's
 * cancel button, cancelling the dialog, and Back all go to presenter.onBackPressed. Closing runs
 * through destroyView and finish, where the presenter's finish step runs before the activity
 * finishes.
 */
package jp.co.prilelor.ridsso.view.fingerprint;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.prilelor.ridsso.R;

public class RSOFingerprintActivity
        extends AppCompatActivity
        implements RSOFingerprintView {

    private RSOFingerprintPresenter presenter;
    private AlertDialog dialog;

    /**
     * Each value goes in as an extra under a fixed key, and the presenter receives this intent in
     * onCreate.
     */
    public static Intent createIntent(Context context, String loginAccount, String audience, String nonce, String oneTimeToken, AccountAuthenticatorResponse response) {

        final Intent intent = new Intent(context, RSOFingerprintActivity.class)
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
        // A zero-size window; only the dialog below is visible.
        window.setLayout(0, 0);

        presenter = new RSOFingerprintPresenter(this);
        // The presenter is set up before the dialog and the sensor, which both call into it.
        presenter.onCreate(getIntent(), savedInstanceState);

        // The dialog only tells the user to touch the sensor; the sensor listens on its own.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ridsso_fingerprint_actionbar_title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.onBackPressed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        presenter.onBackPressed();
                    }
                })
                .show();
        // onCreate always calls this, including after recreation; the presenter returns early once
        // its cancellation signal is gone.
        presenter.startListeningFingerprint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window does not outlive
        // the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        // Stops the sensor and clears the presenter's view, so a late success callback does
        // nothing.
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
