/*
 * Shows an item's images in a full-screen swipeable pager with previous, next and close controls,
 * and hands the last viewed page index back to the caller. onCreate reads the item and starting
 * page from the intent, then setView wires the pager, buttons and fling layout before loading the
 * images. Page scrolls, image taps, fling movement and resume all go through showControlButton,
 * which cancels the running fade, shows the buttons again and starts a new delayed fade. Both the
 * close button and a fling dismiss end in resultPageFinish, which returns the position under
 * PARAM_PAGE_NO.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemImagePagerAdapter
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.ui.view.FlingLayout
import jp.co.solnevan.android.ponparemall.ui.view.PhotoViewPager

class ItemImageActivity : AbstractActivity() {
    /**
     * アイテム情報
     */
    private var itemInfo: ItemInfo? = null
    /**
     * ページ位置
     */
    var position = 0

    /**
     * コントロールボタンのアニメーション
     */
    private lateinit var controlAnimator: ValueAnimator
    /**
     * 画像アダプタ
     */
    private lateinit var imageAdapter: ItemImagePagerAdapter
    //コントロールボタンアルファ範囲割合
    private var alphaRangeRate = 1.0f

    /**
     * The extras are read before setView because setView uses itemInfo and position to fill the
     * adapter and jump to the starting page; a missing page extra gives 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_images)

        intent?.let {
            itemInfo = it.getParcelableExtra(ItemInfo::class.java.name)
            position = it.getIntExtra(PARAM_PAGE_NO, 0)
        }

        setView()
    }

    /**
     * 画面項目を作成します
     */
    fun setView() {
        imageAdapter = ItemImagePagerAdapter(this)

        imageAdapter?.let {
            val pager: PhotoViewPager = findViewById(R.id.viewer_item_images)

            //閉じるボタン
            findViewById<ImageButton>(R.id.button_item_images_close).setOnClickListener {
                resultPageFinish()
            }

            //前ボタン
            findViewById<ImageButton>(R.id.button_item_image_previous).setOnClickListener {
                // Moves back only when a lower index exists, so a tap on page 0 does nothing.
                if (pager.currentItem - 1 >= 0) {
                    pager.setCurrentItem(pager.currentItem - 1 ,true)
                }
            }
            //次ボタン
            findViewById<ImageButton>(R.id.button_item_image_next).setOnClickListener {
                // With no adapter the count is 0 and the pager never moves; for 5 images on index
                // 4, next is 5, which is not below 5, so nothing happens.
                val count = pager.adapter?.count ?: 0
                val next = pager.currentItem + 1
                if (next >= 0 && count > next) {
                    pager.setCurrentItem(pager.currentItem + 1 ,true)
                }
            }

            //FlingLayout Listener
            findViewById<FlingLayout>(R.id.fling_item_images).apply {
                // The listeners set below tie drag progress to control opacity: alphaRangeRate = 1
                // - rate, so rate 0.25 gives 0.75 for the label and all three buttons.
                // showControlButton runs first, so its reset to 1.0 is overwritten and the new
                // fade starts from that value.
                setDirectionStatus(1)
                //ポジション変更リスナ
                positionChangedListener = { x, y, rate ->
                    alphaRangeRate = 1 - rate
                    showControlButton()
                    findViewById<AppCompatTextView>(R.id.label_item_images_count).alpha = alphaRangeRate
                    findViewById<ImageButton>(R.id.button_item_image_previous).alpha = alphaRangeRate
                    findViewById<ImageButton>(R.id.button_item_image_next).alpha = alphaRangeRate
                    findViewById<ImageButton>(R.id.button_item_images_close).alpha = alphaRangeRate
                }
                //クローズイベント
                dismissListener = {
                    resultPageFinish()
                }
            }
            // The adapter must be set here because the click listener below is reached through
            // pager.adapter, and it is assigned only when that adapter is an
            // ItemImagePagerAdapter.
            pager.adapter = imageAdapter
            //画像クリックリスナ
            pager.adapter?.let { if(it is ItemImagePagerAdapter) it.imageClickedListener = { showControlButton() } }
            // Each scroll frame restarts the fade, so the buttons stay up while swiping;
            // onPageSelected keeps position current for the result.
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    showControlButton()
                }

                override fun onPageSelected(position: Int) {
                    this@ItemImageActivity.position = position
                }
            })
        }

        // Images load only when an item came with the intent; the jump skips smooth scrolling so
        // the starting page appears directly.
        itemInfo?.let {
            imageAdapter.addItem(it.itemImgInfoList)
            findViewById<PhotoViewPager>(R.id.viewer_item_images).setCurrentItem(position, false)

            showControlButton()
        }
    }

    /**
     * Restarts the fade when the screen returns; onPause and onDestroy cancel it.
     */
    override fun onResume() {
        super.onResume()
        showControlButton()
    }

    override fun onPause() {
        super.onPause()
        interruptControl()
    }

    override fun onDestroy() {
        super.onDestroy()
        interruptControl()
    }

    /**
     * The counter label shows the 1-based page and the total through the format string resource.
     */
    private fun showControlButton() {
        interruptControl()

        findViewById<PhotoViewPager>(R.id.viewer_item_images).let {
            val count = it.adapter?.count ?: 0
            findViewById<ImageButton>(R.id.button_item_image_previous).apply { alpha = 1.0f }
            findViewById<ImageButton>(R.id.button_item_image_next).apply { alpha = 1.0f }
            findViewById<AppCompatTextView>(R.id.label_item_images_count).apply {
                text = String.format(resources.getString(R.string.label_item_images_count) ,it.currentItem + 1, count)
            }

            // For example, with 1 image both buttons are hidden; with 3 images, index 0 hides
            // previous, index 2 hides next, and index 1 shows both. A count of 0 falls into the
            // index 0 branch.
            val (previous, next) = when {
                //1枚の場合は隠す
                count == 1 -> View.GONE to View.GONE
                //先頭は前ボタンを隠す
                it.currentItem == 0 -> View.GONE to View.VISIBLE
                //末尾は次ボタンを隠す
                it.currentItem + 1 == count -> View.VISIBLE to View.GONE
                else -> View.VISIBLE to View.VISIBLE
            }

            findViewById<ImageButton>(R.id.button_item_image_previous).apply { visibility = previous }
            findViewById<ImageButton>(R.id.button_item_image_next).apply { visibility = next }
        }

        //アニメーション設定
        controlAnimator = ValueAnimator.ofFloat(alphaRangeRate, 0.0f).apply {
            //期間と待ち時間
            duration = resources.getInteger(R.integer.item_image_control_button_duration).toLong()
            // Both values come from integer resources and are used as milliseconds.
            startDelay = resources.getInteger(R.integer.item_image_control_button_wait_time).toLong()
            //アクセルとディセル
            interpolator = FastOutSlowInInterpolator()
            //アニメーション更新リスナ
            addUpdateListener { anim ->
                findViewById<ImageButton>(R.id.button_item_image_previous).apply { alpha = anim.animatedValue as Float }
                findViewById<ImageButton>(R.id.button_item_image_next).apply { alpha = anim.animatedValue as Float }
            }
            //アニメーション終了時ボタンを隠す
            addListener(object : AnimatorListenerAdapter() {
                // Cancelling a started animator also reaches onAnimationEnd, so showControlButton
                // cancels first and sets visibility only afterwards; otherwise this would hide the
                // buttons it had just shown.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageButton>(R.id.button_item_image_previous).apply { visibility = View.GONE }
                    findViewById<ImageButton>(R.id.button_item_image_next).apply { visibility = View.GONE }
                }
            })
        }

        controlAnimator.start()
    }

    /**
     * アニメーションを停止します
     */
    private fun interruptControl() {
        // controlAnimator is first created in showControlButton, so without this check a pause
        // before any show would throw UninitializedPropertyAccessException.
        if(this::controlAnimator.isInitialized) {
            controlAnimator.cancel()
        }
    }

    /**
     * このActivityの処理を終了します。<br/>
     */
    private fun resultPageFinish() {
        val intent = Intent()
        // The same key carries the starting page in and the last viewed page out.
        intent.putExtra(PARAM_PAGE_NO, position)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**表示位置定数*/
        const val PARAM_PAGE_NO: String = "pageNo"
    }
}
