/*
 * Shows a list of categories fetched from the server and returns the one the user taps to the
 * activity that started it. onCreate sets the layout, binds the views and then starts the request.
 * The success callback turns the response's "data" array into Category objects and hands them to a
 * CategoryAdapter on the UI thread. Tapping a row sets RESULT_OK with the category's "id" and
 * "name" extras and closes the activity.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWordCategorySelectionDialog extends DowrActivity {
    FontText priceText, descriptionText;
    ListView listView;
    ProgressBar progressBar;

    /**
     * Sends a request to the add-word category endpoint. On success it hides the spinner and reads
     * the string fields "name", "id" and "coin" from each element of "data". If any of these
     * throws, control jumps to the catch before the adapter is set, so the list stays empty.
     */
    private void loadCategories() {
        VolleyManager.sendRequest(this, ApiEndpoints.getAddwordCategoryUrl, new VolleyManager.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONArray array = response.getJSONArray("data");
                    // Declared final so the Runnable below can capture it; it is filled completely
                    // before being handed to the adapter.
                    final List<Category> categoryList = new ArrayList<Category>();
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject object = array.getJSONObject(index);
                        String name = object.getString("name");
                        String categoryId = object.getString("id");
                        String coin = object.getString("coin");
                        categoryList.add(new Category(categoryId, name, coin));
                    }
                    // The adapter is set through runOnUiThread because the ListView may only be
                    // changed on the UI thread, whatever thread the callback uses.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CategoryAdapter adapter = new CategoryAdapter(AddWordCategorySelectionDialog.this, categoryList);
                            listView.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String error) {
                // On error only the message is shown; the progress bar is left visible and the
                // list stays empty.
                Toast.makeText(AddWordCategorySelectionDialog.this, error, Toast.LENGTH_SHORT).show();
            }
        }).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addword_category_dialog);
        // bindViews must run before loadCategories, because the request callback uses progressBar
        // and listView.
        bindViews();
        loadCategories();

    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);

        priceText = (FontText) findViewById(R.id.tvPrice);
        listView = (ListView) findViewById(R.id.listview);
        descriptionText = (FontText) findViewById(R.id.tvDescription);
    }

    public class CategoryAdapter extends BaseAdapter {
        public Activity activity;
        public LayoutInflater inflater;
        List<Category> categories = new ArrayList<Category>();

        public CategoryAdapter(Activity act, List<Category> categoryList) {
            activity = act;
            // Keeps the caller's list reference rather than a copy, so rows and click results come
            // from the same list.
            categories = categoryList;
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return categories.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            CategoryViewHolder holder;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a holder kept in the view's tag.
            if (view == null) {
                holder = new CategoryViewHolder();
                view = inflater.inflate(R.layout.row_addword_category_dialog, null);
                holder.coinView = (TextView) view.findViewById(R.id.tvCoinDown);
                holder.nameView = (TextView) view.findViewById(R.id.tvCategoryName);
                holder.container = (LinearLayout) view.findViewById(R.id.layout);
                view.setTag(holder);
            } else {
                holder = (CategoryViewHolder) view.getTag();
            }
            Category category = categories.get(position);
            holder.nameView.setText(category.name);
            holder.coinView.setText(category.coin);
            // The click listener is replaced on every bind, so a recycled row returns the category
            // at its current position. For example, tapping the third row returns the id and name
            // of categories.get(2).
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("id", categories.get(position).categoryId);
                    intent.putExtra("name", categories.get(position).name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return view;
        }

        public class CategoryViewHolder {
            TextView nameView, coinView;
            LinearLayout container;
        }
    }

    /**
     * Holds one server category with every field kept as a string; coin is shown in the row
     * exactly as received.
     */
    public class Category {
        public String categoryId, name, coin;

        public Category(String aCategoryId, String aName, String aCoin) {
            categoryId = aCategoryId;
            coin = aCoin;
            name = aName;
        }
    }

}
