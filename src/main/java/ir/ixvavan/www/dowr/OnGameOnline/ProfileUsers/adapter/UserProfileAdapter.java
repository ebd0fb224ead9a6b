/*
 * Binds a list of ProfileEntry objects into RecyclerView rows. RecyclerView calls
 * onCreateViewHolder, which passes the work to inflateHolder to inflate row_profile and wrap it in
 * a UserProfileHolder. It then calls onBindViewHolder, which casts the holder and hands it to
 * bindEntry to copy one entry's name and detail into the row. The constructor keeps the caller's
 * list itself, so later changes to that list show up once the adapter is notified.
 */
package ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ir.ixvavan.www.dowr.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows each ProfileEntry in entries as a row_profile row with its name
 * and detail.
 */
public class UserProfileAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<ProfileEntry> entries;
    String serverUrl = "http://192.168.1.12:8000/";
    public UserProfileAdapter(Context context,
                           ArrayList<ProfileEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks bindEntry for a row from it.
        return (null != entries ? entries.size() : 0);
    }

    int position;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns the result of inflateHolder, so
        // every holder given to this adapter is a UserProfileHolder.
        UserProfileHolder userHolder = (UserProfileHolder) holder;
        bindEntry(userHolder, position);

    }

    public UserProfileHolder inflateHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches rows itself.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_profile, parent, false);
        return new UserProfileHolder(layout);
    }

    public void bindEntry(UserProfileHolder holder, int position) {
        // RecyclerView only asks for positions from 0 to getItemCount() - 1, so entries is
        // non-null and the index is in range here.
        ProfileEntry entry = entries.get(position);
        holder.nameView.setText(entry.getName());
        holder.detailView.setText(entry.getDetail());
        this.position=position;
    }

}
