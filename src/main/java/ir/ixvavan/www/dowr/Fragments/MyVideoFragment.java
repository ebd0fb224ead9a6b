/*
 * Shows two lists of videos: recorded files from a DowrVideos folder under the public Pictures
 * directory, in a grid, and online videos from DatabaseHelper, in a horizontal RecyclerView.
 * onCreateView inflates the layout, initViews finds the views and fills the online list, and
 * bindMoreClick wires the Instagram link. If storage read permission is missing, onCreateView then
 * asks for it. The local grid is filled from onResume while the permission is held, and from
 * onRequestPermissionsResult once it is granted; both go through the videos cache, which
 * MainActivity.videosChanged resets. Play opens VideoDialog for a local file or VideoActivity for
 * an online URL, and share sends the online URL with a store link as plain text.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.ixvavan.www.dowr.Dialogs.VideoDialog;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.VideoActivity;
import ir.ixvavan.www.dowr.camera.DeviceUtils;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.KeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVideoFragment extends Fragment {

    ViewGroup rootView;
    AppPreferences store;
    /**
     * Cache of scanned local videos, handed by reference to each LocalVideoAdapter, so clearing or
     * filling it changes the list that adapter reads.
     */
    List<VideoItem> videos = new ArrayList<>();

    GridView gridView;
    RecyclerView onlineList;
    RecyclerView.Adapter onlineAdapter;
    LocalVideoAdapter localAdapter;
    ConstraintLayout moreLayout;

    FontText noVideoText;
    FontText noOnlineVideoText;

    int limit = 3000;

    /**
     * Every view lookup happens here before loadOnlineVideos runs, because that method and
     * loadLocalVideos write to these fields.
     */
    private void initViews(ViewGroup rootView) {
        moreLayout = (ConstraintLayout) rootView.findViewById(R.id.clMore);
        store = AppPreferences.getInstance();
        noVideoText = (FontText) rootView.findViewById(R.id.txtNoVideo);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        onlineList = (RecyclerView) rootView.findViewById(R.id.listView);
        noOnlineVideoText = (FontText) rootView.findViewById(R.id.tvNoVideoOnline);
        loadOnlineVideos();


    }

    private void bindMoreClick() {

        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/example.page");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                // setPackage limits the intent to the Instagram app, so when that app is absent
                // startActivity throws ActivityNotFoundException instead of offering other
                // handlers.
                instagramIntent.setPackage("com.instagram.android");

                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    // Instagram app is not installed, open the page in a browser instead
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/example.page")));
                }
            }
        });
    }

    /**
     * Rebuilds the grid adapter each time the fragment is shown while permission is held; the
     * folder itself is rescanned only when the cache is empty or MainActivity.videosChanged is
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadLocalVideos();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_myvideo, container, false);
        initViews(rootView);
        bindMoreClick();
        // The recorded videos are listed only with READ_EXTERNAL_STORAGE: it is asked for here, and
        // onRequestPermissionsResult lists them once granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Request code 1 matches the request made in onCreateView. An empty grantResults
            // array, which Android returns when the request is interrupted, is handled like a
            // denial and shows the toast.
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadLocalVideos();

                } else {

                    Toast.makeText(getActivity(), "در دریافت پرمیشن مشکلی بوجود آمد", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    public void loadOnlineVideos() {
        // The work touches adapters and views, so it is posted to the UI thread; when called from
        // onCreateView it is already on that thread and runs at once.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List<KeyValue> onlineVideos = DatabaseHelper.getInstance().getVideos();
                onlineAdapter = new OnlineVideoAdapter(onlineVideos);
                // The no-video text is only hidden here; with zero rows it stays as the layout
                // sets it.
                if (onlineVideos.size() > 0) {
                    noOnlineVideoText.setVisibility(View.GONE);
                }
                onlineList.setAdapter(onlineAdapter);
                // reverseLayout is true, so items are laid out from the end edge of the horizontal
                // list rather than the start edge.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                onlineList.setLayoutManager(layoutManager);
                onlineAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The scanned list is cached in videos and reused on later calls. Setting
     * MainActivity.videosChanged forces one rescan, and the flag is cleared so only the next call
     * rescans.
     */
    public void loadLocalVideos() {
        if (MainActivity.videosChanged) {
            MainActivity.videosChanged = false;
            videos.clear();
        }
        // An empty cache always triggers a scan, so when the folder holds no files it is rescanned
        // on every call.
        if (videos.size() == 0) {

            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DowrVideos");
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty and the no-video text visible.
            if (folder.listFiles() != null) {
                for (int i = 0; i < folder.listFiles().length; i++) {
                    File file = folder.listFiles()[i];
                    // Each entry in the folder gets an item, whatever its type;
                    // createVideoThumbnail returns null for a file it cannot decode, and that null
                    // bitmap is later shown in the cell.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    videos.add(new VideoItem(file, thumb));
                }
            }

        }
        // A new adapter is made on each call, but it wraps the same videos list object.
        localAdapter = new LocalVideoAdapter(getActivity(), videos);
        gridView.setAdapter(localAdapter);
        noVideoText.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Cells are found by position in the shared videos list; each one shows a thumbnail and a play
     * button.
     */
    public class LocalVideoAdapter extends BaseAdapter {

        public Activity activity;
        public LayoutInflater inflater;
        List<VideoItem> videos = new ArrayList<>();

        public LocalVideoAdapter(Activity activity, List<VideoItem> videos) {
            this.activity = activity;
            this.videos = videos;
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LocalVideoHolder holder;
            View cell;
            // A recycled cell carries its LocalVideoHolder in its tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                holder = new LocalVideoHolder();
                cell = inflater.inflate(R.layout.row_user_video, null);
                holder.thumbnail = (ImageView) cell.findViewById(R.id.image);
                holder.playButton = (ImageView) cell.findViewById(R.id.ivPlay);
                holder.layout = (ConstraintLayout) cell.findViewById(R.id.layout);
                cell.setTag(holder);

            } else {
                holder = (LocalVideoHolder) convertView.getTag();
                cell = convertView;
            }


            holder.thumbnail.setImageBitmap(videos.get(position).thumbnail);
            // The listener is set again on every bind, so a recycled cell plays the file at its
            // current position, not the one it showed before.
            holder.playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent playIntent = new Intent(getActivity(), VideoDialog.class);
                    // VideoDialog gets the file's absolute path under the "url" extra, the same
                    // key VideoActivity gets for online URLs.
                    playIntent.putExtra("url", videos.get(position).file.getAbsolutePath());
                    startActivity(playIntent);
                }
            });
            return cell;
        }

        public class LocalVideoHolder {
            ImageView thumbnail;
            ImageView playButton;
            ConstraintLayout layout;
        }

    }

    /**
     * Pairs a video file with its thumbnail bitmap, which can be null when no thumbnail could be
     * made.
     */
    public class VideoItem {
        public File file;
        public Bitmap thumbnail;

        public VideoItem(File file, Bitmap thumbnail) {
            this.file = file;
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Each KeyValue's key is used as the thumbnail image URI and its value as the video URL for
     * both play and share.
     */
    class OnlineVideoAdapter extends RecyclerView.Adapter {

        List<KeyValue> items;

        public OnlineVideoAdapter(List<KeyValue> movieItemList) {
            this.items = movieItemList;

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever returns an OnlineVideoHolder, so this cast holds for
            // every row.
            bindVideo((OnlineVideoHolder) holder, position);
        }


        public void bindVideo(OnlineVideoHolder holder, final int position) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playIntent = new Intent(MyVideoFragment.this.getActivity(), VideoActivity.class);
                    playIntent.putExtra("url", items.get(position).value);
                    MyVideoFragment.this.startActivity(playIntent);
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String videoUrl = items.get(position).value;
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    String market;
                    String source;
                    // The first DeviceUtils check that returns true picks the store link and its
                    // label; when none is true, the last pair is used.
                    if (DeviceUtils.isBazaar()) {
                        market = "https://cafebazaar.ir/app/YOUR_APP_ID/";
                        source = "کافه بازار";
                    } else if (DeviceUtils.isCharkhoneh()) {
                        market = "https://www.charkhoneh.com/content/YOUR_CONTENT_ID";
                        source = "چارخونه";
                    } else if (DeviceUtils.isIranApps()) {
                        market = "https://iranapps.ir/app/YOUR_APP_ID";
                        source = "ایران اپس";
                    } else {
                        market = "https://myket.ir/app/YOUR_APP_ID";
                        source = "مایکت";
                    }
                    // The shared text is the video URL, a newline, then a fixed phrase with the
                    // chosen label, an arrow and the store link.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl + "\n لینک دانلود از " + source + " ⬇️ : " + market);

                    shareIntent.setType("text/plain");
                    MyVideoFragment.this.startActivity(shareIntent);
                }


            });


            ImageLoader imageLoader = ImageLoader.getInstance();
            // Images are cached in memory and on disk, so a row that is bound again reuses the
            // loaded thumbnail; the listener callbacks below are left empty.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(items.get(position).key, holder.image, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });

        }


        /**
         * Inflates with parent and attachToRoot false, so the row's layout params come from the
         * RecyclerView without adding it to the parent twice.
         */
        public OnlineVideoHolder inflateHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_online_video, parent, false);
            return new OnlineVideoHolder(item);

        }
    }

    public class OnlineVideoHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView playButton;
        ImageView shareButton;
        ConstraintLayout layout;

        /**
         * Finds the row's views once, so each later bindVideo call only sets listeners and the
         * image.
         */
        public OnlineVideoHolder(View item) {
            super(item);
            image = (ImageView) item.findViewById(R.id.image);
            shareButton = (ImageView) item.findViewById(R.id.ivShare);
            playButton = (ImageView) item.findViewById(R.id.ivPlay);
            layout = (ConstraintLayout) item.findViewById(R.id.layout);
        }

    }

}
