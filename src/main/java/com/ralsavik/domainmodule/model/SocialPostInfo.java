package com.ralsavik.domainmodule.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object representing rest's Social Post Type information.
 */
public class SocialPostInfo {
    /**
     * Gson fills these fields from the JSON keys named in the annotations. Nothing else sets them,
     * so changing a key breaks parsing.
     */
    @SerializedName("socialpostname")
    private String postName;
    @SerializedName("socialposttype")
    private String postType;
    @SerializedName("socialposticon")
    private String postIcon;

    /**
     * Get the string of this post's icon.
     *
     * @return A string of icon.
     */
    public String getPostIcon() {
        return postIcon;
    }

    /**
     * Get the string of this post's name.
     *
     * @return A string of name.
     */
    public String getPostName() {
        return postName;
    }

    /**
     * Get the string of this post's type.
     *
     * @return A string of type.
     */
    public String getPostType() {
        return postType;
    }
}
