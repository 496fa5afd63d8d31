/*
 * Image view that fetches an image over HTTP on an executor the caller supplies, decodes it scaled
 * down toward a requested size, optionally rounds it, and shows it on the thread that called
 * loadImage. loadImage makes a Handler on the calling thread, the worker does the blocking fetch
 * and decode, and both the image update and the completion callback are posted through that
 * Handler. The in-flight HTTPConnect is kept in a field so cancel() or finalization can abort it,
 * and the worker clears it when done.
 */
package com.ralsavik.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import timber.log.Timber;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.methods.HttpGet;

public class AsyncImageView extends ImageView {

    public interface Callback
    {
        void onLoadImageFinished();
    }

    private Callback delegate = null;
    private HTTPConnect connect = null;
    private boolean circle = false;

    public AsyncImageView(Context context) {
        super(context);
        circle = false;
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle = false;
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        circle = false;
    }

    /**
     * Cancels the request currently held in connect, if there is one.
     */
    public void cancel()
    {
        if (connect != null) {
            connect.cancel();
        }
        connect = null;
    }

    public void setDelegate(Callback delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Read on the worker thread at decode time, so it also applies to a load already submitted but
     * not yet decoded; there is no way to turn it off again.
     */
    public void setCircle()
    {
        circle = true;
    }

    public void loadImage(final String url,final int width, final int height, ExecutorService service)
    {
        // Created on the caller's thread, which must have a Looper (normally the UI thread); the
        // bitmap and callback are posted here because views may only be changed on that thread.
        final Handler handler = new Handler();

        service.submit(new Runnable() {

            @Override
            public void run() {
                connect = new HTTPConnect();
                HttpGet httpget = new HttpGet(url);
                connect.connectSynchronous(httpget, 1.0F);

                // Failed, empty or over-200000-byte responses are not decoded, but the callback
                // below still fires.
                if ((connect.isError == false) && (connect.resultdata != null) && (connect.resultdata.length != 0) && (connect.resultdata.length <= 200000)) {
                    try {
                        final byte[] data = connect.resultdata;

                        Timber.d("IMAGE LOADED " + url);

                        BitmapFactory.Options bmo = new BitmapFactory.Options();
                        // The first pass reads only the image dimensions, so the sample size can
                        // be chosen before any pixels are decoded.
                        bmo.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, bmo);
                        // Each axis factor is how many times the source exceeds the target,
                        // floored: an 800x600 source for a 200x200 target gives 4 and 3, and the
                        // smaller, 3, keeps both sides at or above the target.
                        int samplerw = (int)Math.floor((double)bmo.outWidth / (double)width);
                        int samplerh = (int)Math.floor((double)bmo.outHeight / (double)height);

                        Timber.d("BMP DECODED " + samplerw + " " + bmo.outWidth);

                        bmo.inJustDecodeBounds = false;
                        // Floor gives 0 when the source is smaller than the target, so the factor
                        // is clamped to at least 1, meaning no scaling.
                        bmo.inSampleSize = Math.max(1, Math.min(samplerw, samplerh));
                        bmo.inPurgeable = true;

                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, bmo);

                        if (bmp != null) {
                            final Bitmap b = (circle) ? Stdlib.getRoundedBitmap(bmp) : bmp;

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    setImageBitmap(b);
                                }
                            });
                        } else {
                            Timber.d("Drawable NULL");
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                // Fires after every attempt, whether or not an image was set.
                if (delegate != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            delegate.onLoadImageFinished();
                        }
                    });
                }

                connect = null;
            }
        });
    }

    /**
     * When the view is garbage-collected, cancels any request still held.
     */
    @Override
    protected void finalize() {
        if (connect != null) {
            connect.cancel();
        }
        connect = null;
        Timber.d("Async Image is melting...");
    }
}
