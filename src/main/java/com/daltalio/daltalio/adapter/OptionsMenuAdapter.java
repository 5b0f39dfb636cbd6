/*
 * Shows an array of OptionsMenuData as rows of an icon and a label, inflating from the application
 * context and reusing the holder tagged on a recycled row.
 */
package com.daltalio.daltalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;

public class OptionsMenuAdapter extends ArrayAdapter<OptionsMenuData>
{

    /**
     * The same array handed to the superclass; getView indexes it directly, so position must be
     * inside its bounds.
     */
    private OptionsMenuData data[] = null;

    public OptionsMenuAdapter(OptionsMenuData[] data)
    {
        super(MSApplication.getAppContext(), R.layout.options_menu_item, data);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolderOptionsItem holder = new ViewHolderOptionsItem();

        // A new row stores its two looked-up views as its tag; for a recycled row that tag
        // replaces the holder made above.
        if(row == null)
        {
            // Inflate view
            row = LayoutInflater.from(MSApplication.getAppContext()).inflate(R.layout.options_menu_item, parent, false);

            // Get UI components from view
            holder.imageView = (ImageView) row.findViewById(R.id.options_menu_item_img);
            holder.textView = (TextView) row.findViewById(R.id.options_menu_item_text);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolderOptionsItem) row.getTag();
        }

        // Set data
        holder.textView.setText(data[position].text);
        holder.imageView.setImageDrawable(data[position].image);

        return row;
    }

    // ViewHolder
    private static class ViewHolderOptionsItem
    {
        TextView textView;
        ImageView imageView;
    }

}
