package jp.co.solnevan.android.ponparemall.ui.view
