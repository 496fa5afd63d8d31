package app.support;

import android.graphics.Bitmap;

import com.ralsavik.Utility.Stdlib;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the loaded image to a circle.
 */
public class CircleImageCallback implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap rounded = Stdlib.getRoundedBitmap(source);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (rounded != source) {
            source.recycle();
        }
        return rounded;
    }

    @Override
    public String key() {
        return "circle";
    }
}
