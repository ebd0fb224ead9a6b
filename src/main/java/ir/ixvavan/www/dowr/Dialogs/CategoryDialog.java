/*
 * Shows a grid of word categories where the player can toggle open categories for play, open a
 * purchase dialog for closed ones, or check a full-version purchase made earlier on Bazaar.
 * onCreate fills the database if it is empty, then initViews builds a CategoryAdapter over the
 * database list. Tapping a cell either flips its isSelected flag or starts BuyCategoryDialog for a
 * result. onActivityResult handles both the full-version check, which runs after the InfoDialog
 * confirmation, and the per-category purchase result, rebuilding the adapter when flags change.
 * Taps and selections are kept in two maps and written back to the database in onPause.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.IabHelper;
import com.a.a.a.Inventory;
import com.a.a.a.Purchase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.MyWordsActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.Banner;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;
import ir.ixvavan.www.dowr.camera.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryDialog extends DowrActivity implements View.OnClickListener {

    /**
     * Request code for the confirmation InfoDialog opened from the buy-before banner; a RESULT_OK
     * under this code starts the full-version purchase check.
     */
    int buyRequestCode = 3000;
    /**
     * Request code for BuyCategoryDialog. Its value 0 differs from 3000, 3001 and the 1000 used by
     * error dialogs, so the two branches of onActivityResult never both match.
     */
    private int buyCategoryRequestCode = 0;
    /**
     * Used only for the success dialog after unlocking; onActivityResult has no branch for it, so
     * closing that dialog changes nothing.
     */
    private int infoRequestCode = 3001;
    private GridView gridView;
    private CategoryAdapter adapter;
    List<Banner> categories;
    /**
     * Set after the first tap on a selectable category, so the home fragment's play-button
     * animation starts at most once per instance of this screen.
     */
    boolean playButtonAnimated = false;
    /**
     * Pending selection flags keyed by category title. A later toggle of the same title overwrites
     * the earlier one, so only the final state is written in onPause.
     */
    HashMap<String, Boolean> selectionStates = new HashMap<>();
    /**
     * Categories tapped since the screen opened, keyed by grid position; onPause marks each one as
     * seen in the database.
     */
    HashMap<Integer, Banner> clickedCategories = new HashMap<>();
    DatabaseHelper dataManager;
    private ImageView okButton;
    private ImageView backButton;
    Animation buttonAnimation;
    private SharedPreferences preferences;
    private ImageView myWordButton;
    public static Handler handler = new Handler();
    ConstraintLayout buyBeforeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the local list is empty, categories and words are synced before initViews reads
        // getCategories; otherwise the grid would be built over an empty list.
        if (DatabaseHelper.getInstance().getCategories().size() == 0) {
            DatabaseHelper.getInstance().syncCategories();
            DatabaseHelper.getInstance().syncWords();
        }
        // Window flags are set before the content view is inflated.
        setFullScreen();
        setContentView(R.layout.activity_category_dialog);
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        // The banner asks for confirmation first; only an accept in InfoDialog returns RESULT_OK
        // under buyRequestCode and triggers the purchase lookup.
        buyBeforeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog.show(CategoryDialog.this, buyRequestCode, "نسخه کامل", "اگر نسخه کامل را قبلا از بازار خریده اید، تایید کنید تا لیست ها باز شوند.");
            }
        });

        // Back goes to PlayerNameDialog and closes this screen, matching onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.startAnimation(buttonAnimation);
                Intent intent = new Intent(getApplicationContext(), PlayerNameDialog.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // Proceeds to SettingDialog. Selections are not saved here; onPause persists them when
        // this activity is finished.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.startAnimation(buttonAnimation);
                Intent intent = new Intent(CategoryDialog.this, SettingDialog.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

    }

    @Override
    public void setFullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    public void initViews() {
        buyBeforeLayout = (ConstraintLayout) findViewById(R.id.clBuyBefore);
        // The banner is shown only when DeviceUtils.isBazaar() is true, the stored show count is
        // at most 8, and no full version has been confirmed. Each showing increments the count, so
        // once the count passes 8 the banner is no longer made visible.
        if(DeviceUtils.isBazaar() && AppPreferences.getInstance().getBuyBeforeShowCount() <= 8 && !AppPreferences.getInstance().isFullChecked()){
            AppPreferences.getInstance().incrementBuyBeforeShowCount();
            buyBeforeLayout.setVisibility(View.VISIBLE);
        }
        okButton = (ImageView) findViewById(R.id.ivOk);
        backButton = (ImageView) findViewById(R.id.ivBack);
        // One shared animation instance is started on the ok and back buttons and on each cell's
        // background.
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.modal_in);
        dataManager = DatabaseHelper.getInstance();
        // The adapter holds this same list object, so flag changes made through categories appear
        // on the next getView or adapter rebuild.
        categories = dataManager.getCategories();
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new CategoryAdapter(this, categories);
        gridView.setAdapter(adapter);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isLocked) {

            } else {

            }
        }
        preferences = getSharedPreferences("appMode", MODE_PRIVATE);
        myWordButton = (ImageView)findViewById(R.id.category_my_word);
        myWordButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Full-version check, reached after the player accepts the banner's InfoDialog.
        if (requestCode == buyRequestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    MainActivity activity = MainActivity.instance;
                    // Billing goes through MainActivity's static instance. If it is not ready, an
                    // error dialog is shown and nothing else happens.
                    if (!activity.isBillingReady()) {
                        InfoDialog.show(this, 1000, "خطا", "متاسفانه امکان اتصال به بازار وجود ندارد");
                        return;
                    }
                    Toast.makeText(this, "در حال بررسی", Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, "در حال بررسی", Toast.LENGTH_LONG).show();
                    final IabHelper helper = activity.getBillingHelper();
                    final List<String> list = new ArrayList<>();
                    list.add("FullVersion");
                    try {
                        // Look up an existing full-version purchase on the store account
                        Inventory inv = helper.queryInventory(true, list);
                        // If the full version was already confirmed, the inventory result is
                        // ignored and no dialog appears.
                        if (!AppPreferences.getInstance().isFullChecked()) {
                            Purchase purchase = inv.getPurchase("FullVersion");
                            // A found purchase is verified by the server. The sku and its token
                            // are sent as the two Pair parameters to fullVersionUrl, and the
                            // callback decides the outcome.
                            if (purchase != null) {
                                VolleyManager.sendRequest(getApplicationContext(), ApiEndpoints.fullVersionUrl, new VolleyManager.Callback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                        // On server success, all categories are unlocked in the
                                        // database and the full check is stored, which also keeps
                                        // the buy-before banner hidden on later visits.
                                        DatabaseHelper.getInstance().syncCategories();
                                        DatabaseHelper.getInstance().unlockAllCategories();
                                        AppPreferences.getInstance().markFullChecked();
                                        InfoDialog.show(CategoryDialog.this, infoRequestCode, "عملیات موفق", "لیست های برنامه باز شدند.");
                                        categories = dataManager.getCategories();
                                        // Every loaded category gets isLocked true, which getView
                                        // treats as selectable and shows without a price. The new
                                        // adapter is set through runOnUiThread so the grid is only
                                        // touched on the main thread.
                                        for (int i = 0; i < categories.size(); i++)
                                            categories.get(i).isLocked = true;
                                        adapter = new CategoryAdapter(CategoryDialog.this, categories);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                gridView.setAdapter(adapter);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onError(String error) {

                                        if (error != null) {

                                           // open_before means the server already granted the full
                                           // version, so the same unlock steps as onSuccess run.
                                           // not_buy and any other string show error dialogs, and
                                           // a null error shows nothing.
                                           if (error.equals("open_before")) {
                                                InfoDialog.show(CategoryDialog.this, 1000, "عملیات موفق", "لیست های برنامه قبلا باز شده اند در صورت قفل بودن برنامه را کامل ببند و دوباره باز کن.");
                                                DatabaseHelper.getInstance().syncCategories();
                                                DatabaseHelper.getInstance().unlockAllCategories();
                                                AppPreferences.getInstance().markFullChecked();
                                                categories = dataManager.getCategories();
                                                for (int i = 0; i < categories.size(); i++)
                                                    categories.get(i).isLocked = true;
                                                adapter = new CategoryAdapter(CategoryDialog.this, categories);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gridView.setAdapter(adapter);
                                                    }
                                                });

                                           } else if (error.equals("not_buy")) {

                                                InfoDialog.show(CategoryDialog.this, 1000, "خطا", "نسخه کامل با این آیدی بازار قبلا خریداری نشده است.");
                                            } else {
                                                InfoDialog.show(CategoryDialog.this, 1000, "خطا", "متاسفانه در بررسی اطلاعات خرید مشکلی پیش آمد");
                                            }

                                        }
                                    }
                                }, new Pair<String, String>("sku", "FullVersion"), new Pair<String, String>("token", purchase.getToken()));
                            } else {
                                // No purchase exists for the FullVersion SKU on this store
                                // account.
                                InfoDialog.show(this, 1000, "خطا", "نسخه کامل با این آیدی بازار خریداری نشده است.");
                            }
                        }
                    } catch (Exception e) {
                        String message = e.getMessage();
                        // Exception messages containing 6:Error in any letter case get a fixed
                        // hint dialog; any other message is shown as is.
                        if (message.contains("6:Error") || message.contains("6:error") || message.toLowerCase().contains("6:error")) {
                            InfoDialog.show(this, 1000, "خطا", "متاسفانه خطایی پیش آمد (از اتصال به اینترنت و لاگین بودن در حساب بازار اطمینان حاصل کنید )");
                        } else {
                            InfoDialog.show(this, 1000, "خطا", e.getMessage());
                        }
                    }
                    break;
                case RESULT_CANCELED:;
                default:
            }
        }
        // Result of BuyCategoryDialog. The extras decide the action in order: refresh finishes
        // this screen; type equal to shop switches MainActivity to page 1 and finishes; otherwise
        // buy with a valid position marks that one category as selectable.
        if (requestCode == buyCategoryRequestCode) {
            switch (resultCode) {
                case RESULT_OK:
                if(data.hasExtra("refresh")){
                    finish();
                    return;
                } else {
                    if(data.hasExtra("type")) {
                        String type = data.getStringExtra("type");
                        if (type.equals("shop")) {
                            MainActivity.instance.showPage(1);
                            finish();
                        }
                    } else {
                        boolean buy = data.getBooleanExtra("buy", false);
                        // position defaults to -1 when absent, and -1 skips the update. For
                        // example, with buy true and position 4, categories[4].isLocked becomes
                        // true and the grid is rebuilt, so cell 4 loses its price.
                        int position = data.getIntExtra("position", -1);

                        if (buy) {
                            if (position != -1) {
                                categories.get(position).isLocked = true;
                                adapter = new CategoryAdapter(this, categories);
                                gridView.setAdapter(adapter);

                            }

                        }
                    }
                    break;
                }
                case RESULT_CANCELED:
                    ;
                default:
            }
        }
    }

    /**
     * Same navigation as the back button, without the button animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), PlayerNameDialog.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Only the my-words button is routed here. This screen is not finished, so it stays beneath
     * MyWordsActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.category_my_word :
                Intent intent = new Intent(this,MyWordsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds the Banner list to grid cells and handles taps; it reads the outer activity's maps,
     * animation and request code directly.
     */
    public class CategoryAdapter extends BaseAdapter {
        List<Banner> categories = new ArrayList<>();
        public Activity activity;
        public LayoutInflater inflater;

        public CategoryAdapter(Activity act, List<Banner> data) {
            activity = act;
            categories = data;
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * getItem and getItemId return fixed values; each cell reads categories by position
         * instead.
         */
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
            View view;
            final CategoryAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder() ;
                view = inflater.inflate(R.layout.row_user_category, null);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.loadingBar = (ProgressBar) view.findViewById(R.id.image_loading);
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.lineItem);
                holder.titleText = (TextView) view.findViewById(R.id.text);
                holder.priceText = (FontText) view.findViewById(R.id.tvPrice);
                holder.newTagView = (ImageView) view.findViewById(R.id.ivTagNew);
                holder.backgroundView = (ImageView) view.findViewById(R.id.ivBackGround);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            if (categories.get(position).imageUrl.contains("drawable")) {
                holder.imageView.setImageResource(Integer.parseInt(categories.get(position).imageUrl.split("drawable://")[1]));
            } else {
                loadImage(categories.get(position).imageUrl, holder.imageView, holder);
            }
            holder.titleText.setText(categories.get(position).name);
            // isLocked true draws the selected or unselected background without a price; false
            // shows the grade as the price over the lock background.
            if (categories.get(position).isLocked) {
                holder.priceText.setVisibility(View.GONE);
                if (categories.get(position).isSelected)
                    holder.backgroundView.setImageResource(R.drawable.background_selected);
                else
                    holder.backgroundView.setImageResource(R.drawable.background_unselected);
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.backgroundView.setImageResource(R.drawable.background_lock);
            }
            // The new tag stays visible until the category is marked seen in the database, which
            // happens in onPause after a tap.
            if (categories.get(position).isSeen) {
                holder.newTagView.setVisibility(View.GONE);
            } else {
                holder.newTagView.setVisibility(View.VISIBLE);
            }
            holder.priceText.setText("" + categories.get(position).grade);
            // The listener captures position and holder and is reattached on each bind, so a
            // recycled view acts for its current position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.newTagView.setVisibility(View.GONE);
                    // Every tap records the category for the seen update, whichever branch
                    // follows.
                    clickedCategories.put(position, categories.get(position));
                    if (categories.get(position).isLocked) {
                        if (!playButtonAnimated) {
                            MainActivity.instance.getHomeFragment().animatePlayButton();
                            playButtonAnimated = true;
                        }
                        // Toggling flips isSelected on the shared Banner and records the result by
                        // title. Two taps on one category leave it unselected and store false.
                        categories.get(position).isSelected = !categories.get(position).isSelected;
                        if (categories.get(position).isSelected) {
                            holder.backgroundView.setImageResource(R.drawable.background_selected);
                        } else {
                            holder.backgroundView.setImageResource(R.drawable.background_unselected);
                        }
                        holder.backgroundView.startAnimation(buttonAnimation);
                        selectionStates.put(categories.get(position).title, categories.get(position).isSelected);
                    } else {
                        // Other categories open BuyCategoryDialog with price, position and
                        // category_id; its result is handled under buyCategoryRequestCode in
                        // onActivityResult.
                        Intent intent = new Intent(CategoryDialog.this, BuyCategoryDialog.class);
                        intent.putExtra("price", categories.get(position).grade);
                        intent.putExtra("position", position);
                        intent.putExtra("category_id", categories.get(position).title);
                        startActivityForResult(intent, buyCategoryRequestCode);
                    }

                }
            });
            return view;
        }

        public class ViewHolder {
            ImageView imageView;
            TextView titleText;
            FontText priceText;
            ImageView newTagView;
            ImageView backgroundView;
            LinearLayout itemLayout;
            ProgressBar loadingBar;
        }

        /**
         * Loads a remote image with memory and disk caching. Only a completed load reveals the
         * image and hides the progress bar, so a failed load leaves the cell's visibility as it
         * was.
         */
        private void loadImage(String url, ImageView imageView, final CategoryAdapter.ViewHolder holder) {
            ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int i, int i1) {

                }
            });
        }

    }

    /**
     * Persists tap and selection state each time the screen leaves the foreground, and pauses the
     * music that onResume restarts. The maps are not cleared, so a later pause writes the same
     * entries again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationClass.pauseMusic();
        for (Map.Entry<Integer, Banner> item : clickedCategories.entrySet()) {
            DatabaseHelper.getInstance().markCategorySeen(item.getValue());
        }
        for (Map.Entry<String, Boolean> item : selectionStates.entrySet()) {
            DatabaseHelper.getInstance().setCategorySelected(item.getKey(), item.getValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationClass.playMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
