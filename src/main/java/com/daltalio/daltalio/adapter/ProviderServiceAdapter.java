/*
 * Shows a flat list of ProviderServiceData in which section headers and service items are mixed in
 * order. Items arrive through add, and section rows are found by their left text. Each item row
 * gets a click handler that passes its data to the listener current at bind time, and selected
 * rows are painted highlighted. getAllOfType reads back the selected items whose service has a
 * given type.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;

import java.util.ArrayList;
import java.util.List;

public class ProviderServiceAdapter extends BaseAdapter {
    private Context mContext = MSApplication.getAppContext();

    private List<ProviderServiceData> serviceList = new ArrayList<ProviderServiceData>();

    private OnProviderServiceClickListener mClickListener;

    /**
     * True on the first section whose left text equals sectionName; item rows with the same text
     * do not count.
     */
    public boolean sectionExists(String sectionName) {
        for (ProviderServiceData serviceData: serviceList) {
            if (serviceData.isSection() && serviceData.getLeftText().equals(sectionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first section with that left text changes and the list is redrawn; if none matches,
     * nothing changes and no redraw is asked for.
     */
    public void setSectionRightText(String sectionName, String newRight) {
        for (ProviderServiceData serviceData: serviceList) {
            if (serviceData.isSection() && serviceData.getLeftText().equals(sectionName)) {
                // found the section to set the right text value.
                serviceData.setRightText(newRight);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Skips sections and unselected items, so each selected item must carry a service object,
     * whose type is read. Example: selected items of types 2, 3, 2 and type 2 give a two-element
     * list in list order.
     */
    public List<ProviderServiceData> getAllOfType(int type) {
        List<ProviderServiceData> targetList = new ArrayList<ProviderServiceData>();
        for (ProviderServiceData serviceData: serviceList) {
            if (serviceData.isSection() || ! serviceData.isSelected()) {
                continue;
            }
            if (serviceData.getServiceObject().getType() == type) {
                targetList.add(serviceData);
            }
        }
        return targetList;
    }

    /**
     * Does not notify the list, so rows only show new data after notifyDataSetChanged.
     */
    public void add(ProviderServiceData data) {
        serviceList.add(data);
    }

    /**
     * Redraws so rows rebuild their click handlers, which capture the listener at bind time.
     */
    public void setOnItemClickListener(OnProviderServiceClickListener listener) {
        this.mClickListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Without a listener, item clicks do nothing.
     */
    public ProviderServiceAdapter() {
        this(null);
    }

    public ProviderServiceAdapter(OnProviderServiceClickListener listener) {
    	setOnItemClickListener(listener);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public ProviderServiceData getItem(int index) {
        return serviceList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a single cell in the services list
        final ProviderServiceData serviceItemObj = getItem(position);
        View view = null;
        ProviderServiceItemViewHolder holder = new ProviderServiceItemViewHolder();

        // view is null here on each call, so a new row is inflated each time and its layout always
        // matches whether the item is a section.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (serviceItemObj.isSection()) {
                view = inflater.inflate(R.layout.service_listview_category, parent, false);
            } else {
                view = inflater.inflate(R.layout.service_listview_item, parent, false);
            }
            holder.leftText = (TextView) view.findViewById(R.id.service_text_left);
            holder.rightText = (TextView) view.findViewById(R.id.service_text_right);
            holder.section = serviceItemObj.isSection();
            view.setTag(holder);
        }

        holder.leftText.setText(serviceItemObj.getLeftText());
        holder.rightText.setText(serviceItemObj.getRightText());

        // Selected rows, sections included, get the dark background and highlighted text;
        // unselected items get grey, and an unselected section keeps its layout's colors.
        if (serviceItemObj.isSelected()) {
            view.setBackgroundResource(R.color.daltalio_light_black);
            holder.leftText.setTextColor(mContext.getResources().getColor(R.color.daltalio_text_highlighted));
            holder.rightText.setTextColor(mContext.getResources().getColor(R.color.daltalio_text_highlighted));
        } else if (!serviceItemObj.isSection()) {
            view.setBackgroundResource(R.color.daltalio_light_grey);
            holder.leftText.setTextColor(mContext.getResources().getColor(R.color.daltalio_dark_grey));
            holder.rightText.setTextColor(mContext.getResources().getColor(R.color.daltalio_black));
        }
        if (serviceItemObj.isSection()) {
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new OnItemClickListener(serviceItemObj, mClickListener));
        }
        return view;
    }

    public static interface OnProviderServiceClickListener {
        public void onServiceClick(ProviderServiceData data);
    }

    private static class ProviderServiceItemViewHolder {
        public boolean section;
        public TextView leftText;
        public TextView rightText;
    }

    /**
     * Captures one item and the listener current at bind time; a null listener makes clicks do
     * nothing.
     */
    private static class OnItemClickListener implements View.OnClickListener {
        private ProviderServiceData data;
        private OnProviderServiceClickListener listener;

        public OnItemClickListener(ProviderServiceData data, OnProviderServiceClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onServiceClick(data);
            }
        }
    }
    
}
