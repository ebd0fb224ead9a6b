/*
 * Adapts FinishedGameItem rows into entries of the finished-game list using the view holder
 * pattern. getView inflates a row layout only when no recycled view is given, and caches the row's
 * child views in a ViewHolder that createHolder builds and the view stores as its tag. bindView
 * then fills the texts and picks the background from the item's color.
 */
package ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogFinishedGame;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ixvavan.www.dowr.R;

import java.util.ArrayList;

public class FinishedGameAdapter extends ArrayAdapter<FinishedGameItem> {

    /**
     * Holds a row's child views so that a recycled row is filled without looking its views up
     * again.
     */
    public static class ViewHolder {

        TextView timeText;
        TextView nameText;
        TextView coinText;
        LinearLayout layout;
        String color;

    }

    ArrayList<FinishedGameItem> items;
    private LayoutInflater inflater;

    public FinishedGameAdapter(Context context, ArrayList<FinishedGameItem> games) {
        // Resource id 0 is passed because getView inflates rows itself. The same list object is
        // kept in items, so rows added to it later reach getView.
        super(context, 0, games);
        this.inflater = LayoutInflater.from(context);
        this.items = games;
    }

    public ViewHolder createHolder(View view) {
        ViewHolder holder;
        holder = new ViewHolder();
        holder.timeText = (TextView) view
                .findViewById(R.id.tv_dialog_time);
        holder.nameText = (TextView) view
                .findViewById(R.id.tv_dialog_name);

        holder.coinText = (TextView) view
                .findViewById(R.id.tv_dialog_dollar);
        holder.layout = (LinearLayout) view
                .findViewById(R.id.linearLayout2);

        return holder;
    }

    public void bindView(ViewHolder holder, FinishedGameItem item) {

        holder.nameText.setText(item.name);
        holder.timeText.setText(item.time);
        holder.coinText.setText(item.coin);
        holder.color = item.color;


        // Only "red" and "green" set the background. Any other color leaves the background the
        // recycled row last had, and a null color throws here.
        if (item.color.equals("red")) {
            holder.layout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dowr_online_back_red_dialog));

        } else if (item.color.equals("green")) {
            holder.layout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dowr_online_back_list_dialog));

        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FinishedGameItem item = items.get(position);
        ViewHolder holder;
        View view = null;

        // A recycled row already carries its holder as its tag, so findViewById runs only once for
        // each inflated row.
        if (null == convertView) {

            view = inflater.inflate(
                    R.layout.row_green_dialog_finish_game, parent, false);

            holder = createHolder(view);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        bindView(holder, item);
        return view;
    }


}
