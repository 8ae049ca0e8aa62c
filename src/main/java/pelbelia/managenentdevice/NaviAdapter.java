/*
 * Adapts a list of NaviModel entries to a list view, showing only each item's name in a freshly
 * inflated listitems row. getItem returns the model itself, getItemId always returns 0, and the
 * static inflater belongs to whichever adapter was created last.
 */
package pelbelia.managenentdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NaviAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    List<NaviModel> list;

    public NaviAdapter(List<NaviModel> list, Context context) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        // convertView is ignored, so every call inflates a new row.
        View listItemView = inflater.inflate(R.layout.listitems, null);
        holder.tv = listItemView.findViewById(R.id.wifiName);
        holder.tv.setText(list.get(position).getItemName());
        return listItemView;
    }

    private class Holder {
        TextView tv;
        ImageView img;
    }
}
