/*
 * Fills each row of a game group list from a GameGroup item, reusing inflated rows through a
 * holder kept in the row's tag. getView inflates or reuses a row, sets the group's text fields and
 * starts an asynchronous, cached load of the group's image. Tapping a row sends a STATE_5 socket
 * message with the typed user name and the group's game id, then opens OnGameOnlineActivity with
 * that name as the "usernameserver" extra. The name is read at tap time from the EditText stored
 * in the GameGroup item, not from a view in the row.
 */
package ir.ixvavan.www.dowr.OnGameOnline.GroupsOfGame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.ixvavan.www.dowr.OnGameOnline.OnGameOnlineActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.socket.SocketClient;

import java.util.ArrayList;

public class GroupsOfGameAdapter extends ArrayAdapter<GameGroup> {
    /**
     * The same list handed to the superclass, so items.get(position) and getItem(position) refer
     * to the same element.
     */
    ArrayList<GameGroup> items;
    String serverAddress = "192.168.1.8";
    private LayoutInflater inflater;
    /**
     * Used to start OnGameOnlineActivity on a tap; no FLAG_ACTIVITY_NEW_TASK is set, so the caller
     * passes an Activity, as GroupsOfGamesActivity does.
     */
    private Context context;

    public GroupsOfGameAdapter(Context context, ArrayList<GameGroup> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        items = objects;
        this.context = context;
    }

    /**
     * Caches a row's child views so a reused row skips the findViewById lookups.
     */
    public static class GroupItemHolder {
        TextView nameView;
        TextView playersView;
        TextView moustacheView;
        TextView coinView;
        EditText userNameView;
        ImageView imageView;
    }

    /**
     * Expects a row inflated from row_group_of_games; an id missing from that layout leaves its
     * field null, and bindView then fails on it. userNameView is filled here but neither bindView
     * nor the click listener reads it.
     */
    public GroupItemHolder createViewHolder(View v) {
        GroupItemHolder holder = new GroupItemHolder();
        holder.nameView = (TextView) v.findViewById(R.id.tv_name_game);
        holder.moustacheView = (TextView) v.findViewById(R.id.tv_number_moustache);
        holder.coinView = (TextView) v.findViewById(R.id.tv_number_dollar);
        holder.playersView = (TextView) v.findViewById(R.id.tv_number);
        holder.imageView = (ImageView) v.findViewById(R.id.im_game);
        holder.userNameView=(EditText) v.findViewById(R.id.et_nameUser);


        return holder;
    }

    public void bindView(GroupItemHolder holder, GameGroup group) {
        holder.nameView.setText(group.name);
        holder.moustacheView.setText(group.moustache);
        holder.coinView.setText(group.coin);
        holder.playersView.setText(group.players);

        // getInstance returns the shared loader, which has to be initialised with a configuration
        // before displayImage is called.
        ImageLoader loader = ImageLoader.getInstance();
        DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

        // The load runs asynchronously and sets the bitmap when done. Memory and disk caching let
        // a row scrolled back into view reuse the bitmap. Every listener callback is empty, so a
        // failed or cancelled load leaves the view as it was.
        loader.displayImage(group.image, holder.imageView, opts, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
        GameGroup group = getItem(position);

        GroupItemHolder holder = null;
        // A null convertView means no recycled row is available: inflate one and attach a new
        // holder. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_group_of_games, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (GroupItemHolder) convertView.getTag();
        }

        // The listener is replaced on every bind, so a recycled row always captures the position
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks up the item at click time. With position 3, the name comes from
                // items.get(3)'s EditText and game_id from its gameId.
                SocketClient.getInstance().send(SocketClient.STATE_5,
                        new Pair<String, String>("name", items.get(position).userNameInput.getText().toString()),
                        new Pair<String, String>("game_id", String.valueOf(items.get(position).gameId))
                        );

                Intent intent = new Intent(getContext(), OnGameOnlineActivity.class);

                intent.putExtra("usernameserver",items.get(position).userNameInput.getText().toString());
                context.startActivity(intent);


            }
        });
        bindView(holder, group);

        return convertView;
    }

}
