package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 足あと画面
 */
class ScFootPrint(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        Edit,                       // 編集ボタン（Edit button）
        Delete,                     // 削除ボタン（Delete）
        DeleteAll,                  // 全件削除ボタン（Delete all button）
        Cancel,                     // 戻る　or menu/lefticon/back
        Checkbox,                   // チェックボックス（Set checkbox/Delete checkbox）
        ItemCassette,               // 商品カセット(Item cassette button)
        FavoriteAdd,                // お気に入りに追加ボタン(Set the item as a favorite button)
        FavoriteDelete,             // お気に入りから削除ボタン(Delete the item from your favorites button)
        ItemSearchBtn,              // 検索履歴から商品を検索(Search for item using the search history)
    }

    init {
        // The reported page name is "ItemHistory", not a name taken from this class.
        PAGE_NAME = "ItemHistory"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
