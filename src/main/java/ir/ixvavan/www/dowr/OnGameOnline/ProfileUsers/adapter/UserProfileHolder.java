/*
 * Keeps a profile row's two text views, looked up once per row, so that
 * UserProfileAdapter.bindEntry can set the name in tv1 and the detail in tv2 without searching the
 * row again.
 */
package ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.ixvavan.www.dowr.R;

public class UserProfileHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView detailView;

    public UserProfileHolder(View view) {
        super(view);

        nameView = (TextView)view.findViewById(R.id.tv1);
        detailView = (TextView)view.findViewById(R.id.tv2);

    }

}
