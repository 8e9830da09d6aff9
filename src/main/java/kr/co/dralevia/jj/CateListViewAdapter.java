/*
 * Binds a list of DataCenter items to rows from R.layout.row_cate, setting only the item's title
 * in the cate_title TextView and reusing any recycled row view the list hands back.
 */
package kr.co.dralevia.jj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CateListViewAdapter extends ArrayAdapter<DataCenter> {

    private int resourceId = 0;
    private LayoutInflater inflater;

    public CateListViewAdapter(Context context, int resource, List<DataCenter> objects) {
        // Passes 0 as the layout because getView is overridden and inflates rows itself, so
        // ArrayAdapter never uses its own layout.
        super(context, 0, objects);
        this.resourceId = resource;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        // A new row is inflated only when the list has no recycled view to reuse; false leaves
        // attaching the row to the ListView.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_cate, parent, false);
        }

        TextView titleTextView = (TextView)convertView.findViewById(R.id.cate_title);

        DataCenter data = getItem(position);
        titleTextView.setText(data.getTitle());

        return convertView;
    }

}
