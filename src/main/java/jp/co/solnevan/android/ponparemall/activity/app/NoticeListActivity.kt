/*
 * Shows the app's notice list, read from a JSON string stored under the key "fab" in shared
 * preferences. onCreate deserializes that list, then initialize either shows the empty text or
 * sorts the list and inserts category header rows for the adapter. A tap marks the item read,
 * writes the whole list back to the default preferences and then opens its URL or the detail
 * screen. The list shown and the stored list hold the same DTO objects, so flags set on a tapped
 * row are what get saved.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.SDSNotificationAdapter
import jp.co.solnevan.android.ponparemall.common.gson.GsonWrapper
import jp.co.solnevan.android.ponparemall.ds.dao.NotificationDao
import jp.co.solnevan.android.ponparemall.ds.entity.Notification
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScInformationList
import jp.co.solnevan.android.ponparemall.util.trimSpaceAndNewLine

import kotlinx.android.synthetic.main.activity_app_notification.*

import calvizo.core.util.DisplayUtil

class NoticeListActivity : AbstractDrawerActivity(), AdapterView.OnItemClickListener {
  private var adapter: SDSNotificationAdapter? = null
  /**
   * Deserialized list from preferences; null or empty means the empty view is shown. After
   * sorting, it is in display order minus the header rows.
   */
  private var notificationList: List<AppNotificationDto>? = null

  override val scPageName: String get() = ScInformationList(applicationContext).PAGE_NAME

  /**
   * @return ヘッダのタイトルID
   */
  override val headerTitleId: Int? get() = R.string.activity_app_notification

  /**
   * @return 現在のページがDrawerのどの項目に該当するか
   */
  override val currentPageMenu: DrawerMenu? get() = DrawerMenu.Notice

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_app_notification)

    // ACTION_VIEW launches read the private "fab" preference file, and any other launch reads the
    // default preferences. Both read the same "fab" key.
    val preference = when (intent.action) {
      Intent.ACTION_VIEW -> getSharedPreferences("fab", Context.MODE_PRIVATE)
      else -> PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }
    // An empty string or JSON that names no list gives no usable list, which initialize treats as
    // empty.
    notificationList = GsonWrapper().fromJson(preference.getString("fab", ""),
        object : TypeToken<List<AppNotificationDto>>() {}.type)
    initialize()
  }

  override fun onResume() {
    super.onResume()
    ScInformationList(applicationContext).sendState()
  }

  /**
   * 初期化
   */
  private fun initialize() {
    sdsListView.onItemClickListener = this
    sdsListView.divider = ContextCompat.getDrawable(applicationContext, R.drawable.shape_list_divider)
    sdsListView.dividerHeight = DisplayUtil.dipToPx(applicationContext, 1)
    // The divider and click listener are set before this check, so they apply in both branches.
    if (notificationList.isNullOrEmpty()) {
      sdsListView.visibility = View.GONE
      emptyTextView.visibility = View.VISIBLE
    } else {
      // The non-null assertion holds because the empty check just above ruled out null.
      adapter = SDSNotificationAdapter(this, 0, createCategorizedNotificationList(notificationList!!))
      sdsListView.adapter = adapter
    }
  }

  /**
   * カテゴリ分け済みのお知らせリストを生成
   */
  private fun createCategorizedNotificationList(normalNotificationList: List<AppNotificationDto>): List<AppNotificationDto> {
    // Sorts the passed list in place, so notificationList itself is reordered. getCategory needs
    // this order to emit one header per category.
    Collections.sort(normalNotificationList, dateComparator)
    return getCategory(normalNotificationList)
  }

  /**
   * Sorts by categoryInt ascending, then by termFrom newest first; a null termFrom comes last.
   * Example: (2, May), (1, Jan), (1, Mar) becomes (1, Mar), (1, Jan), (2, May).
   */
  private val dateComparator = Comparator<AppNotificationDto> { lhs, rhs ->
    (if (lhs.categoryInt < rhs.categoryInt) -1 else if (lhs.categoryInt > rhs.categoryInt) 1 else compareValues(rhs.termFrom, lhs.termFrom))
  }

  /**
   * カテゴリ項目の追加
   *
   * @return カテゴリ分け済みアプリお知らせリスト
   */
  private fun getCategory(normalNotificationList: List<AppNotificationDto>): List<AppNotificationDto> {
    // Header rows are new DTOs with number -1 and only category fields set. Real items are added
    // as the same instances, not copies.
    val categorizedNotificationList = ArrayList<AppNotificationDto>()
    // Starting at 0 means only items whose categoryInt is 1 or more get a header. For sorted
    // categories 1, 1, 2, the output is header(1), item, item, header(2), item.
    var lastCategory = 0
    for (item in normalNotificationList) {
      // Invalid items are dropped from the display, but they stay in notificationList and are
      // saved with it.
      if (!item.isValid) {
        continue
      }

      if (lastCategory < item.categoryInt) {
        lastCategory = item.categoryInt
        val categoryDto = AppNotificationDto()
        categoryDto.number = -1
        categoryDto.category = item.category
        categoryDto.categoryName = item.categoryName
        categorizedNotificationList.add(categoryDto)
      }
      categorizedNotificationList.add(item)
    }
    return categorizedNotificationList
  }

  override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    // Header rows are AppNotificationDto too, so they also pass this cast.
    val dto = sdsListView.getItemAtPosition(position) as? AppNotificationDto
    dto?.let {
      // Records the read item's number through the DAO as well as in the preferences.
      NotificationDao(applicationContext).save(Notification(it.number))
      // This flag is set on the shared instance, so the save on the next line persists it and
      // notifyDataSetChanged redraws the row as read.
      it.hasRead = true
      // Always writes to the default preferences, even when the list was loaded from the "fab"
      // file.
      saveSharedPreference()
      val analytics = ScInformationList(applicationContext)
      // Only items with a non-empty category send the selection analytics action.
      if (!it.category.isNullOrEmpty()) {
        analytics.sendAction(ScInformationList.Action.InformationSelect.name)
      }
      if (!it.url.isNullOrEmpty()) {
        // The URL is trimmed of spaces and newlines before opening. A non-empty URL takes priority
        // over the detail screen.
        openUrl(it.url?.trimSpaceAndNewLine())
        adapter?.notifyDataSetChanged()
      } else {
        val intent = Intent(applicationContext, NoticeDetailActivity::class.java)
        // Passes the whole DTO to NoticeDetailActivity under the "fromlist" extra.
        intent.putExtra("fromlist", it)
        startActivity(intent)
        adapter?.notifyDataSetChanged()
      }
    }
  }

  private fun saveSharedPreference() {
    notificationList?.also {
      val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
      editor.putString("fab", GsonWrapper().toJson(it))
      editor.apply()
    }
  }

  override val isRootPage: Boolean get() = true

  private enum class Category(val value: String) {
    Campaign("01"),
    Discount("02"),
    About("03")
  }
}
