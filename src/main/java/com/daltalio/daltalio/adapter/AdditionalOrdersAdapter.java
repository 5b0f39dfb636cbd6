/*
 * Lists the services of an AdditionalOrderBill, one row per service showing its name and price.
 * Count and items are read from the bill by position at each call, so the list shows the bill's
 * current contents whenever the view refreshes. Each row is inflated once. Its view holder is
 * bound with ButterKnife and kept in the row's tag, and later calls reuse it.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.models.AdditionalOrderBill;
import com.daltalio.daltalio.models.Service;

public class AdditionalOrdersAdapter extends BaseAdapter {

    private Context mContext;
    private AdditionalOrderBill additionalOrderBill;

    public AdditionalOrdersAdapter(@NonNull Context context, @NonNull AdditionalOrderBill additionalOrderBill) {
        mContext = context;
        this.additionalOrderBill = additionalOrderBill;
    }

    @Override
    public int getCount() {
        return additionalOrderBill.getBillServicesCount();
    }

    @Override
    public Service getItem(int i) {
        return additionalOrderBill.getServiceAtBillPos(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Service orderService = getItem(i);

        AdditionalOrdersViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.service_listview_item, viewGroup, false);
            // The background is cleared only when the row is first inflated; reused rows keep that
            // state.
            convertView.setBackground(null);
            viewHolder = new AdditionalOrdersViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdditionalOrdersViewHolder) convertView.getTag();
        }

        try {
            viewHolder.name.setText(orderService.getName());
            viewHolder.price.setText(orderService.getPriceString());
            // The info area is hidden on every fill, so rows here show only name and price.
            viewHolder.infoLayout.setVisibility(View.GONE);
        } catch (Exception e) { }

        return convertView;
    }

    static class AdditionalOrdersViewHolder {

        View root;

        @Bind(R.id.service_text_left_n)
        TextView name;
        @Bind(R.id.service_price)
        TextView price;
        @Bind(R.id.info_layout)
        View infoLayout;

        private AdditionalOrdersViewHolder(View root) {
            this.root = root;
            ButterKnife.bind(this, root);
        }
    }
}
