/*
 * Loads a remote image into an ImageView through Picasso, skipping blank or whitespace-only URLs
 * and applying an optional transformation; the circle variant passes a CircleImageCallback as that
 * transformation.
 */
package com.ralsavik.TCLive.support

import android.widget.ImageView
import app.support.CircleImageCallback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

fun ImageView.loadImage(url: String, transformation: Transformation?) {
    if (url.trim().isEmpty()) {
        return
    }
    Picasso.get().load(url).let {
        if (transformation != null) {
            it.transform(transformation)
        }
        it
    }
            .into(this)
}

fun ImageView.loadImageWithCircle(url: String) {
    loadImage(url, CircleImageCallback())
}
