/*
 * Shows LabeledValue items as row_list_word rows, with each row showing the item's value field.
 * Rows are recycled through the view-holder pattern. A newly inflated row gets a WordViewHolder
 * stored as its tag, and a reused row hands that tag back, so findViewById runs only once per row.
 */
package ir.ixvavan.www.dowr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.model.LabeledValue;

import java.util.List;

public class WordAdapter extends ArrayAdapter<LabeledValue> {
    private Context context;
    private List<LabeledValue> items;
    /**
     * The inflater is fetched once in the constructor rather than on every getView call.
     */
    public LayoutInflater inflater;

    public WordAdapter(Context context, List<LabeledValue> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The count is read straight from the list passed in, so that list must not be null.
        return items.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordViewHolder holder;

        if (convertView == null) {
            holder = new WordViewHolder();
            convertView = inflater.inflate(
                    R.layout.row_list_word, null);


            holder.wordView = (TextView) convertView
                    .findViewById(R.id.textViewWord);
            // Storing the holder as the tag is what lets the else branch find the text view again
            // when this row is recycled.
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (WordViewHolder) convertView.getTag();
        }

        // The text is set on every call, because a recycled row still shows the text of the item
        // it last displayed.
        holder.wordView.setText(items.get(position).value);
        return convertView;
    }

    public class WordViewHolder {

        private TextView wordView;
    }



}
