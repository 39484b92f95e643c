/*
 * A ListView adapter over an untyped list of objects. Every mutator is synchronized on the adapter
 * and calls notifyDataSetChanged after changing the list. Item ids are simply list positions, so
 * an item's id shifts when items are inserted or removed before it.
 */
package io.casper.android.adapter3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ObjectAdapter extends BaseAdapter
{
    public List<Object> mData;
    public Context mContext;
    public LayoutInflater mInflater;
    public Handler mHandler;

    public ObjectAdapter(Context context)
    {
        mData = new ArrayList<Object>();
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The handler is bound to the main thread's looper, whichever thread constructs the
        // adapter.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void add(Object item)
    {
        mData.add(item);
        notifyDataSetChanged();
    }

    public synchronized void insert(Object item, int index)
    {
        // The index must lie between 0 and the current size inclusive. For example, inserting at 0
        // into three items moves the old items to positions 1 to 3, and their ids move with them.
        mData.add(index, item);
        notifyDataSetChanged();
    }

    public synchronized void setItems(List<Object> items)
    {
        // The caller's list is stored as it is, not copied, so later changes the caller makes to
        // it show up here without any notification.
        mData = items;
        notifyDataSetChanged();
    }

    public synchronized void clear()
    {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable across inserts, removes or
        // setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public synchronized void notifyDataSetChanged()
    {
        // This method is synchronized like the mutators, which already hold the lock when they
        // call it; Java's reentrant monitors let that nested call proceed.
        try
        {
            super.notifyDataSetChanged();
        }
        catch(Exception e)
        {
            // Ignore failures so notifying never crashes
        }
    }
}
