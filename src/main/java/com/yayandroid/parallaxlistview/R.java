package com.yayandroid.parallaxlistview;

public final class R {
  public static final class attr {
    /**
     * <p>May be a boolean value, such as "<code>true</code>" or
     * "<code>false</code>".
     * <p>This may also be a reference to a resource (in the form
     * "<code>@[+][package:]type:name</code>") or
     * theme attribute (in the form
     * "<code>?[package:][type:]name</code>")
     * containing a value of this type.
     */
    public static final int center_crop=0x7f010136;
    /**
     * <p>May be a floating point value, such as "<code>1.2</code>".
     * <p>This may also be a reference to a resource (in the form
     * "<code>@[+][package:]type:name</code>")
     * or theme attribute (in the form
     * "<code>?[package:][type:]name</code>")
     * containing a value of this type.
     */
    public static final int parallax_ratio=0x7f010135;
  }
  public static final class styleable {
    /** Attributes that can be used with a ParallaxImageView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #ParallaxImageView_center_crop com.yayandroid.parallaxlistview:center_crop}</code></td><td></td></tr>
       <tr><td><code>{@link #ParallaxImageView_parallax_ratio com.yayandroid.parallaxlistview:parallax_ratio}</code></td><td></td></tr>
       </table>
       @see #ParallaxImageView_center_crop
       @see #ParallaxImageView_parallax_ratio
     */
    public static final int[] ParallaxImageView = {
      0x7f010135, 0x7f010136
    };
    /**
     * <p>This symbol is the offset where the {@link com.yayandroid.parallaxlistview.R.attr#center_crop}
     * attribute's value can be found in the {@link #ParallaxImageView} array.
     *
     * <p>May be a boolean value, such as "<code>true</code>" or
     * "<code>false</code>".
     * <p>This may also be a reference to a resource (in the form
     * "<code>@[+][package:]type:name</code>") or
     * theme attribute (in the form
     * "<code>?[package:][type:]name</code>")
     * containing a value of this type.
     * @attr name com.yayandroid.parallaxlistview:center_crop
     */
    public static final int ParallaxImageView_center_crop = 1;
    /**
     * <p>This symbol is the offset where the {@link com.yayandroid.parallaxlistview.R.attr#parallax_ratio}
     * attribute's value can be found in the {@link #ParallaxImageView} array.
     *
     * <p>May be a floating point value, such as "<code>1.2</code>".
     * <p>This may also be a reference to a resource (in the form
     * "<code>@[+][package:]type:name</code>")
     * or theme attribute (in the form
     * "<code>?[package:][type:]name</code>")
     * containing a value of this type.
     * @attr name com.yayandroid.parallaxlistview:parallax_ratio
     */
    public static final int ParallaxImageView_parallax_ratio = 0;
  };
}
