// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves. Only the
// members this app calls; own code written from the callers. It shows its image like any
// ImageView; it adds no pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view for a zoomable photo. Images, click listeners and scale type are those of
 * ImageView.
 */
class PhotoView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
