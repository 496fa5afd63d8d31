package com.ralsavik.TCLive.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of the linked Instagram account, as InstagramParser reads it from the "images" array.
 * JSON keys are "image_url" and "caption".
 */
public class InstagramImage
{
    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("caption")
    String caption;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getCaption()
    {
        return caption;
    }
}
