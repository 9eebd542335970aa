/*
 * Lets the user pick one of the SDK's accounts and returns the choice as the activity result. A
 * preset account name that matches an existing account returns that account with no dialog, and an
 * empty account list returns "not chosen" at once. Otherwise a dialog lists the account names
 * followed by an "other" item, and picking an account, picking other, or cancelling each call
 * setResult and then finish. Every result carries the client parameter read again from the
 * launching intent.
 */
package jp.co.prilelor.ridsso.view.chooseaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.internal.Logger;

/**
 * SSOアカウントの選択画面
 * <p>
 * 端末のSSOアカウントと「別のアカウント」を一覧で示し、選ばれた結果を起動元に返す。
 * <ul>
 * <li>アカウントを選んだ: RESULT_OK と "authAccount"、"accountType"</li>
 * <li>別のアカウント、またはアカウントがない: RESULT_FIRST_USER と error_code 106</li>
 * <li>取り消し: RESULT_CANCELED と error_code 100</li>
 * </ul>
 * どの結果も起動時の RSOClientParam を "loginParam" に持つ。
 */
public class RSOChooseAccountActivity extends Activity {
    private static final String TAG = RSOChooseAccountActivity.class.getSimpleName();

    /**
     * Extras written by createIntent; the account name may be null.
     */
    private static final String EXTRA_SSO_CLIENT_PARAM = "ssoClientParam";
    private static final String EXTRA_ACCOUNT_NAME = "accountName";

    /**
     * Result extras for error outcomes; the login parameter is added to every outcome.
     */
    private static final String RESULT_EXTRA_ERROR_CODE = "error_code";
    private static final String RESULT_EXTRA_ERROR_MESSAGE = "error_message";
    private static final String RESULT_EXTRA_LOGIN_PARAM = "loginParam";

    /**
     * Kept so onDestroy can dismiss it if the activity is destroyed while the dialog is showing.
     */
    private AlertDialog dialog;

    public static Intent createIntent(Context context, RSOClientParam clientParam, String accountName) {
        return new Intent(context, RSOChooseAccountActivity.class)
                .putExtra(EXTRA_SSO_CLIENT_PARAM, clientParam)
                .putExtra(EXTRA_ACCOUNT_NAME, accountName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Account[] accounts = RIDSSO.getAccounts(this);
        // A name that matches an account returns it at once; an empty or unknown name falls
        // through to the list.
        final String accountName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        if (!TextUtils.isEmpty(accountName)) {
            for (Account account : accounts) {
                if (accountName.equals(account.name)) {
                    finishWithAccount(account);
                    return;
                }
            }
        }
        // Checked after the name match, so with no accounts the result is always "not chosen",
        // with no dialog.
        if (accounts.length == 0) {
            finishWithError(RESULT_FIRST_USER, RIDSSO.Result.Error.Code.ACCOUNT_NOT_CHOSEN, "no account.");
            return;
        }

        // The last item chooses another account, which continues the login without a hint.
        final String[] items = new String[accounts.length + 1];
        // Accounts a and b give the items a, b, other; which 2 equals accounts.length and takes
        // the other branch.
        for (int i = 0; i < accounts.length; i++) {
            items[i] = accounts[i].name;
        }
        items[accounts.length] = getString(R.string.ridsso_choose_account_other);

        // The dialog theme is set here so that the activity itself can use a translucent theme.
        dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < accounts.length) {
                            finishWithAccount(accounts[which]);
                        } else {
                            finishWithError(RESULT_FIRST_USER, RIDSSO.Result.Error.Code.ACCOUNT_NOT_CHOSEN, "other account.");
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, for example with back, returns RESULT_CANCELED
                        // with the cancel code.
                        finishWithError(RESULT_CANCELED, RIDSSO.Result.Error.Code.CANCELED, "canceled.");
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void finishWithAccount(Account account) {
        Logger.d(TAG, "chosen account.");
        final Intent data = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                .putExtra(RESULT_EXTRA_LOGIN_PARAM, getLoginParam());
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(int resultCode, int errorCode, String errorMessage) {
        // The code is logged by name through toStringFromCode; the result intent carries the
        // number.
        Logger.d(TAG, "error " + RIDSSO.Result.Error.Code.toStringFromCode(errorCode) + " " + errorMessage);
        final Intent data = new Intent()
                .putExtra(RESULT_EXTRA_ERROR_CODE, errorCode)
                .putExtra(RESULT_EXTRA_ERROR_MESSAGE, errorMessage)
                .putExtra(RESULT_EXTRA_LOGIN_PARAM, getLoginParam());
        setResult(resultCode, data);
        finish();
    }

    private RSOClientParam getLoginParam() {
        // Read from the intent on each call, and null when createIntent was given no client
        // parameter.
        return getIntent().getParcelableExtra(EXTRA_SSO_CLIENT_PARAM);
    }
}
