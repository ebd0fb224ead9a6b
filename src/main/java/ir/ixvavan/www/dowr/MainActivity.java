/*
 * Runs the game's main screen. It shows five pages in a ViewPager switched by tab icons, a header
 * with coins and profile, in-app purchases through IabHelper, and a multi-step dialog for sign-up,
 * sharing and profile entry. onCreate calls initViews, setupListeners, setupBilling and
 * loadUserData in that order, so the views and the pager adapter exist before listeners attach and
 * before the sync calls receive the adapter's fragments. Server replies arrive through
 * VolleyManager callbacks that store results via DatabaseHelper or AppPreferences, and some of
 * them then refresh the header. The static instance and pagerAdapter let other classes reach this
 * screen, pendingSku allows one purchase at a time, tabsLocked pins the pager on page 3, and
 * showFreeListDialog rebuilds the dialog fields each time it runs.
 */
package ir.ixvavan.www.dowr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.IabHelper;
import com.a.a.a.IabResult;
import com.a.a.a.Inventory;
import com.a.a.a.Purchase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.Fragments.MainFragment;
import ir.ixvavan.www.dowr.Fragments.MyVideoFragment;
import ir.ixvavan.www.dowr.Fragments.NewsFragment;
import ir.ixvavan.www.dowr.Fragments.RouletteFragment;
import ir.ixvavan.www.dowr.Fragments.ShopFragment;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.UserProfile;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;
import ir.ixvavan.www.dowr.camera.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DowrActivity {

    public static boolean videosChanged;
    /**
     * Compared in checkForUpdate with the server's "version", and the update dialog opens only
     * when that number is larger. For example, a server version of 12 against 11 shows it, while
     * 11 does not.
     */
    public static int appVersionCode = 11;

    ViewPager viewPager;
    /**
     * Static and replaced by every initViews call, so it refers to the adapter of the newest
     * MainActivity. onPageSelected and loadUserData's sync calls reach the page fragments through
     * it.
     */
    public static MainPagerAdapter pagerAdapter;
    /**
     * Set in onCreate to the activity being created, and it keeps pointing there until another
     * MainActivity is created.
     */
    public static MainActivity instance;
    private AppPreferences session;

    Animation menuTabAnim;
    ImageView profileImage;
    FontText profileNameText;
    ImageView newsCountBadge;
    TextView newsCountText;
    /**
     * Each tab has three views kept in step: the plain icon here, a rotating highlight icon and a
     * click area below. A selected tab shows its click area and animated icon in place of the
     * plain one.
     */
    private ImageView videoTab,shopTab,homeTab,rouletteTab,newsTab;
    private ImageView rotateVideoIcon,rotateRouletteIcon,rotateNewsIcon,rotateHomeIcon,rotateShopIcon;
    private ConstraintLayout videoClickArea,shopClickArea,homeClickArea,rouletteClickArea,newsClickArea;
    FontText coinDownText;
    FontText questionText;

    private Dialog freeListDialog;
    private View dialogView;
    private TextView reqTimerText;
    /**
     * Holds the countdown of the dialog currently shown. showFreeListDialog cancels the previous
     * one before replacing it.
     */
    private CountdownTask countdownTask;
    private RelativeLayout signUpDialog,userInfoDialog;
    private LayoutInflater inflater;
    private Animation moveLeftDialogAnim,moveLeftOutDialogAnim,modalInAnim;
    private FirebaseAuth firebaseAuth;
    EditText firstNameInput;

    IabHelper billingHelper;
    /**
     * Becomes true once billing setup or the inventory query succeeds, and nothing in this class
     * sets it back to false. startPurchase refuses to start a flow while it is false.
     */
    boolean billingReady = false;
    /**
     * Empty means no purchase is in progress. startPurchase fills it before launching the flow,
     * and it is cleared on a failed purchase and at either end of the server check.
     * purchaseListener consumes a purchase only when its SKU equals this value.
     */
    String pendingSku = "";
    private Animation moveUpLogoAnim,opacityAnim;
    /**
     * Request code for launchPurchaseFlow. onActivityResult offers every result to billingHelper
     * first, so this code is matched inside the helper rather than here.
     */
    int purchaseRequestCode = 1421;
    String marketTitle = "بازار";
    /**
     * Overwritten by setupBilling with the detected store's name and sent as "market" with each
     * purchase check, so the initial value only lasts until onCreate runs setupBilling.
     */
    String marketName = "bazaar";
    /**
     * Set by disableTabs and cleared by enableTabs. While it is true, onPageScrolled moves the
     * pager back to page 3.
     */
    boolean tabsLocked = false;
    /**
     * True for 2000 ms after a back press on the home page. A second press inside that window
     * finishes the activity.
     */
    private boolean exitPending = false;
    private boolean starDialogOpen = false;
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * Created on the first Google sign-in tap and reused afterwards, because enableAutoManage
     * attaches it to this activity and a second auto-managed client with the same default id is
     * not allowed.
     */
    private GoogleApiClient googleApiClient = null;

    /**
     * Counts down two minutes for the code-resend timer. Each pass sleeps one second and then
     * publishes its index, so indexes 0 through 120 arrive about once a second. The label shows
     * 120 minus the index, from "120 s" after the first second down to the resend prompt at index
     * 120.
     */
    private class CountdownTask extends AsyncTask<Void,Integer,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs 121 times unless cancelled. cancel(true) from showFreeListDialog interrupts the
            // sleep, the InterruptedException is caught, and the isCancelled() check then ends the
            // loop on the next pass.
            for(int i = 0;i < 121 && !isCancelled();i++){
                try{
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Worked example: index 0 shows "120 s" and index 45 shows "75 s". Index 120 would
            // show "0 s", but the branch below overwrites it.
            reqTimerText.setText(String.format("%s s",(120-values[0])));
            // Only the last index turns the label into the resend prompt and makes it clickable,
            // which enables the reqTimerText listener set in showFreeListDialog.
            if (values[0] == 120) {
                reqTimerText.setText("ارسال مجدد کد");
                reqTimerText.setClickable(true);
            }
        }
    }

    /**
     * Looks up the header, tab and pager views and builds the adapter. It reads session, so
     * onCreate must assign that first, and setupListeners depends on the views found here.
     */
    public void initViews(){

        questionText = (FontText) findViewById(R.id.tvQuestion);

        newsCountBadge = (ImageView) findViewById(R.id.ivNewsCountBg);
        newsCountText = (TextView) findViewById(R.id.tvNewsCount);
        // Called only after both badge views are assigned, since updateNewsBadge writes to them.
        updateNewsBadge();

        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        profileNameText = (FontText) findViewById(R.id.tvProfile);
        // The profile picture becomes visible only for a signed-in user. With a stored profile,
        // sex "1" picks the boy image and any other value, null included, picks the girl image.
        // When getUser() returns null, the image keeps its layout default.
        if (session.isSignedIn()) {
            profileImage.setVisibility(View.VISIBLE);
            UserProfile profile = DatabaseHelper.getInstance().getUser();
            if (profile != null) {
                profileNameText.setText(profile.name);
                if (profile.sex != null && profile.sex.equals("1")) {
                    profileImage.setImageResource(R.drawable.boy_profile);
                } else {
                    profileImage.setImageResource(R.drawable.girl_profile);
                }
            }
        }

        coinDownText = (FontText) findViewById(R.id.tvCoinDown);

        videoTab = (ImageView) findViewById(R.id.ivVideo);
        rotateVideoIcon = (ImageView) findViewById(R.id.ivRotateVideo);
        shopTab = (ImageView) findViewById(R.id.ivShop);
        rotateShopIcon = (ImageView) findViewById(R.id.ivRotateShop);
        homeTab = (ImageView) findViewById(R.id.ivHome);
        rotateHomeIcon = (ImageView) findViewById(R.id.ivRotateHome);
        rouletteTab = (ImageView) findViewById(R.id.ivRoulette);
        rotateRouletteIcon = (ImageView) findViewById(R.id.ivRotateRoulette);
        newsTab = (ImageView) findViewById(R.id.ivNews);
        rotateNewsIcon = (ImageView) findViewById(R.id.ivRotateNews);

        videoClickArea = (ConstraintLayout) findViewById(R.id.clVideoClick);
        shopClickArea = (ConstraintLayout) findViewById(R.id.clShopClick);
        homeClickArea = (ConstraintLayout) findViewById(R.id.clHomeClick);
        rouletteClickArea = (ConstraintLayout) findViewById(R.id.clRouletteClick);
        newsClickArea = (ConstraintLayout) findViewById(R.id.clNewsClick);

        menuTabAnim = AnimationUtils.loadAnimation(this, R.anim.anim_menu_tab_opacity);
        // setupListeners attaches the page listener only after this method, so the initial
        // selection of page 2 is never reported. The home highlight is started here by hand
        // instead.
        rotateHomeIcon.startAnimation(menuTabAnim);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With five pages, a limit of five keeps all of them attached once created, so their state
        // survives switching tabs.
        viewPager.setOffscreenPageLimit(5);
        // Reassigns the static adapter. Its constructor first picks up any fragments the
        // FragmentManager restored.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Page 2 is the home page. Tab positions run video 0, shop 1, home 2, roulette 3, news 4.
        viewPager.setCurrentItem(2);
        // false keeps the normal drawing order, and the transformer only changes alpha.
        viewPager.setPageTransformer(false,new TabPageTransformer());

        moveUpLogoAnim = AnimationUtils.loadAnimation(this,R.anim.move_up_logo);
        opacityAnim = AnimationUtils.loadAnimation(this,R.anim.anim_opacity);
    }

    /**
     * Supplies the five pages and caches one instance per page, so getItem and the getter methods
     * hand out the same fragment object. Code that receives a fragment from a getter before the
     * pager asks for it, such as the sync calls in loadUserData, works on the very instance that
     * is later shown.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private Fragment homeFragment = null;
        private Fragment rouletteFragment;
        private Fragment newsFragment;
        private Fragment videoFragment = null;
        private Fragment shopFragment;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            // After a recreation the pager shows the pages that the manager restored, and getItem is
            // not asked for them, so the cache starts with those.
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof MyVideoFragment) videoFragment = fragment;
                else if (fragment instanceof ShopFragment) shopFragment = fragment;
                else if (fragment instanceof MainFragment) homeFragment = fragment;
                else if (fragment instanceof RouletteFragment) rouletteFragment = fragment;
                else if (fragment instanceof NewsFragment) newsFragment = fragment;
            }
        }

        /**
         * Position 0 is video, 1 shop, 2 home and 3 roulette, and any other value falls through to
         * news. Each branch creates its fragment at most once and then returns the cached one.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (videoFragment == null)
                    videoFragment = new MyVideoFragment();
                return videoFragment;
            } else if(position == 1) {
                if (shopFragment == null)
                    shopFragment = new ShopFragment();
                return shopFragment;
            } else if(position == 2) {
                if (homeFragment == null)
                    homeFragment = new MainFragment();
                return homeFragment;
            } else if(position == 3) {
                if (rouletteFragment == null)
                    rouletteFragment = new RouletteFragment();
                return rouletteFragment;
            } else {
                if (newsFragment == null)
                    newsFragment = new NewsFragment();
                return newsFragment;
            }
        }

        @Override
        public int getCount() {
            // Must match the five positions handled by getItem and the five tab icons.
            return 5;
        }

        /**
         * Creates the shop page on demand when none is cached yet. The cast holds because the
         * field is only ever filled with a ShopFragment, either by these methods or by the
         * constructor's instanceof match.
         */
        public ShopFragment getShopFragment(){
            if (shopFragment == null)
                shopFragment = new ShopFragment();
            return (ShopFragment) shopFragment;
        }

        /**
         * Same on-demand rule for the news page. onPageSelected reads the news count through this
         * getter.
         */
        public NewsFragment getNewsFragment(){
            if (newsFragment == null)
                newsFragment = new NewsFragment();
            return (NewsFragment) newsFragment;
        }

        /**
         * Same on-demand rule for the video page, which loadUserData hands to syncVideos.
         */
        public MyVideoFragment getVideoFragment(){
            if (videoFragment == null)
                videoFragment = new MyVideoFragment();
            return (MyVideoFragment) videoFragment;
        }

        /**
         * Same on-demand rule for the home page. The activity's own getHomeFragment delegates
         * here.
         */
        public MainFragment getHomeFragment(){
            if (homeFragment == null)
                homeFragment = new MainFragment();
            return (MainFragment) homeFragment;
        }

    }

    /**
     * Fades a page as it slides away from the centre while the tabs switch.
     */
    private static class TabPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Worked values: position 0 (centred) gives alpha 1, 0.5 or -0.5 gives 0.5, and
            // anything at or beyond 1 in either direction is clamped to 0.
            page.setAlpha(1 - Math.min(1, Math.abs(position)));
        }
    }

    /**
     * Goes through the static adapter, so it creates the home fragment if the pager has not built
     * it yet.
     */
    public MainFragment getHomeFragment(){
        return pagerAdapter.getHomeFragment();
    }

    /**
     * Lets callers test readiness before startPurchase, which otherwise only shows a waiting
     * message and returns.
     */
    public boolean isBillingReady(){
        return billingReady;
    }

    /**
     * Order matters here. session must be set before initViews reads it, the views before
     * setupListeners attaches to them, and the adapter before loadUserData passes its fragments
     * along.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = AppPreferences.getInstance();
        instance = MainActivity.this;
        setFullScreen();
        initViews();
        setupListeners();
        setupBilling();
        loadUserData();
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Stops the app-wide music, releases the billing helper and nulls the field, so
     * getBillingHelper returns null from then on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationClass.releaseMusic();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music pauses whenever the screen leaves the foreground. onResume restarts it only when
        // the sound setting is on.
        ApplicationClass.pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (session.isSoundOn()) {
            ApplicationClass.playMusic();
        }
        Log.i("==>","" + session.getException());
        // Refreshes the coin count on each return to the screen, so coins changed elsewhere appear
        // here. It assumes DatabaseHelper holds a user profile.
        updateCoinText();
    }

    /**
     * Results go to billingHelper first, and only those it does not claim reach the superclass.
     * The sign-in check below runs whatever billing did with the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (!billingHelper.handleActivityResult(requestCode, responseCode, intent)) {
            super.onActivityResult(requestCode, responseCode, intent);
        }
        // 9001 is the request code the Google sign-in button in showFreeListDialog passes to
        // startActivityForResult.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                handleGoogleSignIn(result.getSignInAccount());
            } else {
                Toast.makeText(this, "متاسفانه  ورود با گوگل موفقیت آمیز نبود", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void handleGoogleSignIn(GoogleSignInAccount account) {
        // The display name is the part of the account email before the first "@", and the full
        // email is stored alongside it.
        String userName = account.getEmail().split("@")[0];
        String userEmail = account.getEmail();
        UserProfile profile = new UserProfile();
        profile.name = userName;
        profile.email = userEmail;
        DatabaseHelper.getInstance().saveUser(profile);
        session.setSignedIn(true);
        // Relies on showFreeListDialog having run, since the dialog pages, the name field and both
        // slide animations are its fields, and the button that leads here lives in that dialog.
        // The sign-up page slides out and the user-info page slides in with the name already
        // filled.
        signUpDialog.startAnimation(moveLeftOutDialogAnim);
        if (profile.name != null) {
            firstNameInput.setText(profile.name);
        }
        userInfoDialog.setVisibility(View.VISIBLE);
        userInfoDialog.startAnimation(moveLeftDialogAnim);
    }

    /**
     * Picks the store in a fixed order: the first DeviceUtils check that matches wins, and the
     * last branch is the default. It then creates the helper with that store's public key and
     * starts setup. inventoryListener is built before startSetup, because the setup callback
     * passes it on.
     */
    private void setupBilling() {
        String publicKey;
        if (DeviceUtils.isBazaar()) {
            marketName = "bazaar";
            publicKey = "BAZAAR_PUBLIC_KEY_PLACEHOLDER";
        } else if (DeviceUtils.isCharkhoneh()) {
            marketName = "charkhoneh";
            publicKey = "CHARKHONEH_PUBLIC_KEY_PLACEHOLDER";
        } else if (DeviceUtils.isIranApps()) {
            marketName = "iranapps";
            publicKey = "IRANAPPS_PUBLIC_KEY_PLACEHOLDER";
        } else {
            marketName = "myket";
            publicKey = "MYKET_PUBLIC_KEY_PLACEHOLDER";
        }
        billingHelper = new IabHelper(this, publicKey);
        inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // When isFailure() reports true, the flag is left as it was and only setup's own
                // assignment applies.
                if (result.isFailure()) {
                    return;
                }
                billingReady = true;
            }
        };
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup billingReady stays false, so startPurchase keeps showing the
                // waiting toast.
                if (!result.isSuccess()) {
                    DeviceUtils.isBazaar();
                    return;
                }
                // Readiness is set before the inventory query. An exception from
                // queryInventoryAsync is swallowed, so purchases stay possible even if the query
                // cannot start.
                billingReady = true;
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (Exception ignored) {
                }
            }
        });
        // On failure it shows a toast and clears pendingSku. On success it acts only when the SKU
        // equals pendingSku: the purchase is consumed, and then the SKU, token and marketName go
        // to the server's buy check. A purchase whose SKU differs is left alone, and pendingSku
        // keeps its value.
        purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    Toast.makeText(MainActivity.this, "پرداخت موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
                    pendingSku = "";
                    return;
                }
                if (purchase.getSku().equals(pendingSku)) {
                    Toast.makeText(MainActivity.this, "در حال تکمیل روند پرداخت", Toast.LENGTH_LONG).show();
                    // The server request is sent from inside the consume callback, so it always
                    // follows the consume attempt.
                    billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            Toast.makeText(MainActivity.this, "پرداخت تایید شد در حال افزایش سکه ...", Toast.LENGTH_LONG).show();
                            VolleyManager.sendRequest(MainActivity.this, ApiEndpoints.checkBuyUrl, new VolleyManager.Callback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    try {
                                        // pendingSku is cleared first, so a JSON error below still
                                        // leaves purchasing open again.
                                        pendingSku = "";
                                        InfoDialog.show(MainActivity.this, 11000, "تبریک", "با تشکر از خرید .\n سکه شما افزایش یافت");
                                        UserProfile profile = new UserProfile();
                                        // The server's "coin" value is stored as the user's coin
                                        // count, and the header is then refreshed from the
                                        // database.
                                        profile.coin = response.getString("coin");
                                        DatabaseHelper.getInstance().saveUser(profile);
                                        updateCoinText();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    // A failed server check also clears pendingSku and shows the
                                    // server's message.
                                    pendingSku = "";
                                    InfoDialog.show(MainActivity.this, 11001, "خطا", errorMessage);
                                }
                            }, new Pair<>("sku", purchase.getSku()), new Pair<>("token", purchase.getToken()), new Pair<>("market", marketName)).start();
                        }
                    });
                }
            }
        };
    }

    /**
     * Both listeners are assigned inside setupBilling, which onCreate calls.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener;
    IabHelper.QueryInventoryFinishedListener inventoryListener;

    /**
     * Two guards run before the purchase flow: billing must be ready, and no other SKU may be
     * pending. For example, a call while pendingSku is "x" shows the in-progress toast and returns
     * without launching anything.
     */
    public void startPurchase(String sku) {
        if (!billingReady) {
            // The waiting text names the detected store, using the same check order as
            // setupBilling.
            String string = "";
            if (DeviceUtils.isBazaar()) {
                string = "لطفا تا برقراری کامل ارتباط با بازار منتظر بمانید";
            } else if (DeviceUtils.isCharkhoneh()) {
                string = "لطفا تا برقراری کامل ارتباط با جارخونه منتظر بمانید";
            } else if (DeviceUtils.isIranApps()) {
                string = "لطفا تا برقراری کامل ارتباط با ایران اپس منتظر بمانید";
            } else {
                string = "لطفا تا برقراری کامل ارتباط با مایکت منتظر بمانید";
            }
            Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
            return;
        }
        if (pendingSku.length() > 0) {
            Toast.makeText(this, "پرداخت دیگری در جریان است لطفا شکیبا باشید", Toast.LENGTH_SHORT).show();
            return;
        }
        // Recorded before the flow is launched, so a second tap in the meantime hits the pending
        // check above. The result comes back through purchaseListener.
        pendingSku = sku;
        billingHelper.launchPurchaseFlow(this, pendingSku, purchaseRequestCode, purchaseListener);
    }

    /**
     * Builds a brand-new dialog on every call. It reassigns the shared fields (signUpDialog,
     * userInfoDialog, reqTimerText, firstNameInput and the animations), so CountdownTask and
     * handleGoogleSignIn always act on the most recent dialog. It assumes getUser() returns
     * a profile.
     */
    public void showFreeListDialog(boolean cameFromInfoDialog) {
        // Fresh animation objects are made for each dialog, because its click handlers and
        // handleGoogleSignIn all read these fields.
        modalInAnim = AnimationUtils.loadAnimation(this,R.anim.modal_in);
        moveLeftDialogAnim = AnimationUtils.loadAnimation(this,R.anim.move_left_dialog);
        moveLeftOutDialogAnim = AnimationUtils.loadAnimation(this,R.anim.move_leftout_dialog);
        // This task is replaced again and only started once a code request succeeds. A countdown of
        // an earlier dialog stops, so it does not write into this one's timer.
        if (countdownTask != null)
            countdownTask.cancel(true);
        countdownTask = new CountdownTask();
        // show() runs before the child views are looked up. The lookups go through dialogView,
        // which the dialog now holds as its content.
        freeListDialog = new Dialog(MainActivity.this);
        freeListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_free_list,null);
        freeListDialog.setContentView(dialogView);
        freeListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        freeListDialog.show();
        RelativeLayout shareDialog = (RelativeLayout) dialogView.findViewById(R.id.ShareDialog);
        ImageView shareButton = (ImageView) dialogView.findViewById(R.id.ShareBtn);
        ImageView signUpButton = (ImageView) dialogView.findViewById(R.id.SignUpBtn);
        TextView introCodeText = (TextView) dialogView.findViewById(R.id.IntroCodeTxt);
        signUpDialog = (RelativeLayout) dialogView.findViewById(R.id.SignUpDialog);
        ImageView signUpGmailButton = (ImageView) dialogView.findViewById(R.id.SignUpGmailBtn);
        ImageView signUpPhoneButton = (ImageView) dialogView.findViewById(R.id.SignUpPhoneBtn);
        RelativeLayout signUpPhoneDialog = (RelativeLayout) dialogView.findViewById(R.id.SignUpPhoneDialog);
        EditText phoneNumberInput = (EditText) dialogView.findViewById(R.id.PhoneNumber);
        Button reqCodeButton = (Button) dialogView.findViewById(R.id.ReqCodeBtn);
        RelativeLayout setCodePhoneDialog = (RelativeLayout) dialogView.findViewById(R.id.SetCodePhoneDialog);
        EditText reqCodeInput = (EditText) dialogView.findViewById(R.id.ReqCode);
        Button setCodeButton = (Button) dialogView.findViewById(R.id.SetCodeBtn);
        reqTimerText = (TextView) dialogView.findViewById(R.id.ReqTimerTxt);
        userInfoDialog = (RelativeLayout) dialogView.findViewById(R.id.setUserInfoDialog);
        EditText userAgeInput = (EditText) dialogView.findViewById(R.id.UserAge);
        firstNameInput = (EditText) dialogView.findViewById(R.id.UserFirstName);
        String userFirstName = DatabaseHelper.getInstance().getUser().name;
        if (userFirstName != null) {
            firstNameInput.setText(userFirstName);
        }
        ImageView boyProfileImage = (ImageView) dialogView.findViewById(R.id.BoyProfileImage);
        ImageView girlProfileImage = (ImageView) dialogView.findViewById(R.id.GirlProfileImage);
        ImageView sexBoyButton = (ImageView) dialogView.findViewById(R.id.SexBoyBtn);
        ImageView setSexBoyButton = (ImageView) dialogView.findViewById(R.id.SetSexBoyBtn);
        ImageView sexGirlButton = (ImageView) dialogView.findViewById(R.id.SexGirlBtn);
        ImageView setSexGirlButton = (ImageView) dialogView.findViewById(R.id.SetSexGirlBtn);
        ImageView userInfoOkButton = (ImageView) dialogView.findViewById(R.id.UserInfoOkBtn);
        ImageView userInfoCancelButton = (ImageView) dialogView.findViewById(R.id.UserInfoCancelBtn);
        // The OK button saves sex by reading which profile image is visible, so this prefill
        // decides the stored value if the user never touches the toggles. Sex "1" shows the boy
        // image and leaves the toggle buttons as inflated. Anything else shows the girl image and
        // switches the buttons to the girl-selected state.
        if (DatabaseHelper.getInstance().getUser().sex != null && DatabaseHelper.getInstance().getUser().sex.equals("1")) {
            girlProfileImage.setVisibility(View.INVISIBLE);
            boyProfileImage.setVisibility(View.VISIBLE);
        } else {
            girlProfileImage.setVisibility(View.VISIBLE);
            boyProfileImage.setVisibility(View.INVISIBLE);
            setSexBoyButton.setVisibility(View.VISIBLE);
            sexBoyButton.setVisibility(View.INVISIBLE);
            sexGirlButton.setVisibility(View.VISIBLE);
            setSexGirlButton.setVisibility(View.INVISIBLE);
        }
        // An age of "0" counts as unset, like null, and leaves the field empty.
        if (DatabaseHelper.getInstance().getUser().age != null && !DatabaseHelper.getInstance().getUser().age.equals("0")) {
            userAgeInput.setText(DatabaseHelper.getInstance().getUser().age);
        }
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.CloseBtnFreeListDialog);
        // cameFromInfoDialog chooses the first page. false opens sign-up, or the user-info page
        // when already signed in. true opens the share page, which shows a sign-up button for a
        // guest, and a share button plus the referral code (the stored user id) for a signed-in
        // user.
        if (!cameFromInfoDialog) {
            signUpDialog.setVisibility(View.VISIBLE);
            if (session.isSignedIn()) {
                signUpDialog.setVisibility(View.GONE);
                userInfoDialog.setVisibility(View.VISIBLE);
            }
        } else {
            if (!session.isSignedIn()) {
                shareButton.setVisibility(View.INVISIBLE);
                signUpButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
                signUpButton.setVisibility(View.INVISIBLE);
                introCodeText.setText("کد معرفی شما : " + session.getUserId());
            }
            shareDialog.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeListDialog.dismiss();
            }
        });
        // The message body is the same for every store; only the download label and link change
        // with the detected store. The gift coin count comes from stored defaults, and the
        // referral code is the user id.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // With no stored defaults, the coin count in the message is an empty string.
                String giftCoins = DatabaseHelper.getInstance().getDefaults() != null ? DatabaseHelper.getInstance().getDefaults().giftCoins : "";
                String appUrl = "";
                String textToShare = "";
                String downloadLabel = "";
                if (DeviceUtils.isBazaar()) {
                    appUrl = "https://cafebazaar.ir/app/ir.ixvavan.www.dowr/";
                    textToShare = "سلام ..\uD83D\uDE03\uD83D\uDC4B\nپیشنهاد میکنم بازی *دور* رو نصب کنی.\nتوی قسمت فروشگاه کد معرفی زیر رو وارد کن تا از طرف من " + giftCoins + " تا سکه هدیه بگیری. \uD83D\uDE09\n\uD83C\uDF81 کد معرفی : " + session.getUserId();
                    downloadLabel = "\n لینک دانلود از کافه بازار \u2B07\uFE0F : ";
                } else if (DeviceUtils.isCharkhoneh()) {
                    appUrl = "https://www.charkhoneh.com/content/678504479";
                    textToShare = "سلام ..\uD83D\uDE03\uD83D\uDC4B\nپیشنهاد میکنم بازی *دور* رو نصب کنی.\nتوی قسمت فروشگاه کد معرفی زیر رو وارد کن تا از طرف من " + giftCoins + " تا سکه هدیه بگیری. \uD83D\uDE09\n\uD83C\uDF81 کد معرفی : " + session.getUserId();
                    downloadLabel = "\n لینک دانلود از چارخونه \u2B07\uFE0F : ";
                } else if (DeviceUtils.isIranApps()) {
                    appUrl = "https://iranapps.ir/app/ir.ixvavan.www.dowr/";
                    textToShare = "سلام ..\uD83D\uDE03\uD83D\uDC4B\nپیشنهاد میکنم بازی *دور* رو نصب کنی.\nتوی قسمت فروشگاه کد معرفی زیر رو وارد کن تا از طرف من " + giftCoins + " تا سکه هدیه بگیری. \uD83D\uDE09\n\uD83C\uDF81 کد معرفی : " + session.getUserId();
                    downloadLabel = "\n لینک دانلود از ایران اپس \u2B07\uFE0F : ";
                } else {
                    appUrl = "https://myket.ir/app/ir.ixvavan.www.dowr";
                    textToShare = "سلام ..\uD83D\uDE03\uD83D\uDC4B\nپیشنهاد میکنم بازی *دور* رو نصب کنی.\nتوی قسمت فروشگاه کد معرفی زیر رو وارد کن تا از طرف من " + giftCoins + " تا سکه هدیه بگیری. \uD83D\uDE09\n\uD83C\uDF81 کد معرفی : " + session.getUserId();
                    downloadLabel = "\n لینک دانلود از مایکت \u2B07\uFE0F : ";
                }
                share.putExtra(Intent.EXTRA_TEXT, textToShare + downloadLabel + appUrl);
                share.setType("text/plain");
                // The text goes out as a plain ACTION_SEND intent of type text/plain.
                startActivity(share);
            }
        });
        // Swaps the share page for the sign-up page using the shared slide animations.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.startAnimation(moveLeftOutDialogAnim);
                signUpDialog.setVisibility(View.VISIBLE);
                signUpDialog.startAnimation(moveLeftDialogAnim);
            }
        });
        signUpGmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the email and account id. The email is what handleGoogleSignIn turns
                // into the display name.
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .build();
                if (googleApiClient == null) {
                    googleApiClient = new GoogleApiClient.Builder(MainActivity.this)
                            .enableAutoManage(MainActivity.this, new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    Toast.makeText(MainActivity.this, "مشکل در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                            .build();
                }
                // The result returns to onActivityResult under request code 9001.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, 9001);
            }
        });
        // Disables itself and hides the Google option, so the phone path is the only one left in
        // this dialog.
        signUpPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpDialog.startAnimation(moveLeftOutDialogAnim);
                signUpPhoneButton.setEnabled(false);
                signUpPhoneDialog.setVisibility(View.VISIBLE);
                signUpPhoneDialog.startAnimation(moveLeftDialogAnim);
                signUpGmailButton.setVisibility(View.GONE);
            }
        });
        reqCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than 4 characters is refused locally. For example, "123" shows the
                // wrong-number toast and sends nothing.
                if (phoneNumberInput.getText().length() < 4) {
                    Toast.makeText(MainActivity.this, "شماره اشتباه وارد شده است",Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays unclickable until the request fails, and onError makes it
                    // clickable again for another try.
                    reqCodeButton.setClickable(false);
                    String inputText = phoneNumberInput.getText().toString();
                    VolleyManager.sendRequest(MainActivity.this, ApiEndpoints.registerUrl, new VolleyManager.Callback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Toast.makeText(MainActivity.this, "کد عضویت به زودی برای شما ارسال می شود",Toast.LENGTH_LONG).show();
                                signUpPhoneDialog.startAnimation(moveLeftOutDialogAnim);
                                signUpPhoneDialog.setVisibility(View.GONE);
                                setCodePhoneDialog.setVisibility(View.VISIBLE);
                                setCodePhoneDialog.startAnimation(moveLeftDialogAnim);
                                // A fresh task is needed for each countdown because an AsyncTask
                                // instance can be executed only once. Its two minutes run on the
                                // pool, so the app's other tasks are not held behind it.
                                countdownTask = new CountdownTask();
                                countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // The resend label stays unclickable until CountdownTask reaches
                                // its last index.
                                reqTimerText.setClickable(false);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            reqCodeButton.setClickable(true);
                            Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }, new Pair<>("mobile", inputText)).start();
                }
            }
        });
        setCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is read from the field at this tap and sent together with the
                // entered code.
                VolleyManager.sendRequest(MainActivity.this, ApiEndpoints.setRegisterUrl, new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // A verified code stores the returned user id and marks the user
                            // signed in. The phone and code inputs are then locked, and the
                            // user-info page slides in.
                            String userId = response.getString("user_id");
                            session.setUserId(userId);
                            session.setSignedIn(true);
                            setCodeButton.setClickable(false);
                            setCodeButton.setEnabled(false);
                            setCodePhoneDialog.setVisibility(View.GONE);
                            reqCodeInput.setEnabled(false);
                            phoneNumberInput.setEnabled(false);
                            userInfoDialog.setVisibility(View.VISIBLE);
                            userInfoDialog.startAnimation(moveLeftDialogAnim);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }, new Pair<>("mobile", phoneNumberInput.getText().toString()), new Pair<>("code", reqCodeInput.getText().toString())).start();
            }
        });
        // Clickable only after the countdown ends. Instead of reusing this dialog, it dismisses it
        // and builds a new one with showFreeListDialog(false). That opens on the sign-up page, or
        // on the user-info page if the user is already signed in.
        reqTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCodePhoneDialog.startAnimation(moveLeftOutDialogAnim);
                setCodePhoneDialog.setVisibility(View.GONE);
                signUpPhoneDialog.setVisibility(View.VISIBLE);
                signUpPhoneDialog.startAnimation(moveLeftDialogAnim);
                reqCodeButton.setClickable(true);
                setCodeButton.setEnabled(false);
                reqTimerText.setClickable(false);
                freeListDialog.dismiss();
                showFreeListDialog(false);
            }
        });
        // Selects boy: the boy selected button and image show while the girl ones are reset. The
        // image visibility is what the OK button saves.
        setSexBoyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSexBoyButton.setVisibility(View.INVISIBLE);
                sexGirlButton.setVisibility(View.INVISIBLE);
                setSexGirlButton.setVisibility(View.VISIBLE);
                sexBoyButton.setVisibility(View.VISIBLE);
                sexBoyButton.startAnimation(modalInAnim);
                boyProfileImage.setVisibility(View.VISIBLE);
                girlProfileImage.setVisibility(View.INVISIBLE);
            }
        });
        // Mirror of the boy toggle for girl, leaving the girl image visible for the OK button to
        // save as "0".
        setSexGirlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSexGirlButton.setVisibility(View.INVISIBLE);
                sexBoyButton.setVisibility(View.INVISIBLE);
                setSexBoyButton.setVisibility(View.VISIBLE);
                sexGirlButton.setVisibility(View.VISIBLE);
                sexGirlButton.startAnimation(modalInAnim);
                girlProfileImage.setVisibility(View.VISIBLE);
                boyProfileImage.setVisibility(View.INVISIBLE);
            }
        });
        userInfoOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name needs at least 2 characters and the age must not be empty. For example,
                // "A" with age "20" is refused with a toast.
                if (firstNameInput.getText().toString().length() < 2 || userAgeInput.getText().toString().length() == 0) {
                    Toast.makeText(MainActivity.this, "اطلاعاتت رو کامل وارد نکردی", Toast.LENGTH_LONG).show();
                } else {
                    // Updates the header immediately from the entered values, before the server
                    // has answered.
                    questionText.setVisibility(View.INVISIBLE);
                    profileImage.setVisibility(View.VISIBLE);
                    UserProfile profile = new UserProfile();
                    profile.name = firstNameInput.getText().toString();
                    profile.age = userAgeInput.getText().toString();
                    //0=>Girl, 1=>Boy
                    profile.sex = girlProfileImage.getVisibility() == View.VISIBLE ? "0" : "1";
                    profileNameText.setText(profile.name);
                    if (profile.sex.equals("1")) {
                        profileImage.setImageResource(R.drawable.boy_profile);
                    } else {
                        profileImage.setImageResource(R.drawable.girl_profile);
                    }
                    // The request below reads its fields from getUser() after this save, not from
                    // profile. Each value is joined to "", so a null field is sent as the text
                    // "null".
                    DatabaseHelper.getInstance().saveUser(profile);
                    UserProfile userProfile = DatabaseHelper.getInstance().getUser();
                    // Dismissed before the request, so its outcome only appears as a toast. On
                    // success, the returned user id replaces the stored one.
                    freeListDialog.dismiss();
                    VolleyManager.sendRequest(MainActivity.this, ApiEndpoints.setUserProfileUrl, new VolleyManager.Callback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Toast.makeText(getApplicationContext(), "اطلاعات شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                                String userId = response.getString("user_id");
                                session.setUserId(userId);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }, new Pair<>("email", "" + userProfile.email), new Pair<>("name", "" + userProfile.name), new Pair<>("sex", "" + userProfile.sex), new Pair<>("age", "" + userProfile.age)).start();
                }
            }
        });
        userInfoCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeListDialog.dismiss();
            }
        });
        // Back presses and outside taps do not close it. Only the close and cancel buttons, a
        // valid OK, and the resend label dismiss it.
        freeListDialog.setCancelable(false);
    }

    /**
     * Shows the stored coin value as text and assumes getUser() returns a profile.
     */
    public void updateCoinText() {
        coinDownText.setText(DatabaseHelper.getInstance().getUser().coin);
    }

    /**
     * The tab icons map to pages 0 to 4 in the same order as the adapter. The coin text opens the
     * shop page, and the profile name opens the dialog in sign-up mode.
     */
    private void setupListeners(){
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        rouletteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });
        newsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // resetTabs has just made every tab icon visible, so each shouldAnimate below
                // comes out true and updateTabState takes its highlight branch.
                resetTabs();
                if (position == 0) {
                    boolean shouldAnimate = videoTab.getVisibility() == View.VISIBLE;
                    updateTabState(videoTab, videoClickArea, rotateVideoIcon, shouldAnimate);
                } else if (position == 1) {
                    boolean shouldAnimate = shopTab.getVisibility() == View.VISIBLE;
                    updateTabState(shopTab, shopClickArea, rotateShopIcon, shouldAnimate);
                    // Fewer than 3 shop items is treated as having no connection and shows a
                    // notice; the tab is already highlighted by then.
                    if (pagerAdapter.getShopFragment().getItemCount() < 3) {
                        InfoDialog.show(MainActivity.this, 5000, "خطا", "برای مشاهده اطلاعات این صفحه نیاز به اینترنت است");
                        return;
                    }
                } else if (position == 2) {
                    boolean shouldAnimate = homeTab.getVisibility() == View.VISIBLE;
                    updateTabState(homeTab, homeClickArea, rotateHomeIcon, shouldAnimate);
                } else if (position == 3) {
                    boolean shouldAnimate = rouletteTab.getVisibility() == View.VISIBLE;
                    updateTabState(rouletteTab, rouletteClickArea, rotateRouletteIcon, shouldAnimate);
                } else if (position == 4) {
                    boolean shouldAnimate = newsTab.getVisibility() == View.VISIBLE;
                    updateTabState(newsTab, newsClickArea, rotateNewsIcon, shouldAnimate);
                    // Opening the news page marks every item as seen and hides the badge without
                    // recounting.
                    DatabaseHelper.getInstance().markAllNewsSeen();
                    newsCountBadge.setVisibility(View.GONE);
                    newsCountText.setVisibility(View.GONE);
                    // An empty news list shows the same connection notice as the shop page.
                    if (pagerAdapter.getNewsFragment().getNewsCount() < 1) {
                        InfoDialog.show(MainActivity.this, 5001, "خطا", "برای مشاهده اطلاعات این صفحه نیاز به اینترنت است");
                        return;
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While tabsLocked is true, every scroll callback snaps the pager back to page 3.
                // The adapter's getCount() always returns 5, so the size check always passes. disableTabs
                // does not disable the pager itself, so this snap-back is what holds it on page 3.
                if (tabsLocked) {
                    int itemsSize = viewPager.getAdapter().getCount();
                    if (itemsSize > 1) {
                        viewPager.setCurrentItem(3);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        coinDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        profileNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showFreeListDialog(false);
            }
        });
    }

    /**
     * Either highlights a tab (plain icon hidden, click area shown, and the shared menuTabAnim on
     * its rotating icon) or restores it. One Animation object serves all icons, and resetTabs
     * clears every icon's animation before a new one starts.
     */
    private void updateTabState(ImageView tab, ConstraintLayout clickArea, ImageView rotateIcon, boolean shouldAnimate) {
        if (shouldAnimate) {
            tab.setVisibility(View.INVISIBLE);
            clickArea.setVisibility(View.VISIBLE);
            rotateIcon.startAnimation(menuTabAnim);
        } else {
            tab.setVisibility(View.VISIBLE);
            clickArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Categories and words are synced on every launch. An unregistered device first asks the
     * server for a user id and coins, and syncs news, shop, videos and defaults only after that
     * reply. A registered one syncs them at once and also checks for an update and uploads word
     * levels, which the first-launch path skips.
     */
    private void loadUserData() {
        DatabaseHelper.getInstance().syncCategories();
        DatabaseHelper.getInstance().syncWords();
        if (!AppPreferences.getInstance().isDeviceRegistered()) {
            VolleyManager.sendRequest(getApplicationContext(), ApiEndpoints.checkUserUrl, new VolleyManager.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Registration is recorded before the fields are parsed, so it stands even
                        // if the reply lacks user_id or coin. A failed request records nothing,
                        // and the check runs again on the next launch.
                        AppPreferences.getInstance().markDeviceRegistered();
                        String userId = response.getString("user_id");
                        String coin = response.getString("coin");
                        UserProfile profile = new UserProfile();
                        profile.coin = coin;
                        AppPreferences.getInstance().setUserId(userId);
                        DatabaseHelper.getInstance().saveUser(profile);
                        updateCoinText();
                        // Each sync receives the adapter's cached fragment, which is the same
                        // instance the pager later shows.
                        DatabaseHelper.getInstance().syncNews(pagerAdapter.getNewsFragment());
                        DatabaseHelper.getInstance().syncShop(pagerAdapter.getShopFragment());
                        DatabaseHelper.getInstance().syncVideos(pagerAdapter.getVideoFragment());
                        DatabaseHelper.getInstance().syncDefaults(pagerAdapter.getShopFragment());
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onError(String errorMessage) {
                }
            }, new Pair<>("mobile_model", DeviceUtils.getDeviceName() + " V: " + Build.VERSION.RELEASE)).start();
        } else {
            DatabaseHelper.getInstance().syncNews(pagerAdapter.getNewsFragment());
            DatabaseHelper.getInstance().syncShop(pagerAdapter.getShopFragment());
            DatabaseHelper.getInstance().syncVideos(pagerAdapter.getVideoFragment());
            DatabaseHelper.getInstance().syncDefaults(pagerAdapter.getShopFragment());
            checkForUpdate();
            DatabaseHelper.getInstance().uploadWordLevels();
        }
    }

    /**
     * Reads data.mforce, data.version, data.title and data.text. Any missing field throws into the
     * ignored catch, and then no dialog is shown. When appVersionCode is lower, a non-cancelable
     * dialog offers to dismiss or to download.
     */
    private void checkForUpdate() {
        VolleyManager.sendRequest(this, ApiEndpoints.getVersionUrl, new VolleyManager.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    final int mforce = data.getInt("mforce");
                    int version = data.getInt("version");
                    if (appVersionCode < version) {
                        new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setTitle(data.getString("title")).setMessage(data.getString("text")).setPositiveButton("بیخیال", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mforce 1 makes dismissing close the activity. Any other value
                                // only closes the dialog.
                                if (mforce == 1) {
                                    finish();
                                }
                            }
                        }).setNegativeButton("دانلود نسخه جدید", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent openAppMarket;
                                if ("bazaar".contains("bazaar")) {
                                    openAppMarket = new Intent("android.intent.action.VIEW");
                                    openAppMarket.setData(Uri.parse("bazaar://details?id=ir.ixvavan.www.dowr"));
                                    openAppMarket.setPackage("com.farsitel.bazaar");
                                    startActivity(openAppMarket);
                                } else if ("bazaar".contains("myket")) {
                                    openAppMarket = new Intent();
                                    openAppMarket.setAction(Intent.ACTION_VIEW);
                                    openAppMarket.setData(Uri.parse("myket://application/#Intent;scheme=myket;package=ir.ixvavan.www.dowr;end"));
                                    openAppMarket.setPackage("ir.mservices.market");
                                    startActivity(openAppMarket);
                                } else if ("bazaar".contains("charkhoneh")) {
                                    openAppMarket = new Intent();
                                    openAppMarket.setAction(Intent.ACTION_VIEW);
                                    openAppMarket.setData(Uri.parse("charkhoneh://application/#Intent;scheme=charkhoneh;package=ir.ixvavan.www.dowr;end"));
                                    openAppMarket.setPackage("net.jhoobin.bouncycastle");
                                    startActivity(openAppMarket);
                                } else if ("bazaar".contains("iranapps")) {
                                    openAppMarket = new Intent();
                                    openAppMarket.setAction(Intent.ACTION_VIEW);
                                    openAppMarket.setData(Uri.parse("iranapps://application/#Intent;scheme=iranapps;package=ir.ixvavan.www.dowr;end"));
                                    openAppMarket.setPackage("ir.tgbs.iranapps");
                                    startActivity(openAppMarket);
                                }
                                // The activity finishes after the store intent is sent, whatever
                                // mforce is.
                                finish();
                            }
                        }).setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Away from home, back returns to page 2 instead of leaving the screen.
        if (viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2);
        } else {
            int onGameCount = session.getOnGameCount();
            // The rate dialog appears when the counter is a multiple of 5 above 3: 5, 10, 15 and
            // so on. 0 passes the modulo test but fails the second one. The counter is then raised
            // by one, so the next press falls through to the exit logic.
            if (onGameCount % 5 == 0 && onGameCount > 3) {
                showRateDialog();
                onGameCount = session.getOnGameCount();
                session.setONGameCount(onGameCount + 1);
                return;
            }
            // A second press within 2000 ms counts a finished session, stores the first-run flag
            // and finishes the activity.
            if (exitPending) {
                onGameCount = session.getOnGameCount();
                session.setONGameCount(onGameCount + 1);
                session.setFirstRun(true);
                finish();
            }
            exitPending = true;
            Toast.makeText(this, "برای خروج دو بار کلیک کنید!", Toast.LENGTH_SHORT).show();
            // Posted on the main thread, this clears the flag after 2000 ms, so presses further
            // apart only repeat the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Switches through the pager, so when the page changes, onPageSelected runs the same tab
     * updates as a tap.
     */
    public void showPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // getSupportActionBar() returns null when there is no action bar. The resulting
            // exception is caught, so the screen still opens.
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes disableTabs: the tab icons respond again, and clearing tabsLocked stops
     * onPageScrolled from snapping back to page 3.
     */
    public void enableTabs() {
        viewPager.setEnabled(true);
        videoTab.setEnabled(true);
        shopTab.setEnabled(true);
        homeTab.setEnabled(true);
        rouletteTab.setEnabled(true);
        newsTab.setEnabled(true);
        tabsLocked = false;
    }

    /**
     * Turns off the tab icons and sets tabsLocked. From then on, any scroll pulls the pager to
     * page 3 until enableTabs runs.
     */
    public void disableTabs() {
        videoTab.setEnabled(false);
        shopTab.setEnabled(false);
        homeTab.setEnabled(false);
        rouletteTab.setEnabled(false);
        newsTab.setEnabled(false);
        tabsLocked = true;
    }

    /**
     * Puts every tab in its plain state: click areas hidden, icons shown and every rotating icon's
     * animation cleared. After this, only the tab updated next is highlighted.
     */
    private void resetTabs() {
        videoClickArea.setVisibility(View.INVISIBLE);
        shopClickArea.setVisibility(View.INVISIBLE);
        homeClickArea.setVisibility(View.INVISIBLE);
        rouletteClickArea.setVisibility(View.INVISIBLE);
        newsClickArea.setVisibility(View.INVISIBLE);
        videoTab.setVisibility(View.VISIBLE);
        shopTab.setVisibility(View.VISIBLE);
        homeTab.setVisibility(View.VISIBLE);
        rouletteTab.setVisibility(View.VISIBLE);
        newsTab.setVisibility(View.VISIBLE);
        rotateVideoIcon.setAnimation(null);
        rotateShopIcon.setAnimation(null);
        rotateHomeIcon.setAnimation(null);
        rotateRouletteIcon.setAnimation(null);
        rotateNewsIcon.setAnimation(null);
    }

    /**
     * Builds a new rating dialog each time. Rating sends ACTION_EDIT with the store's details URI
     * to the detected store's package; if no app handles it, startActivity throws and a toast says
     * so. In both cases the counter drops to -10000 and the dialog closes. The other button
     * finishes the activity.
     */
    public void showRateDialog(){
        final Dialog starDialog = new Dialog(MainActivity.this);
        starDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rateDialogView = inflater.inflate(R.layout.star_dialog,null);
        starDialog.setContentView(rateDialogView);
        starDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        starDialog.show();
        ImageView okButton = (ImageView) rateDialogView.findViewById(R.id.iv5Star);
        ImageView noButton = (ImageView) rateDialogView.findViewById(R.id.ivNo);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent rateIntent = new Intent("android.intent.action.EDIT");
                    String packageName = "";
                    if (DeviceUtils.isBazaar()) {
                        rateIntent.setData(Uri.parse("bazaar://details?id=ir.ixvavan.www.dowr"));
                        packageName = "com.farsitel.bazaar";
                    } else if (DeviceUtils.isCharkhoneh()) {
                        rateIntent.setData(Uri.parse("charkhoneh://details?id=ir.ixvavan.www.dowr"));
                        packageName = "net.jhoobin.bouncycastle";
                    } else if (DeviceUtils.isIranApps()) {
                        rateIntent.setData(Uri.parse("iranapps://details?id=ir.ixvavan.www.dowr"));
                        packageName = "ir.tgbs.iranapps";
                    } else {
                        rateIntent.setData(Uri.parse("myket://details?id=ir.ixvavan.www.dowr"));
                        packageName = "ir.mservices.market";
                    }
                    rateIntent.setPackage(packageName);
                    startActivity(rateIntent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "مارکت مورد نظر نصب نمی باشد", Toast.LENGTH_SHORT).show();
                }
                // From -10000 the counter must rise by 10005 before onBackPressed sees 5 again, so
                // the prompt stays away for that many counted sessions.
                session.setONGameCount(-10000);
                starDialog.dismiss();
                starDialogOpen = false;
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        starDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                starDialogOpen = false;
            }
        });
        // Cancelling by back or an outside tap dismisses the dialog and immediately shows a new
        // one, so only the two buttons leave it.
        starDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                starDialog.dismiss();
                showRateDialog();
            }
        });
    }

    /**
     * Returns null after onDestroy has released the helper.
     */
    public IabHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Shows the unseen news count. A count of 0 hides the badge and number, and any other count,
     * for example 3, shows "3".
     */
    public void updateNewsBadge() {
        int count = DatabaseHelper.getInstance().getUnseenNewsCount();
        newsCountText.setText(count + "");
        newsCountBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        newsCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
