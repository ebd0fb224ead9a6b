/*
 * Fills each row of a player list from a PlayerListItem, reusing rows through a holder kept in the
 * row's tag. getView inflates or reuses a row, sets the coin and name text, and loads the player's
 * image into a circular avatar with memory and disk caching. Tapping a row plays the modal_in
 * animation on it and opens profileUser as a new task, passing the item's itemNumber as the "Item
 * Number" string extra.
 */
package ir.ixvavan.www.dowr.OnGameOnline.PlayerList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.profileUser;
import ir.ixvavan.www.dowr.R;

import java.util.ArrayList;

public class PlayerListAdapter extends ArrayAdapter<PlayerListItem> {

    ArrayList<PlayerListItem> items;
    private LayoutInflater inflater;
    /**
     * Reloaded on each tap and shared by all rows.
     */
    private Animation clickAnimation;

    /**
     * Keeps no context field; the click listener uses getContext() from the superclass.
     */
    public PlayerListAdapter(Context context, ArrayList<PlayerListItem> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        items = objects;
    }


    public static class PlayerItemHolder {
        TextView nameView;
        TextView coinView;
        CircularImageView avatarView;
    }

    /**
     * Expects a row inflated from row_player_list; a missing id leaves its field null, and
     * bindView then fails on it.
     */
    public PlayerItemHolder createViewHolder(View v) {
        PlayerItemHolder holder = new PlayerItemHolder();
        holder.coinView = (TextView) v.findViewById(R.id.tvCoinPlayer);
        holder.nameView = (TextView) v.findViewById(R.id.tvNamePlayer);
        holder.avatarView = (CircularImageView) v.findViewById(R.id.ivUser);
        return holder;
    }

    public void bindView(PlayerItemHolder holder, PlayerListItem player) {
        holder.coinView.setText(player.coin);
        holder.nameView.setText(player.name);


        ImageLoader loader = ImageLoader.getInstance();
        DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

        // Asynchronous load into the avatar view. The listeners are all empty, so a failed load
        // leaves the previous image in place.
        loader.displayImage(player.image, holder.avatarView, opts, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }
                , new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String s, View view, int i, int i1) {

                    }
                }
        );

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PlayerListItem player = getItem(position);

        PlayerItemHolder holder = null;
        // Inflate and tag a new row only when there is nothing to recycle; otherwise reuse its
        // stored holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_player_list, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (PlayerItemHolder) convertView.getTag();
        }


        // Reattached on every bind so a recycled row opens the profile for the position it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the application context so the animation does not depend on which context
                // the adapter received.
                clickAnimation = AnimationUtils.loadAnimation(ApplicationClass.getAppContext(), R.anim.modal_in);
                v.startAnimation(clickAnimation);
                Intent intent = new Intent(getContext(), profileUser.class);
                intent.putExtra("Item Number", String.valueOf(items.get(position).itemNumber));
                // PlayerListActivity passes an application context, and starting an activity from
                // a non-Activity context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        bindView(holder, player);

        return convertView;
    }

}
