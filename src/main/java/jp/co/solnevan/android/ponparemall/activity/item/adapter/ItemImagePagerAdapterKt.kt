package jp.co.solnevan.android.ponparemall.activity.item.adapter
