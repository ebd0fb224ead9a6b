/*
 * Drives the main menu screen: a play button, a help icon, a sound toggle and a single free-offer
 * card. bindViews looks up the views, loads the animations and picks the offer from
 * AppPreferences; onCreateView then wires up play, sound and the logo animation. An offer click
 * leads to a rewarded video, an external page, a free list dialog or the add-word screen. Earned
 * coins come from a server call, and the amount waits in rewardCoins until onResume announces it.
 * onPlayClicked checks the word lists and player names before starting a four- or six-player game.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.AddWordActivity;
import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Dialogs.PlayerNameDialog;
import ir.ixvavan.www.dowr.HelpActivity;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.OnGameActivity;
import ir.ixvavan.www.dowr.OnGamesixActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.UserProfile;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainFragment extends Fragment {
    private AppPreferences prefs;

    Animation mainRoundAnim;
    private Animation              raysAnim;
    Animation opacityAnim;
    Animation moveUpLogoAnim;
    private ConstraintLayout offerLayout;
    private Animation              logoStillAnim;
    Button       yesButton;
    Button       noButton;
    ImageView exitImage;
    ConstraintLayout logoLayout;
    int pendingAction     = 0;
    /**
     * Which free offer is shown, fixed once in bindViews: 0 is the rewarded video, 1 and 2 are
     * external pages, 3 is the free list dialog, and any other value is the add-word screen. It is
     * also sent to the server as num when coins are requested.
     */
    int offerType = 0;
    String offerLabel = "";
    /**
     * Coins granted by the last reward call, kept as text; -1 means no award is waiting to be
     * announced in onResume.
     */
    String rewardCoins = "-1";
    private TextView offerText;
    AppPreferences settings ;
    private Animation modalInAnim;
    ConstraintLayout validationLayout;
    ImageView raysImage;
    private Animation playAnim;
    private ImageView helpIcon;
    public ImageView playImage;
    TextView          validationText;

    ImageView soundOffButton;

    ImageView soundButton;
    ArrayList<Object> items ;


    /**
     * Must run before the other setup steps in onCreateView, which use the views, animations and
     * settings it assigns.
     */
    private void bindViews(ViewGroup rootView) {
        prefs = AppPreferences.getInstance();
        soundButton = (ImageView) rootView.findViewById(R.id.set_sound);
        soundOffButton = (ImageView) rootView.findViewById(R.id.set_sound_b);

        modalInAnim = AnimationUtils.loadAnimation(ApplicationClass.getAppContext(), R.anim.modal_in);

        validationLayout = (ConstraintLayout) rootView.findViewById(R.id.clValidationWord);
        validationText = (TextView) rootView.findViewById(R.id.tvTextValidationWord);
        yesButton = (Button) rootView.findViewById(R.id.btnYes);
        noButton = (Button) rootView.findViewById(R.id.btnNo);
        exitImage = (ImageView) rootView.findViewById(R.id.imgExit);
        offerLayout = (ConstraintLayout)rootView.findViewById(R.id.offerLayout);
        offerText = (TextView) rootView.findViewById(R.id.offerText);
        settings = AppPreferences.getInstance();
        // The offer is chosen once per view creation, so its type and label stay fixed until the
        // view is rebuilt.
        offerType = settings.nextFreeOfferNumber();
        offerLabel = settings.getSendTypeLabel(offerType);
        offerText.setText(offerLabel);

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offerType== 0) {
                    Toast.makeText(getActivity(), "لطفا تا بارگذاری ویدیو صبر کنید", Toast.LENGTH_LONG).show();
                    Toast.makeText(getActivity(), "لطفا تا بارگذاری ویدیو صبر کنید", Toast.LENGTH_LONG).show();
                    // The reward listener is registered before the ad request, so finishing a
                    // rewarded ad calls requestReward; a skipped or non-rewarded ad grants
                    // nothing.
                    Tapsell.setRewardListener(new TapsellRewardListener() {
                        @Override
                        public void onAdShowFinished(TapsellAd ad, boolean completed) {
                            if (ad != null && ad.isRewardedAd() && completed) {
                                requestReward();

                            }
                        }
                    });
                    // An available ad is shown at once with back disabled; every failure callback
                    // below only shows a toast and grants nothing.
                    Tapsell.requestAd(getActivity(), null, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
                        @Override
                        public void onAdAvailable(TapsellAd ad) {
                            TapsellShowOptions showOptions = new TapsellShowOptions();
                            showOptions.setBackDisabled(true);
                            ad.show(getActivity(), showOptions, new TapsellAdShowListener() {
                                @Override
                                public void onOpened(TapsellAd ad) {

                                }

                                @Override
                                public void onClosed(TapsellAd ad) {

                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNoNetwork() {
                            Toast.makeText(getActivity(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onExpiring(TapsellAd ad) {
                            Toast.makeText(getActivity(), "مشکلی پیش آمد", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNoAdAvailable() {
                            Toast.makeText(getActivity(), "تبلیغی موجود نیست", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if(offerType==1){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example.page"));
                        startActivity(intent);
                        // The offer is marked as used as soon as the page is launched, and the
                        // coin request further down follows without waiting for the user to come
                        // back.
                        settings.markFreeOfferInsta();

                }
                else if(offerType==2){

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/example_page"));
                    startActivity(intent);
                    settings.markFreeOfferTeleg();
                }
                else if(offerType==3){
                    ((MainActivity)getActivity()).showFreeListDialog(true);
                }
                else
                {
                    Intent intent = new Intent(getActivity(), AddWordActivity.class);
                    startActivity(intent);
                }
                // The card is hidden after every choice; for the video, the coins arrive later
                // through the reward listener.
                offerLayout.setVisibility(View.GONE);
                // Only the two page offers request coins here; type 0 requests them through the ad
                // listener, and the other types grant no coins.
                if(offerType== 1||offerType== 2 )
                {
                    requestReward();
                }

            }
        });
        opacityAnim=android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.anim_opacity);
        moveUpLogoAnim=android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.move_up_logo);
        playImage=rootView.findViewById(R.id.imagePlay);
        raysImage=rootView.findViewById(R.id.Rays);
        raysAnim=android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.ray_round);
        logoStillAnim=android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.notmove_up_logo);
        logoLayout=rootView.findViewById(R.id.relativeLogo);
        playAnim=android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.nrz_anim);


        settings.isFirstRun();
        helpIcon = rootView.findViewById(R.id.helpIcon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), HelpActivity.class);
                startActivity(i);
            }
        });
        // The help icon runs main_round from the moment the view is bound.
        mainRoundAnim=android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.main_round);
        helpIcon.startAnimation(mainRoundAnim);
    }
    /**
     * A visible off image means sound is muted. Each tap swaps which image is shown, saves the new
     * state and pauses or resumes the music through ApplicationClass.
     */
    private void bindSoundButtons() {
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundOffButton.startAnimation(modalInAnim);
                soundOffButton.setVisibility(View.VISIBLE);
                prefs.setSoundOn(false);
                ApplicationClass.pauseMusic();
            }
        });
        soundOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundOffButton.setVisibility(View.INVISIBLE);
                soundButton.startAnimation(modalInAnim);
                prefs.setSoundOn(true);
                ApplicationClass.playMusic();
            }
        });
    }
    /**
     * Brings the toggle in line with the saved preference: the off image is visible by default and
     * hidden when sound is on.
     */
    private void updateSoundVisibility() {
        soundOffButton.setVisibility(View.VISIBLE);

        if (prefs.isSoundOn()) {
            soundOffButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Posts offerType as num to the free-coin endpoint. On success, the data field is the coin
     * count; it is added to the stored user's coin text and saved. For example, coin 120 plus data
     * 30 is saved as 150. The amount is kept in rewardCoins for onResume to announce, and any
     * exception while parsing or saving is swallowed.
     */
    private void requestReward (){
        VolleyManager.sendRequest(getActivity(), ApiEndpoints.freeCoinUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            rewardCoins = response.getString("data");
                            UserProfile user = DatabaseHelper.getInstance().getUser();
                            user.coin = ""+((Integer.parseInt(user.coin))+Integer.parseInt(rewardCoins));
                            DatabaseHelper.getInstance().saveUser(user);
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A network error only shows the message; rewardCoins stays unchanged, so
                        // nothing is announced.
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                },
                new Pair<>("num", ""+offerType)
        ).start();
    }
    private int getSelectionCount() {
        return DatabaseHelper.getInstance().countSelectedCategories();
    }
    @Override
    public void onResume() {
        super.onResume();
        // A pending reward is announced once, then the -1 marker is restored and MainActivity
        // refreshes its coin display. A reward that arrives after this resume waits for the next
        // one.
        if(!rewardCoins.equals("-1"))
        {
            Toast.makeText(getActivity(), rewardCoins + " سکه رایگان گرفتید.", Toast.LENGTH_LONG).show();
            rewardCoins = "-1";
            ((MainActivity)getActivity()).updateCoinText();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
        bindViews(rootView);
        // The validation panel starts hidden.
        validationLayout.setVisibility(View.GONE);
        items =  new ArrayList<>();

        // Play opens the PlayerNameDialog activity; it does not call onPlayClicked.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PlayerNameDialog.class);
                startActivity(i);


            }
        });




        // The first run plays the full logo intro; later runs go straight to the resting logo and
        // the turning rays.
        if(settings.isFirstRun())
        {
            playLogoIntro();

        }
        else{
            logoLayout.startAnimation(logoStillAnim);
            raysImage.startAnimation(raysAnim);

        }

        // These need the views and prefs assigned in bindViews.
        bindSoundButtons();
        updateSoundVisibility();
        return rootView;
    }
    public void openHelp(){
        Intent i = new Intent(getActivity(), HelpActivity.class);
        startActivity(i);

    }
    /**
     * With no games played yet, this opens help first. Rays and play stay hidden while the logo
     * moves up. When the move ends, the logo settles, the rays turn and play fades in; play and
     * help can't be clicked during the fade, and play starts playAnim afterwards. The first-run
     * flag is cleared only when the move-up ends, so an intro cut short plays again next time.
     */
    public void playLogoIntro(){


        if(settings.getOnGameCount() == 0)
            openHelp();
        raysImage.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        moveUpLogoAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                logoLayout.startAnimation(logoStillAnim);
                raysImage.startAnimation(raysAnim);
                playImage.setVisibility(View.VISIBLE);
                playImage.startAnimation(opacityAnim);

                opacityAnim.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        playImage.setClickable(false);
                        helpIcon.setClickable(false);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playImage.setClickable(true);
                        helpIcon.setClickable(true);
                        playImage.startAnimation(playAnim);

                    }
                });
                ApplicationClass.playMusic();
                settings.setFirstRun(false);
                ApplicationClass.playMusic();

            }
        });
        logoLayout.startAnimation(moveUpLogoAnim);
    }

    /**
     * playImage is only set in bindViews, so this does nothing before the view exists.
     */
    public void animatePlayButton() {
        if (playImage != null) {
            playImage.startAnimation(playAnim);
        }
    }

    public void animateIn(View view) {
        view.startAnimation(modalInAnim);
    }

    /**
     * Checks in order that playable words exist, that at least one category is selected, and then
     * the player count. Four players need the top, down, left and right names. Six players also
     * need both Banafsh names and a game mode other than 1. A blank name (after trim) shows a
     * prompt, and a player count other than 4 or 6 does nothing beyond the click animation.
     */
    public void onPlayClicked(View view) {

        animateIn(playImage);


        // A null or empty word list and zero selected categories both show the same choose-a-list
        // message.
        if (DatabaseHelper.getInstance().getPlayableWords() == null || DatabaseHelper.getInstance().getPlayableWords().size() == 0) {
            Toast.makeText(getActivity(), "حداقل یک لیست انتخاب کنید!", Toast.LENGTH_LONG).show();
        } else if (getSelectionCount() == 0) {
            Toast.makeText(getActivity(), "حداقل یک لیست انتخاب کنید!", Toast.LENGTH_LONG).show();
        } else if(4==settings.getPlayerCount())
        {
            if(!settings.getPersonTop().trim().isEmpty()&& !settings.getPersonDown().trim().isEmpty()&& !settings.getPersonLeft().trim().isEmpty()&& !settings.getPersonRight().trim().isEmpty()) {
                // A stored reward only triggers a notice that it will be used up; the game starts
                // either way.
                if(settings.isReward())
                    Toast.makeText(getActivity(), "جایزه شما در این سه دور مصرف می شود", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getActivity(), OnGameActivity.class);
                startActivity(i);
            } else
            {
                Toast.makeText(getActivity(), "لطفا اسم بازیکنان را وارد کنید.", Toast.LENGTH_LONG).show();
            }

        }
        else if(6==settings.getPlayerCount())
        {
            if(!settings.getPersonTop().trim().isEmpty()&& !settings.getPersonDown().trim().isEmpty()&& !settings.getPersonLeft().trim().isEmpty()&& !settings.getPersonRight().trim().isEmpty()&& !settings.getPersonTopBanafsh().trim().isEmpty()&& !settings.getPersonDownBanafsh().trim().isEmpty()) {
                int gameMode =settings.getGameMode();
                // Mode 1 is refused for six players with a message, and no game starts.
                if(1==gameMode)
                {
                    Toast.makeText(getActivity(),"این تنظیمات برای بازی شش نفره پیشنهاد نمی شود.",Toast.LENGTH_SHORT).show();
                }
                else {
                    if(settings.isReward())
                        Toast.makeText(getActivity(), "جایزه شما در این دست مصرف می شود", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), OnGamesixActivity.class);
                    startActivity(i);
                }
            } else
            {
                Toast.makeText(getActivity(), "لطفا اسم بازیکنان را وارد کنید.", Toast.LENGTH_LONG).show();
            }
        }

    }

}
