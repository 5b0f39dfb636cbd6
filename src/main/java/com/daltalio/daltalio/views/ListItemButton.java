/*
 * Compound list-row view that inflates its own layout and fills a title and a detail line from XML
 * attributes in the constructor. After inflation it adds a touch animation and starts the detail
 * line's marquee. The setters replace either line later, from a string or from a string resource
 * id.
 */
package com.daltalio.daltalio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.utils.ViewUtils;

/**
 * List item view with a title, a text and an icon
 */
public class ListItemButton extends FrameLayout {

    /** Root of this button */
    protected View root;

    /** Title/Headline */
    protected TextView title;

    /** Text below the title */
    protected TextView text;

    /** Icon */
    protected ImageView icon;

    /**
     * Inflating with attachToRoot true puts the layout under this FrameLayout, so root is this
     * view itself and the lookups search the inflated children.
     */
    public ListItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.root = LayoutInflater.from(context).inflate(R.layout.list_item_button, this, true);

        this.title = (TextView) root.findViewById(R.id.list_item_title);
        this.text = (TextView) root.findViewById(R.id.list_item_text);
        this.icon = (ImageView) root.findViewById(R.id.list_item_icon);

        // Missing attributes fall back to a white title, a gray detail color and null text. Any
        // exception here leaves the views as the layout defined them.
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ListItemButton);

            // Attribute indices: 0 = title, 1 = title color, 2 = text, 3 = text color
            String title = ta.getString(R.styleable.ListItemButton_buttonTitle);
            int colorTitle = ta.getColor(R.styleable.ListItemButton_buttonTitleColor, Color.WHITE);
            String text = ta.getString(R.styleable.ListItemButton_detailText);
            int colorText = ta.getColor(R.styleable.ListItemButton_detailTextColor, Color.GRAY);

            this.title.setText(title);
            this.title.setTextColor(colorTitle);
            this.text.setText(text);
            this.text.setTextColor(colorText);

            ta.recycle();
        } catch(Exception ignore) {}
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Edit mode is the layout editor preview, where the touch animation and the marquee
        // selection are skipped.
        if (!isInEditMode()) {
            ViewUtils.setTouchAnimation(new View[]{this});
            this.text.setSelected(true); //Marquee the text view
        }
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
