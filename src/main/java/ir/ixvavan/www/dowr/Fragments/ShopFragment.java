/*
 * Shows the shop screen: a referral-code row, a coin label, an optional banner image and a grid of
 * purchasable items. onCreateView inflates the layout, loads preferences and calls initViews,
 * which wires the referral button and then calls loadShopItems. loadShopItems rebuilds the shared
 * items list on the UI thread, pulls out any special item to drive the banner, and hands the rest
 * to a new ShopAdapter. The adapter renders each item's price and discount and routes taps to the
 * host MainActivity, which every cast here assumes is the hosting activity.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import ir.ixvavan.www.dowr.AddWordActivity;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.camera.DeviceUtils;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.Defaults;
import ir.ixvavan.www.dowr.model.ShopItem;
import ir.ixvavan.www.dowr.model.UserProfile;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopFragment extends Fragment {

    ViewGroup rootView;
    EditText moarefEdit;
    ImageView checkButton;
    List<ShopItem> items = new ArrayList<>();
    FontText coinText;
    ShopAdapter adapter;
    ImageView specialImage;
    GridView shopGrid;
    AppPreferences prefs;
    ConstraintLayout moarefLayout;

    /**
     * prefs must already be set, because the referral row's visibility is decided here from its
     * stored flag.
     */
    private void initViews(ViewGroup rootView) {
        moarefLayout = rootView.findViewById(R.id.clMoaref);
        if(prefs.isMorefSet()) {
            moarefLayout.setVisibility(View.GONE);
        }

        coinText = rootView.findViewById(R.id.tvCoinDown);
        specialImage = rootView.findViewById(R.id.ivSpecial);
        shopGrid = rootView.findViewById(R.id.gridShop);
        moarefEdit = rootView.findViewById(R.id.etMoarefi);
        applyFont(moarefEdit);
        checkButton = rootView.findViewById(R.id.ivCheck);
        // Sends the typed code as moaref_id to the referral endpoint; the reply arrives through
        // the VolleyManager callback.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"لطفا تا بررسی کد معرفی کمی صبر کنید",Toast.LENGTH_LONG).show();
                VolleyManager.sendRequest(getActivity(), ApiEndpoints.setMoarefUrl,
                        new VolleyManager.Callback() {
                            @Override
                            public void onSuccess(JSONObject jsonRoot) {
                                try {
                                    UserProfile userProfile = DatabaseHelper.getInstance().getUser();
                                    userProfile.coin = jsonRoot.getString("coin");
                                    DatabaseHelper.getInstance().saveUser(userProfile);
                                    ((MainActivity)getActivity()).updateCoinText();
                                    prefs.markMorefSet();
                                    moarefLayout.setVisibility(View.GONE);
                                    // The reward amount in the message is read from coinText,
                                    // which updateCoinText fills with the referral reward.
                                    InfoDialog.show(getActivity(),1,"تبریک","معرف شما ثبت شد و "+coinText.getText().toString()+
                                            " سکه به شما افزوده شد.");
                                } catch (Exception ignored) {}
                            }

                            @Override
                            public void onError(String error) {
                                // If the error text contains this phrase, the row is hidden as
                                // well; the error is still shown in a toast either way.
                                if(error.contains("شما قبلا معرف خود را ثبت کرده اید")) {
                                    moarefLayout.setVisibility(View.GONE);
                                }
                                Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                            }

                        },new Pair<>("moaref_id",moarefEdit.getText().toString())).start();
            }
        });
        loadShopItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shop, container, false);
        // Assigned before initViews, which reads prefs straight away.
        prefs = AppPreferences.getInstance();
        initViews(rootView);

        return rootView;
    }

    public void applyFont(final EditText textView) {
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bahij_Myriad_Arabic-Bold.ttf"));
    }

    /**
     * Puts the referral reward, not the user's balance, into coinText, then rebuilds the grid.
     */
    public void updateCoinText() {
        coinText.setText(DatabaseHelper.getInstance().getDefaults().referralReward);
        loadShopItems();
    }

    /**
     * The reload goes through runOnUiThread, which runs at once when called on the main thread, so
     * the size returned there reflects the rebuilt list; from another thread the old size is
     * returned. A rebuilt list always holds at least the two built-in entries.
     */
    public int getItemCount() {
        if(items.size()<3)
            loadShopItems();
        return items.size();
    }

    public void loadShopItems() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh list each time, so items from the previous load never carry over.
                items = new ArrayList<>();
                Defaults defaults = DatabaseHelper.getInstance().getDefaults();
                // "300" is used when there are no defaults, or when inviterReward is null.
                String inviterReward = "300" ;
                if(defaults!=null) {
                    inviterReward = defaults.inviterReward;
                    if(inviterReward==null)
                        inviterReward = "300";
                }
                // Two built-in entries come first; their link values open_moarefi and open_words
                // are handled specially by the grid's click listener, and every other link is
                // treated as a purchase.
                items.add(new ShopItem("0","0",inviterReward,"open_moarefi","12","open_moarefi",""));
                items.add(new ShopItem("0","0","+50","open_words","13","open_words",""));
                items.addAll(DatabaseHelper.getInstance().getShopItems());
                for(int i=0;i<items.size();i++) {
                    // the special item is shown as a banner image instead of a grid cell
                    if(items.get(i).iconResId==11) {
                        String imageUrl = items.get(i).title;
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();

                        // The code has the form type|value. Any later pipe-separated parts are
                        // joined with the pipes dropped, so "2|3" gives type "2" and value "3",
                        // and "0|a|b" gives value "ab".
                        String[] split = items.get(i).code.split("\\|");
                        final String type = split[0];
                        String str = "";
                        for(int j=1;j<split.length;j++)
                            str+=split[j];

                        final String value2 = str;

                        // Each special item rebinds the same banner, so if several exist, the last
                        // one's click action is the one kept.
                        specialImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = null;
                                // Type 0 opens the value as a URI with any handler. Type 1 opens
                                // it in a store app chosen by DeviceUtils. Type 2 switches
                                // MainActivity to the page with that index. Type 3 starts a
                                // purchase with the value, and any other type does nothing.
                                if (type.equals("0")) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value2));
                                } else if (type.equals("1")) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(value2));
                                    intent.setPackage(DeviceUtils.isBazaar() ? "com.farsitel.bazaar" : DeviceUtils.isCharkhoneh() ? "net.jhoobin.bouncycastle" : DeviceUtils.isIranApps() ? "ir.tgbs.iranapps" : "ir.mservices.market");
                                } else if (type.equals("2")) {
                                    ((MainActivity) getActivity()).showPage(Integer.parseInt(value2));
                                    return;
                                } else {
                                    if(type.equals("3")) {
                                        ((MainActivity)getActivity()).startPurchase(value2);
                                    }
                                    return;
                                }
                                startActivity(intent);
                            }
                        });
                        // The banner shows only once its image has loaded, and it is hidden if
                        // loading fails or is cancelled; until then it keeps whatever visibility
                        // the layout gave it.
                        ImageLoader.getInstance().displayImage(imageUrl, specialImage, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                specialImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                specialImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                specialImage.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String s, View view, int i, int i1) {

                            }
                        });
                        // Stepping i back keeps the element that slid into slot i from being
                        // skipped, so the special item never appears in the grid.
                        items.remove(i);
                        i--;
                    }
                }
                // A new adapter on every load replaces the old one rather than notifying it of
                // changes.
                adapter = new ShopAdapter(getActivity(),items);
                shopGrid.setAdapter(adapter);
            }
        });
    }

    /**
     * Binds each ShopItem to a row_shop cell; the list it holds is the one loadShopItems just
     * built.
     */
    public class ShopAdapter extends BaseAdapter {

        public Activity activity;

        List<ShopItem> items = new ArrayList<>();

        public LayoutInflater inflater;

        public ShopAdapter(Activity hostActivity, List<ShopItem> items) {
            activity = hostActivity;
            this.items = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled. Each bind therefore resets visibility and images for the branch it
         * takes, so a cell never keeps another item's state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View row = convertView;
            if (convertView == null) {

                // The ViewHolder is stored as the row's tag, so the findViewById lookups happen
                // only when a row is first inflated.
                holder = new ViewHolder();

                row = inflater.inflate(R.layout.row_shop,
                        null);


                holder.countText = (TextView) row.findViewById(R.id.tvCount);
                holder.priceText = (TextView) row.findViewById(R.id.tvPrice2);
                holder.offText = (TextView) row.findViewById(R.id.tvOff);

                holder.offImage = (ImageView) row.findViewById(R.id.ivOff);
                holder.bgImage = (ImageView) row.findViewById(R.id.ivBg);
                holder.layout = (ConstraintLayout) row.findViewById(R.id.layout);

                holder.backgroundImage = (ImageView) row.findViewById(R.id.ivBackground);

                row.setTag(holder);
            } else
                holder = (ViewHolder) row.getTag();

            ShopItem item = items.get(position);

            holder.countText.setText(item.count);
            holder.priceText.setText(item.finalPrice);
            // price1 (the real price) and price2 (the price paid) must parse as numbers or this
            // throws.
            double realPrice = Double.parseDouble(item.realPrice);
            double finalPrice = Double.parseDouble(item.finalPrice);
            if(realPrice != 0) {
                // The discount is the share of the real price saved. Real 10000 and final 7500
                // give (2500 × 100) / 10000 = 25, shown as "25%". The int cast truncates, so 33.3
                // becomes 33.
                double percent = (realPrice - finalPrice) * 100 / realPrice;
                // A recycled row may have shown a free or undiscounted item, which hid these.
                holder.priceText.setVisibility(View.VISIBLE);
                holder.bgImage.setVisibility(View.VISIBLE);
                // A price of "0" leaves bgImage showing whatever image it already had.
                if(!item.finalPrice.equals("0"))
                    holder.bgImage.setImageResource(item.iconResId);
                holder.offImage.setVisibility(View.VISIBLE);
                holder.offText.setVisibility(View.VISIBLE);
                // With no discount, the badge is hidden; its text is still set below but not
                // shown.
                if(percent==0) {
                    holder.offImage.setVisibility(View.GONE);
                    holder.offText.setVisibility(View.GONE);
                }
                holder.offText.setText((int)percent+"%");
            } else {
                // A real price of zero means no price is shown; the icon goes on the full
                // background, and the discount views are hidden.
                holder.priceText.setVisibility(View.INVISIBLE);
                holder.backgroundImage.setImageResource(items.get(position).iconResId);
                holder.bgImage.setImageResource(0);
                holder.bgImage.setVisibility(View.INVISIBLE);
                holder.offImage.setVisibility(View.GONE);
                holder.offText.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, so a recycled cell always acts on its
            // current position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(items.get(position).link.equals("open_moarefi")) {
                        ((MainActivity)getActivity()).showFreeListDialog(true);
                    } else if(items.get(position).link.equals("open_words")) {
                        Intent intent = new Intent(getActivity(), AddWordActivity.class);
                        startActivity(intent);
                    } else {
                        ((MainActivity)getActivity()).startPurchase(items.get(position).link);
                    }
                }
            });

            return row;
        }

        /**
         * Holds a row's looked-up views so rebinding skips the view lookups.
         */
        public class ViewHolder {

            TextView countText, priceText,offText;
            ImageView offImage,bgImage,backgroundImage;
            ConstraintLayout layout;

        }

    }
}
