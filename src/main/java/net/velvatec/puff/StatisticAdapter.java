/*
 * SimpleAdapter that shades list rows: the last row gets dark grey and every other row grey.
 */
package net.velvatec.puff;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class StatisticAdapter extends SimpleAdapter {
    private Context context;
    StatisticAdapter(Context context, List<? extends Map<String, ?>> data,
                       @SuppressWarnings("SameParameterValue") int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = context.getResources();

        View view = super.getView(position, convertView, parent);

        // Both branches set the colour because recycled row views keep their old background. E.g.
        // with five rows, getCount()-1 is 4, so only position 4 is dark.
        if (position >= getCount()-1)    // last row
            view.setBackgroundColor(resources.getColor(R.color.dark_grey, null));
        else
            view.setBackgroundColor(resources.getColor(R.color.grey, null));
        return view;
    }

}
