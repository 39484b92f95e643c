/*
 * Fills one ListView row per statistic, showing the item's label resource and its value in two
 * text views. Items come straight from the ObjectAdapter base list mData, and a row the list hands
 * back is reused rather than inflated again.
 */
package io.casper.android.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.casper.android.R;
import io.casper.android.adapter3.ObjectAdapter;
import io.casper.android.adapter.model.StatisticItem;

public class AccountStatisticAdapter extends ObjectAdapter {

    public AccountStatisticAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        // Reads the base list by position directly, with no filtering layer in between.
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when the list has none to recycle. A recycled row keeps
            // its layout and just gets new text.
            convertView = mInflater.inflate(R.layout.list_item_account_statistic, null);
        }

        TextView text1 = (TextView) convertView.findViewById(R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.text2);

        StatisticItem item = (StatisticItem) getItem(position);
        text1.setText(item.getResourceId());
        text2.setText(item.getValue());

        return convertView;
    }
}
