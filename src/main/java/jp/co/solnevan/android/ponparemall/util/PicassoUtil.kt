/*
 * Keeps one shared Picasso instance and loads drawable resources or image URLs into ImageViews
 * through it. init must run first to build that instance; every load method depends on it. URL
 * loads go through load, which picks the request source and default placeholder and error images.
 * The public methods then add sizing (fit, or the project's resize extension with explicit
 * targets), crop or inside scaling, and fade choices before into. loadUriInsideAddSub also chains
 * a second request that runs only when the first one fails.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.resize

import kotlin.jvm.JvmStatic

/**
 * Picassoユーティリティ
 */
class PicassoUtil {

    companion object {

        private val DEFAULT_ERROR_IMAGE = R.drawable.err_noimage
        private val DEFAULT_PLACE_HOLDER_IMAGE = R.drawable.progress_drawable

        /**
         * Stays unset until init runs, so any load before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sPicasso: Picasso

        /**
         * 初回はPicassoインスタンス生成。
         * @param context
         */
        @JvmStatic fun init(context: Context) {
            // Each call builds and replaces the shared instance, so init is needed only once.
            sPicasso = picassoBuilder(context)
        }

        /**
         * resIdから画像を読み込みます。
         * @param resource リソースID
         * @param imageView imageview
         */
        @JvmStatic fun loadResource(@DrawableRes resource: Int, imageView: ImageView) {
           sPicasso.load(resource).noFade().into(imageView)
        }

        /**
         * resIdから指定サイズで画像を読み込みます。
         * @param resource リソースID
         * @param imageView imageview
         */
        @JvmStatic fun loadResource(@DrawableRes resource: Int, imageView: ImageView, targetWidth: Int, targetHeight: Int) {
            // resize comes from the project's common extension and is given the view's context
            // along with the target sizes.
            sPicasso.load(resource)
                    .resize(imageView.context, targetWidth, targetHeight)
                    .noFade()
                    .into(imageView)
        }

        /**
         * 画像URLから画像を読み込みます。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUri(uri: String?, imageView: ImageView) {
           // fit waits until the ImageView has been measured and scales to its bounds, so it is
           // never combined with resize in these methods.
           load(uri).fit().into(imageView)
        }


        /**
         * 画像URLから画像を読み込みます。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriNoFit(uri: String?, imageView: ImageView) {
            load(uri).into(imageView)
        }


        /**
         * 画像URLから画像を読み込みます。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriNofade(uri: String?, imageView: ImageView) {
            load(uri).noFade().fit().into(imageView)
        }


        /**
         * 画像URLから画像を読み込みます。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriCrop(uri: String?, imageView: ImageView) {
            load(uri).centerCrop().fit().into(imageView)
        }

        /**
         * 画像URLからサイズは指定しつつ画像を読み込みます。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriCrop(uri: String?, imageView: ImageView, targetWidth: Int, targetHeight: Int) {
            // Crops to the requested size instead of the view's size, so the result does not
            // follow later layout changes.
            load(uri)
                    .resize(imageView.context, targetWidth, targetHeight).centerCrop()
                    .into(imageView)
        }

        /**
         * 画像URLから画像を読み込みます。表示する画像も指定できます。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriCrop(uri: String?, imageView: ImageView, @DrawableRes errorImage: Int) {
            // The caller's drawable is used both when the URL is null and when loading fails.
            load(uri, errorImage).centerCrop().fit().into(imageView)
        }

        /**
         * Scales the image to fit inside the target box while keeping its aspect ratio, and uses
         * the default error image.
         */
        @JvmStatic fun loadUriInside(uri: String?, imageView: ImageView, targetWidth: Int, targetHeight: Int) {
            load(uri)
                    .resize(imageView.context, targetWidth, targetHeight).centerInside()
                    .into(imageView)
        }

        /**
         * 画像URLからサイズは指定しつつ画像を読み込みます。
         * (アスペクト比は崩れません（結果としてImageViewより画像が小さく読み込まれる場合あり）)
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriInside(uri: String?, imageView: ImageView, targetWidth: Int, targetHeight: Int, @DrawableRes errorImage: Int) {
            load(uri, errorImage)
                    .resize(imageView.context, targetWidth, targetHeight)
                    .centerInside()
                    .noFade()
                    .into(imageView)
        }

        /**
         * 画像URLから画像を読み込みます。表示する画像も指定できます。
         * 読み込み失敗した場合は、予備の画像URLで読み込む。サイズはImageViewサイズにFITするだけ。
         * @param uri 画像URL
         * @param imageView imageview
         */
        @JvmStatic fun loadUriInsideAddSub(uri: String?, subUri: String?, imageView: ImageView, @DrawableRes errorImage: Int) {
            // The first request uses the main URL, and the callback below is attached only to that
            // request.
            load(uri, errorImage)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(imageView,
                        object:Callback {
                            override fun onSuccess() {}
                            // On failure the sub URL is loaded with the same options. If subUri is
                            // null, load shows errorImage directly, and this second request has no
                            // further fallback.
                            override fun onError(e: Exception?) {
                                // サブの画像URLから読み込む。
                                load(subUri, errorImage)
                                        .fit()
                                        .centerInside()
                                        .noFade()
                                        .into(imageView)
                            }
                        })
        }

        /**
         *
         * @param uri 画像URL
         * @param errorImage エラー時表示したい画像のリソースID。
         * @return RequestCreator インスタンス
         */
        fun load(uri: String?, @DrawableRes errorImage: Int = DEFAULT_ERROR_IMAGE): RequestCreator {
            val requestCreator: RequestCreator
            // A null URL loads the error drawable right away, with no placeholder and no network
            // policy, and callers' fit or crop options still apply to it.
            if (uri == null) {
                requestCreator = sPicasso.load(errorImage)
            } else {
                // The URL first passes through EntityUtil.optimizeItemImgUrl. NO_STORE keeps the
                // response out of Picasso's disk cache, and the placeholder shows until the
                // request finishes.
                requestCreator = sPicasso.load(EntityUtil.optimizeItemImgUrl(uri))
                        .placeholder(DEFAULT_PLACE_HOLDER_IMAGE)
                        .error(errorImage)
                        .networkPolicy(NetworkPolicy.NO_STORE)
            }
            return requestCreator
        }

        /**
         * PicassoのBuilderを共通化します。
         * 読込失敗時エラーログにはじく
         */
        private fun picassoBuilder(context: Context): Picasso {
            val builder = Picasso.Builder(context)
            // Failed loads are only reported through LogUtil.d. The image shown still comes from
            // each request's error setting.
            builder.listener { _, _, exception ->
                LogUtil.d("Picasso Error:" + exception.localizedMessage)
            }
            return builder.build()
        }
    }
}
