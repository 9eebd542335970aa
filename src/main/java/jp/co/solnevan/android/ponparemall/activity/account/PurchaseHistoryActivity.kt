package jp.co.solnevan.android.ponparemall.activity.account
