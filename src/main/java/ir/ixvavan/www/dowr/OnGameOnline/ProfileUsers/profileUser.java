/*
 * Shows a user profile filled from the server's reply to a STATE_18 request: counts, name, avatar
 * and a vertical list of text-pair entries. onCreate binds views, sets up the RecyclerView,
 * registers the STATE_18 handler and sends the request, then prepares the back button. For every
 * array element the handler copies the profile fields into activity fields and posts a UI update,
 * so the last element's values stay on screen. After the loop it sets a new UserProfileAdapter
 * over the collected entries. onDestroy removes the handler.
 */
package ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.adapter.ProfileEntry;
import ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.adapter.UserProfileAdapter;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.socket.SocketClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class profileUser extends DowrActivity {
    TextView chatView;
    TextView followView;
    TextView coinUpView;
    TextView followersView;
    CircularImageView avatarImage;
    TextView profileNameView;
    TextView followDownView;
    ImageView backButton;

    private Animation buttonAnimation;

    String profileName;
    /**
     * These four fields are written on the socket callback and read later by the posted runnables,
     * which see whatever values were assigned last when they run.
     */
    int followState;
    int coinUp;
    int followers;
    String photoUrl;
    SocketClient.ResponseHandler profileHandler;

    //RecyclerView
    private static RecyclerView recyclerView;

    /**
     * Must run after bindViews, which assigns recyclerView. setHasFixedSize tells the RecyclerView
     * that adapter changes do not alter its own size.
     */
    private void setupRecycler(Context context) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadProfileItems(final Context context) {
        // Filled only on the UI thread by the posted runnables. The adapter post is queued after
        // them, so it sees every entry.
        final ArrayList<ProfileEntry> entries = new ArrayList<>();
        SocketClient.getInstance().registerHandler(SocketClient.STATE_18, profileHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject response) {

                try {
                    // "result" is a JSON-encoded array string. A missing key or malformed text
                    // throws JSONException, which is caught below, so no adapter is set.
                    JSONArray profileEntries = new JSONArray(response.getString("result"));

                    for (int i = 0; i < profileEntries.length(); i++) {
                        final String text1 = profileEntries.getJSONObject(i).getString("text1");
                        final String text2 = profileEntries.getJSONObject(i).getString("text2");
                        // Shared fields are overwritten on each element. With three elements, the
                        // values shown are those of the third.
                        photoUrl=profileEntries.getJSONObject(i).getString("photo");
                        followState=profileEntries.getJSONObject(i).getInt("follow");
                        coinUp=profileEntries.getJSONObject(i).getInt("coinup");
                        followers=profileEntries.getJSONObject(i).getInt("followers");
                        profileName=profileEntries.getJSONObject(i).getString("profileName");

                        // Each element posts its own UI update. text1 and text2 are captured as
                        // finals per element, while the profile fields are read when the runnable
                        // runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                entries.add(new ProfileEntry(text1, text2));

                                // Concatenating with "" turns the int into text. Passing an int to
                                // setText would treat it as a string resource id.
                                followView.setText(""+followState);
                                coinUpView.setText(""+coinUp);
                                followersView.setText(""+followers);

                                profileNameView.setText(profileName);

                                ImageLoader loader = ImageLoader.getInstance();
                                DisplayImageOptions opts = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true).cacheOnDisk(true).build();

                                loader.displayImage(photoUrl, avatarImage, opts, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
                        });

                    }

                    // Runs after every entry-adding post, so the adapter is built over the full
                    // list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserProfileAdapter adapter = new UserProfileAdapter(context, entries);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Sent only after the handler is registered, so the reply has somewhere to go.
        SocketClient.getInstance().send(SocketClient.STATE_18);

    }

    private void bindViews() {
        backButton=(ImageView)findViewById(R.id.ivbackMessage);
        followDownView=(TextView) findViewById(R.id.tvFollowDown);
        chatView = (TextView) findViewById(R.id.tvChat);
        recyclerView = (RecyclerView) findViewById(R.id.rvProfile);
        followView=(TextView) findViewById(R.id.tvFollow);
        coinUpView=(TextView) findViewById(R.id.tvCoinUp);
        followersView=(TextView) findViewById(R.id.tvFallowers);
        avatarImage=(CircularImageView)findViewById(R.id.image_user);
        profileNameView=(TextView) findViewById(R.id.tvProfileName);


    }

    /**
     * buttonAnimation must already be loaded; onCreate loads it before calling this. The animation
     * starts just before finish() closes the screen.
     */
    public void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(buttonAnimation);
                finish();
            }
        });
    }

    public void setupExtras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before the handler can touch them, and the
        // RecyclerView needs its layout manager before an adapter is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_user);
        bindViews();
        setupRecycler(this);
        loadProfileItems(this);
        buttonAnimation = AnimationUtils.loadAnimation(ApplicationClass.getAppContext(), R.anim.modal_in);
        setupListeners();
        setupExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide socket client keeps no handler of a closed screen.
        SocketClient.getInstance().unregisterHandler(SocketClient.STATE_18, profileHandler);
    }
}
