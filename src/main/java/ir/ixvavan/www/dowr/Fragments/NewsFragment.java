/*
 * Lists news entries from DatabaseHelper in a ListView; each row shows a title, an age in days, an
 * image loaded by URL, and an HTML description with clickable links. onCreateView inflates the
 * layout, and initViews finds the list, points the support icon at a channel link, then calls
 * loadNews, which replaces newsList and sets a new NewsAdapter over it. getNewsCount reports the
 * size of that list, and refreshNewsBadge asks the hosting MainActivity to update its badge on the
 * UI thread.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {

    ViewGroup rootView;
    AppPreferences store;
    /**
     * Replaced by a new list on every loadNews, so getNewsCount gives the size from the last load
     * and 0 before any load.
     */
    List<WordEntry> newsList = new ArrayList<>();

    ListView listView;

    private void initViews(ViewGroup rootView) {
        store = AppPreferences.getInstance();
        listView = (ListView) rootView.findViewById(R.id.listview);
        ImageView support = (ImageView) rootView.findViewById(R.id.ivSupport);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel link is opened with ACTION_VIEW, so whichever installed app handles
                // the URL receives it.
                Intent channelIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/ExampleChannel"));
                startActivity(channelIntent);

            }
        });
        loadNews();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);
        initViews(rootView);
        return rootView;
    }

    public int getNewsCount() {
        return newsList.size();
    }

    /**
     * The result of getActivity() is cast to MainActivity; any other type throws ClassCastException.
     */
    public void refreshNewsBadge() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).updateNewsBadge();
            }
        });
    }

    public void loadNews() {
        // Setting the adapter touches views, so it is posted to the UI thread; from onCreateView
        // it runs at once because it is already there.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                // A fresh list is built rather than cleared, so an adapter made by an earlier load
                // keeps its own list untouched.
                newsList = new ArrayList<>();
                newsList.addAll(databaseHelper.getNews());
                NewsAdapter newsAdapter = new NewsAdapter(getActivity(), newsList);
                listView.setAdapter(newsAdapter);
            }
        });
    }



    /**
     * A news item's created time is a timestamp in seconds and its description is HTML.
     */
    public class NewsAdapter extends BaseAdapter {

        public Activity activity;
        public LayoutInflater inflater;
        List<WordEntry> news = new ArrayList<>();

        public NewsAdapter(Activity activity, List<WordEntry> news) {
            this.activity = activity;
            this.news = news;
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return news.size();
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
            NewsHolder holder;
            View row;
            // A recycled row keeps its NewsHolder in the tag, so its five views are looked up only
            // when the row is first inflated.
            if (convertView == null) {
                holder = new NewsHolder();
                row = inflater.inflate(R.layout.row_news, null);
                holder.title = (TextView) row.findViewById(R.id.txtTitle);
                holder.time = (TextView) row.findViewById(R.id.txtTime);
                holder.image = (ImageView) row.findViewById(R.id.image);
                holder.layout = (LinearLayout) row.findViewById(R.id.layout);
                holder.description = (TextView) row.findViewById(R.id.txtDescription);

                row.setTag(holder);

            } else {
                holder = (NewsHolder) convertView.getTag();
                row = convertView;
            }
            WordEntry currentNews = news.get(position);
            holder.title.setText(currentNews.title);
            // Age of the news item in whole days, from its timestamp in seconds
            long now = System.currentTimeMillis() / 1000;
            // created must be numeric text; anything else makes Long.parseLong throw
            // NumberFormatException while the row is drawn.
            long postedAt = Long.parseLong(currentNews.created);
            Long differences = now - postedAt;
            // Long division truncates toward zero into whole days; for example 100000 seconds ago
            // gives 1, 172799 gives 1 and 172800 gives 2.
            differences = differences / (24 * 3600);
            // Ages of 0, 1 and 2 days get fixed words; any other count, including a negative one
            // from a timestamp more than a day ahead, is shown as the number followed by a suffix.
            String timeText = differences == 0 ? "امروز" : (differences == 1 ? "دیروز" : (differences == 2 ? "پریروز" : differences + " روز پیش"));
            holder.time.setText(timeText);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Images are cached in memory and on disk, so scrolling back to a row reuses the image
            // instead of loading it again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(news.get(position).imageUrl, holder.image, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
            // LinkMovementMethod lets the links inside the HTML description respond to taps.
            holder.description.setMovementMethod(LinkMovementMethod.getInstance());
            holder.description.setText(Html.fromHtml(news.get(position).description));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return row;
        }

        public class NewsHolder {
            TextView title;
            TextView time;
            ImageView image;
            TextView description;
            LinearLayout layout;
        }

    }

}
