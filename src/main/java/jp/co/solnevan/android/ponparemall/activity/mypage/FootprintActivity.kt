/*
 * Shows the user's item browsing history, lets them delete one entry or all entries, open an item,
 * or toggle it as a favorite. The list is reloaded from FootprintService on every resume, and each
 * load replaces the adapter contents. A single delete removes the row locally at once. It sends
 * the server delete only when its snackbar is dismissed without undo. After each change,
 * switchVisible reads the adapter count and updates the count label and the empty notice. The
 * network calls held in fields are cancelled in onPause.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.DeleteDialogFragment
import jp.co.solnevan.android.ponparemall.activity.app.adapter.ItemCassetteListAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.converter.FootprintToItemCassetteConverter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFootPrint
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.footprint.FootprintService
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintDeleteResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.util.LogUtil

import retrofit2.Call

class FootprintActivity : AbstractDrawerActivity() {
	/**
	 * A new ScFootPrint is built from the application context each time the page name is read.
	 */
	override val scPageName: String get() { return ScFootPrint(applicationContext).PAGE_NAME }
	override val headerTitleId: Int? = R.string.activity_history
	override val isRootPage = true
	override val currentPageMenu = AbstractDrawerActivity.DrawerMenu.Footprint

	/**
	 * Assigned in setView during onCreate, so it exists before onResume loads data into it.
	 */
	private lateinit var mAdapter: ItemCassetteListAdapter

	/**
	 * Assigned in callFootprint from onResume. This lateinit relies on onResume always preceding
	 * onPause, where it is cancelled.
	 */
	private lateinit var mCall: Call<FootprintResponse>
	/**
	 * Shared by the single-item and delete-all requests, so only the most recent of them is
	 * cancelled in onPause.
	 */
	private var mDeleteCall: Call<FootprintDeleteResponse>? = null
	private var mFavoriteAddCall : Call<FavoriteAddResponse>? = null
	private var mFavoriteDeleteCall : Call<FavoriteDeleteResponse>? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_footprint)
		setView()
	}

	override fun onResume() {
		super.onResume()
		// Reloading on each resume refreshes the list after returning from the item detail screen.
		callFootprint()
		ScFootPrint(applicationContext).sendState()
	}

	private fun setView() {
		// isValidCloseButton = true gives each row a close button, whose click is routed through
		// onClose to the undoable delete.
		mAdapter = ItemCassetteListAdapter(this, isValidCloseButton = true, listener = object : ItemCassetteListAdapter.OnClickListener {
			override fun onClose(itemCassette: ItemCassetteDto, position : Int) {
				ScFootPrint(applicationContext).sendAction(ScFootPrint.Action.Delete.name)
				delete(itemCassette, position)
			}

			override fun onClick(shopUrl: String,itemManageId: String) {
				ScFootPrint(applicationContext).sendAction(ScFootPrint.Action.ItemCassette.name)
				ItemDetailActivity.startForResult(this@FootprintActivity, shopUrl,itemManageId)
			}

			override fun onFavorite(shopUrl: String, itemManageId: String, isAdded: Boolean) {
				if (isAdded) {
					addFavorite(shopUrl, itemManageId)
				} else {
					deleteFavorite(shopUrl, itemManageId)
				}
			}
		})
		findViewById<RecyclerView>(R.id.footprint_list).also {
			it.addItemDecoration(VerticalListDividerDecoration(this))
			it.adapter = mAdapter
		}
		// Delete-all sends no request until the user confirms in the dialog.
		findViewById<TextView>(R.id.delete_all).setOnClickListener {
			ScFootPrint(applicationContext).sendAction(ScFootPrint.Action.DeleteAll.name)
			callAllItemDelete()
		}
		findViewById<Button>(R.id.search_top).setOnClickListener {
			ScFootPrint(applicationContext).sendAction(ScFootPrint.Action.ItemSearchBtn.name)
			// Going home finishes this root page so it does not stay on the back stack.
			showHome()
			finish()
		}
	}

	private fun callItemDelete(shopUrl: String?, itemManageId: String?){
		// If either id is null, no request is sent, although the row has already been removed
		// locally.
		if(shopUrl==null || itemManageId == null) return
        mDeleteCall=FootprintService(applicationContext).callDelete(shopUrl,itemManageId,object : AuthModelCallback<FootprintDeleteResponse>() {
			override fun onResponse(response: FootprintDeleteResponse) {
				LogUtil.d("削除")
			}
		})
	}

	private fun callAllItemDelete() {
		val msgAllDelete = resources.getString(R.string.msg_all_delete)
		val labelDelete = resources.getString(R.string.label_delete)
		val labelCancel = resources.getString(R.string.label_cancel)
		val dialogFragment = DeleteDialogFragment.newInstance("", msgAllDelete, labelDelete, labelCancel)
		dialogFragment.setListener(object : DeleteDialogFragment.OnClickPositiveListener {
			override fun onClickPositive() {
                // On success the adapter is emptied. On failure only the visibility is refreshed,
                // so the rows stay on screen.
                mDeleteCall=FootprintService(applicationContext).callAllDelete(object : AuthModelCallback<FootprintDeleteResponse>() {
							override fun onResponse(response: FootprintDeleteResponse) {
								LogUtil.d("全削除")
                                mAdapter.clear()
								switchVisible()
							}
							override fun onFailure(t: Throwable?) {
								switchVisible()
							}
						})
					}
				})
		dialogFragment.show(supportFragmentManager, "")
	}

	/**
	 * The row is removed from the adapter immediately, and the server delete is deferred until the
	 * snackbar is dismissed without undo.
	 */
	private fun delete(itemCassette : ItemCassetteDto, position : Int) {
		/** 一時的に削除 */
		adapterDelete(position)
		refreshCount()
		/** 今後削除処理を促すSnackbar */
		val mainLayout = findViewById<LinearLayout>(R.id.footprint_layout)
		val snackbar = DeleteSnackbar(applicationContext, mainLayout)
		// Undo reinserts the same dto at the index it was removed from and refreshes the
		// visibility and count.
		snackbar.undoAction = {
			mAdapter.restore(itemCassette, position)
			switchVisible()
		}
		// This runs from the snackbar's dismiss callback, unless undo was pressed first.
		snackbar.commitAction = {
			//実削除処理
            callItemDelete(itemCassette.shopUrl, itemCassette.itemManageId)
		}
		snackbar.show()
	}

	private fun adapterDelete(deletedIndex : Int) {
		mAdapter.remove(deletedIndex)
		switchVisible()
	}

	private fun callFootprint() {
		// Requests up to 100 entries. A null or empty list clears the adapter. Otherwise clear
		// followed by addAll replaces the contents, so repeated resumes never stack duplicates.
		mCall = FootprintService(applicationContext).callList(100, callback = object : AuthModelCallback<FootprintResponse>() {
			override fun onResponse(response: FootprintResponse) {
				val itemInfoList = response.itemInfoList
				if (itemInfoList == null || itemInfoList.isEmpty()) {
					mAdapter.clear()
					switchVisible()
					return
				}
				mAdapter.clear()
                mAdapter.addAll(FootprintToItemCassetteConverter().invoke(response.itemInfoList))
				switchVisible()
			}

			// A failed load shows the empty notice rather than stale rows.
			override fun onFailure(t: Throwable?) {
				mAdapter.clear()
				switchVisible()
			}
		})
	}

	/** 履歴の有無により画面を切り替える */
	internal fun switchVisible(){
		// With itemCount 3 the list area is VISIBLE and the notice GONE. With 0 the two are
		// swapped.
		val footprintAreaVisibility = if (mAdapter.itemCount > 0) View.VISIBLE else View.GONE
		val noticeVisibility = if (mAdapter.itemCount > 0) View.GONE else View.VISIBLE
		// The count label is updated here too, so every caller of switchVisible also gets a
		// current count.
		refreshCount()
		findViewById<LinearLayout>(R.id.footprint_area).visibility = footprintAreaVisibility
		findViewById<LinearLayout>(R.id.footprint_nothing).visibility = noticeVisibility
	}

	private fun refreshCount() {
		findViewById<TextView>(R.id.footprint_count).text = mAdapter.itemCount.toString()
	}

	/**
	 * Only errors are shown to the user. The adapter row is not changed by the response.
	 */
	private fun addFavorite(shopUrl: String, itemManageId: String) {
		ScFootPrint(applicationContext).sendAction(ScFootPrint.Action.FavoriteAdd.name)
		mFavoriteAddCall = FavoriteService(applicationContext).callAdd(
				shopUrl,
				itemManageId,
				object : AuthModelCallback<FavoriteAddResponse>() {
					override fun onResponse(response: FavoriteAddResponse) {
						if(response.hasError){
							showApiErrorDialog(2, response.errors)
						}else {
							LogUtil.d("addFavorite Success")
						}
					}
					override fun onFailure(t: Throwable?) {
						showApiErrorDialog(2)
					}
				}
		)
	}

	/**
	 * Mirrors addFavorite: an API error or a transport failure opens the error dialog, and success
	 * is only logged.
	 */
	private fun deleteFavorite(shopUrl: String, itemManageId: String) {
		ScFootPrint(applicationContext).sendAction(ScFootPrint.Action.FavoriteDelete.name)
		mFavoriteDeleteCall = FavoriteService(applicationContext).callDelete(
				shopUrl,
				itemManageId,
				object : AuthModelCallback<FavoriteDeleteResponse>() {
					override fun onResponse(response: FavoriteDeleteResponse) {
						if(response.hasError){
							showApiErrorDialog(2, response.errors)
						}else {
							LogUtil.d("deleteFavorite Success")
						}
					}
					override fun onFailure(t: Throwable?) {
						showApiErrorDialog(2)
					}
				}
		)
	}

	override fun onPause() {
		super.onPause()
		// Cancelling stops callbacks from touching views while the screen is paused.
		mCall.cancel()
		mDeleteCall?.cancel()
		mFavoriteAddCall?.cancel()
		mFavoriteDeleteCall?.cancel()
	}

	/**
	 * Wraps a Material Snackbar with a small state machine, so that exactly one of undo or commit
	 * takes effect per deletion.
	 */
	private class DeleteSnackbar(
			context: Context,
			view: View
	) {
		var undoAction: (() -> Unit)? = null
		var commitAction: (() -> Unit)? = null
		/**
		 * Moves from Initial to Decided when the snackbar is shown, and to Rebase when undo is
		 * pressed. Rebase blocks both a second undo and the commit.
		 */
		var status : Status = Status.Initial

		private enum class Status{
			Initial,
			Decided,
			Rebase
		}

		val snackBar: Snackbar = Snackbar.make(view, R.string.msg_deleted, Snackbar.LENGTH_SHORT)

		init {
			// The status guard keeps repeated taps from restoring the row twice.
			snackBar.setAction(R.string.msg_undo) {
				if (status != Status.Rebase) {
					undoAction?.invoke()
					status = Status.Rebase
				}
			}
			snackBar.view.findViewById<TextView>(R.id.snackbar_text)
					.setTextColor(ContextCompat.getColor(context, R.color.text_white))
			snackBar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.price_red))
			snackBar.setActionTextColor(ContextCompat.getColor(context, R.color.text_white))
			snackBar.addCallback(object : Snackbar.Callback() {
				override fun onShown(snackbar: Snackbar) {
					super.onShown(snackbar)
					status = Status.Decided
				}

				// This fires for any dismissal: timeout, swipe, action click, or being replaced by
				// another snackbar. For example, deleting two rows quickly dismisses the first
				// snackbar when the second shows, which commits the first delete. After an undo
				// the status is Rebase, so nothing is committed.
				override fun onDismissed(snackbar: Snackbar, event: Int) {
					super.onDismissed(snackbar, event)
					if (status != Status.Rebase) {
						commitAction?.invoke()
					}
				}
			})
		}

		fun show() {
			snackBar.show()
		}

	}
}
