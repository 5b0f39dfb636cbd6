package com.daltalio.daltalio.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalio.daltalio.adapter.ListViewProviderGalleryAdapter;
import com.daltalio.daltalio.api.model.ProviderServiceType;
import com.daltalio.daltalio.views.PicassoImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchHelpersTest {
    @Test
    public void all() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        Bitmap c = new CircleTransformUser().transform(src);
        System.out.println("circle " + c.getWidth() + "x" + c.getHeight() + " corner=" + Integer.toHexString(c.getPixel(0, 0)) + " centre=" + Integer.toHexString(c.getPixel(50, 50)));
        Bitmap s = CircleTransformUser.getSizedBitmap(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888), 1000);
        System.out.println("sized " + s.getWidth() + "x" + s.getHeight());
        Typeface before = Typeface.MONOSPACE;
        FontOverride.setDefaultFont(app, "MONOSPACE", "fonts/raleway_regular.ttf");
        System.out.println("monospace replaced " + (before != Typeface.MONOSPACE));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        FrameLayout root = new FrameLayout(a);
        TextView tv = new TextView(a);
        root.addView(tv);
        new FontChangeCrawler(a.getAssets(), "fonts/raleway_regular.ttf").replaceFonts(root);
        System.out.println("crawler typeface " + tv.getTypeface());
        ImageView iv = new ImageView(a);
        new PicassoImageLoader(null).loadMediaCircleThumbnail(a, iv, null);
        new PicassoImageLoader("").loadThumbnail(a, iv, null);
        new PicassoImageLoader(null).loadMedia(a, iv, null);
        ListViewProviderGalleryAdapter ad = new ListViewProviderGalleryAdapter(a, Arrays.asList("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"));
        System.out.println("gallery " + ad.getCount() + " " + ad.getView(1, null, root));
        ProviderServiceType t = new ProviderServiceType(new JSONObject("{\"_id\":\"x\",\"created_at\":\"2020-01-01T00:00:00.000Z\",\"updated_at\":\"2020-01-01T00:00:00.000Z\",\"name\":\"Hair\",\"type\":1,\"emoji\":\"E\",\"image\":\"http://i\"}"));
        System.out.println("pst " + t.isValid() + " " + t.getName() + " " + t.getType() + " " + t.getEmoji() + " " + t.getImage() + " " + t.getId());
        System.out.println("invalid " + new ProviderServiceType(new JSONObject("{}")).isValid());
        System.out.println("dp " + Utils.dpToPx(10) + " " + Utils.getPixelFromDp(a, 10));
        System.out.println("email " + Utils.isValidEmail("a@b.co") + Utils.isValidEmail("ab"));
        System.out.println("shareUri null " + ShareHelper.getLocalBitmapUri(null));
        final int[] kb = new int[2];
        FrameLayout kroot = new FrameLayout(a);
        a.setContentView(kroot);
        new KeyboardHelper(kroot, 2000, new KeyboardHelper.KeyboardListener() {
            public void OnKeyboardOpened() { kb[0]++; }
            public void OnKeyboardClosed() { kb[1]++; }
        });
        kroot.getViewTreeObserver().dispatchOnGlobalLayout();
        System.out.println("keyboard h=" + kroot.getHeight() + " opened=" + kb[0] + " closed=" + kb[1]);
        Bitmap r = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        r.setPixel(0, 0, Color.BLUE);
        java.io.File f = java.io.File.createTempFile("xxx", ".jpg");
        android.media.ExifInterface ex = new android.media.ExifInterface(f.getPath());
        Bitmap rr = CircleTransform.getRotatedBitmap(r, f.getPath());
        System.out.println("rot " + rr.getWidth() + "x" + rr.getHeight());
    }
}
