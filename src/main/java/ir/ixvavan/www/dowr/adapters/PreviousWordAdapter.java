/*
 * Shows a list of strings in an adapter-backed list, one row_previous_listview row per string,
 * with the text placed in textViewPrevious.
 */
package ir.ixvavan.www.dowr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.ixvavan.www.dowr.R;

import java.util.List;

public class PreviousWordAdapter extends ArrayAdapter<String> {


    private Context context;
    private List<String> items;

    public PreviousWordAdapter(Context context, List<String> items) {
        // The resource id is 0 because getView inflates its own layout, and items still goes to
        // super so that ArrayAdapter's count comes from the same list.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call
            convertView = inflater.inflate(
                    R.layout.row_previous_listview, null);

            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewPrevious);

            // items is the same list given to super, so positions from ArrayAdapter index it
            // directly.
            String word = items.get(position);

            tv.setText(word);

        return convertView;
    }

}
