/*
 * The constructor accepts live mode details and keeps none of them.
 */
package com.ralsavik.TCLive.Model;

public class LiveModeInfo {
    public LiveModeInfo( long rank, String title, String caption, String info, String imageURL,
                   String thumbnailURL, double aspectRatio
    ){
    }
}
