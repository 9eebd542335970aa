/*
 * Debug screen whose buttons reset the first-launch flags, open a store-app item URL through a
 * custom scheme, open the system developer options, and play a shared-element transition. onCreate
 * restores the saved connection-target index into the spinner, and onResume attaches all listeners
 * and reinitialises SSO. The spinner listener saves each selection, and from its second callback
 * on it also logs out, returns RESULT_OK and finishes, so the caller restarts against the new
 * target.
 */
package jp.co.solnevan.android.ponparemall.activity.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner

import androidx.core.app.ActivityOptionsCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.SplashActivity
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.DebugSettingsUtil
import jp.co.solnevan.android.ponparemall.util.SSOSettingUtil
import jp.co.solnevan.android.ponparemall.util.WebViewUtil

class DebugSettingActivity : Activity() {

    /**
     * Stays false until the spinner's first onItemSelected callback, which reports the restored
     * selection and must not trigger a logout.
     */
    private var forSpinner = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_setting)
        val spinner = findViewById(R.id.debug_spinner) as Spinner
        spinner.setSelection((DebugSettingsUtil.getNetworkAddressNo(this)))
    }

    override fun onResume() {
        super.onResume()
        setOnclickListener()
        SSOSettingUtil.initRIDSSO(this)
    }

    private fun setOnclickListener() {
        /** 初回起動 */
        val firstButton = findViewById(R.id.debug_first_boot_button) as Button
        // Writes FIRST_APP_FLG as true and FIRST_APP_INV_FLG as false with commit, which writes
        // synchronously, so the values are stored before SplashActivity starts.
        firstButton.setOnClickListener {
            val shared = getSharedPreferences("FIRST_APP", Context.MODE_PRIVATE)
            val editor = shared.edit()
            editor.putBoolean("FIRST_APP_FLG", true)
            editor.putBoolean("FIRST_APP_INV_FLG", false)
            editor.commit()

            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
        }

        /** ディープリンク */
        val urlButton = findViewById(R.id.debug_url_button) as Button
        urlButton.setOnClickListener {
            val textView = findViewById(R.id.debug_edit_text) as TextInputEditText
            val str = textView.text.toString()
            // An empty input shows an error on the layout, and so does a URL that
            // WebViewUtil.isStoreUrl rejects; only an accepted URL is passed on to
            // callStoreApplication.
            if (TextUtils.isEmpty(str)) {
                val layout = findViewById(R.id.debug_text_input_layout) as TextInputLayout
                layout.error = "入力は必須です"
            } else if (WebViewUtil.isStoreUrl(str)) {
                callStoreApplication(str)
            } else {
                val dl = findViewById(R.id.debug_text_input_layout) as TextInputLayout
                dl.error = "商品詳細urlじゃないですわ"
            }
        }

        /** 開発者向けオプション */
        val devButton = findViewById(R.id.debug_developer_button) as Button
        devButton.setOnClickListener {
            // The setting counts as enabled only when it reads 1 and defaults to 0 when absent; if
            // it is disabled, the click does nothing.
            val isDeveloperModeAllowed = Settings.Secure.getInt(contentResolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
            if (isDeveloperModeAllowed) {
                val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                startActivity(intent)
            }
        }

        /** SharedElement */
        val imageView = findViewById(R.id.debug_imageView) as ImageView
        imageView.setOnClickListener {
            val mActivity = this
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, findViewById(R.id.debug_imageView) as View, (findViewById(R.id.debug_imageView) as ImageView)
                    .transitionName)
            val intent = Intent(this@DebugSettingActivity, DebugSettingSubActivity::class.java)
            startActivity(intent, options.toBundle())
        }

        /** 接続先環境切り替え */
        val spinner = findViewById(R.id.debug_spinner) as Spinner?
        if (null != spinner) {
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    val context = applicationContext
                    // Saves the position even on the first callback, which rewrites the value that
                    // onCreate restored.
                    DebugSettingsUtil.setNetworkAddressNo(context, (findViewById(R.id.debug_spinner) as Spinner).selectedItemPosition)
                    // When forSpinner is true, any change of target logs out, re-runs SSO setup
                    // and finishes with RESULT_OK.
                    if (forSpinner) {
                        AccountUtil.logout(applicationContext)
                        setResult(Activity.RESULT_OK)
                        SSOSettingUtil.initRIDSSO(applicationContext)
                        finish()
                    }
                    forSpinner = true
                }

                override fun onNothingSelected(adapter: AdapterView<*>?) {}
            }
        }
        // Assigning a new click listener replaces the one set above, so clicking the image uses
        // the fixed transition name "debug_trans".
        imageView.setOnClickListener {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@DebugSettingActivity, findViewById(R.id.debug_imageView) as View, "debug_trans")
            val intent = Intent(this@DebugSettingActivity, DebugSettingSubActivity::class.java)
            startActivity(intent, options.toBundle())
        }
    }

    /**
     * 店舗アプリ経由で商品詳細を開く
     *
     * @param str 商品詳細URL
     */
    private fun callStoreApplication(str: String?) {
        val arr = str!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val shopUrl = arr[3]
        val itemManageId = arr[5]

        val builder = Uri.Builder()
        builder.scheme(getString(R.string.url_scheme_scheme))
        builder.authority(getString(R.string.url_scheme_host_item_detail))
        builder.appendQueryParameter("shopUrl", shopUrl)
        builder.appendQueryParameter("itemManageId", itemManageId)

        val checkUri = builder.build().toString()
        // Only launches the Intent when ApplicationUtils.isValidUrlScheme accepts the built URI;
        // otherwise the call does nothing.
        if (ApplicationUtils.isValidUrlScheme(this, checkUri)) {
            val i = Intent(Intent.ACTION_VIEW, builder.build())
            startActivityForResult(i, 21)
        }
    }
}
