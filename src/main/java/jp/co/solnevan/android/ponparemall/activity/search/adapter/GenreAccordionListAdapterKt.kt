package jp.co.solnevan.android.ponparemall.activity.search.adapter
