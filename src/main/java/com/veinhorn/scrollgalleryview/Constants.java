package com.veinhorn.scrollgalleryview;

/**
 * Final with a private constructor, so these keys are read only as static fields and never
 * subclassed or instantiated.
 */
public final class Constants {

    /**
     * Key for the URL of the media item.
     */
    public static final String URL = "url";


    /**
     * Key for the URL of the zoom image.
     */
    public static final String ZOOM = "zoom";


    /**
     * Key for the flag telling whether the item is a video.
     */
    public static final String IS_VIDEO = "isVideo";

    /**
     * Key for the flag telling whether the media item is locked.
     */
    public static final String IS_LOCKED = "isLocked";

    /**
     * Key for the image of the media item.
     */
    public static final String IMAGE = "image";

    private Constants() {
    }



}
