package jp.co.solnevan.android.ponparemall.activity.mypage.adapter
