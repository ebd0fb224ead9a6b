/*
 * Runs a prize-wheel screen: it fetches the wheel's stop angle, price and reward from the server,
 * lets the user pull a lever downward to spin, and credits the reward. A downward drag on the
 * lever plays the lever animation; when that ends, a spin with price 0 goes straight to
 * requestSpin, while a priced one first shows a rewarded video and starts the spin from onResume
 * once rewardEarned is set. requestSpin plays a chain of rotation animations ending near the
 * server's angle, reports the spin to the server and, on success, adds the reward to the locally
 * stored coins and takes the next spin's data from the reply. The spinning and dataLoaded flags,
 * shared by the touch handler, ad callbacks and the end of the spin, keep one spin running at a
 * time and decide whether the lever is enabled again. The light images run their own animation
 * chains, an endless idle loop that is swapped for a timed sequence while the wheel turns.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetor.system.ParticleSystem;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouletteFragment extends Fragment {
    ViewGroup rootView;
    TextView messageView;
    ImageView helpView;
    ObjectAnimator helpAnimator;
    MainActivity activity;
    private MediaPlayer rouletteSound, dasteSound;
    private Animation dasteRoundAnimation, rouletteLightAnimation, rouletteLight2Animation, firstLightAnimation;

    private ImageView insideView, dasteButton, lightView1, lightView2, lightView3, lightView4;
    /**
     * Looked up again on each spin from the same id as insideView, so the image loaded from the
     * server is the one that rotates.
     */
    ImageView wheelView;
    ProgressDialog loadingDialog;
    /**
     * Rebuilt on every spin: one long fast rotation followed by 44 short slowing steps, played one
     * after another through their listeners.
     */
    List<RotateAnimation> spinAnimations = new ArrayList<RotateAnimation>();
    /**
     * Field rather than local: loadAnimations raises it by 25 on every odd pass and reads it for
     * each duration it sets.
     */
    long lightDuration = 50;

    /**
     * Set by the touch handler when a spin gesture is accepted and cleared when the wheel stops or
     * the ad path fails, so further drags are ignored in between.
     */
    boolean spinning = false;
    /**
     * Stop angle from the latest server reply; the next spin uses whatever value was parsed last,
     * so the reply to one spin sets the angle of the following one.
     */
    float targetDegree = 0;
    List<Animation> lightAnimations = new ArrayList<Animation>();
    String content = "";
    String userCoin = "";
    /**
     * Price 0 means the spin needs no ad; reward is added to the stored coin count when the spin
     * request succeeds.
     */
    int price = 0, reward = 0;

    private float touchStartX, touchStartY;
    /**
     * Indexes of the animation step now playing in the spin chain and in the light chain; both are
     * reset before their chain starts.
     */
    private int spinIndex = 0, lightIndex = 0;

    /**
     * Written by the ad callback and read in onResume, so the spin starts only after the ad screen
     * has closed and this fragment is visible again.
     */
    private boolean rewardEarned = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the view lookups, the spin and the particle effect all search
        // this root later.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_roulette, container, false);
        initRoulette(rootView);
        return rootView;
    }

    /**
     * Pivot at the view's centre so the wheel turns in place; linear timing lets the chained steps
     * control the overall slowdown.
     */
    RotateAnimation createRotateAnimation(float from, float to, int duration) {
        RotateAnimation anim = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        // Fill-after keeps the last frame, so the wheel stays at the step's end angle until the
        // next step starts from that same angle.
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Starts the spin; the wheel's total turn is built from target so that it comes to rest near
     * that angle.
     */
    void startSpin(float target) {
        wheelView = (ImageView) rootView.findViewById(R.id.iv_inside);
        // Clears any rotation property so the animation angles, which start at 0, are measured
        // from a known position.
        wheelView.setRotation(0);

        ApplicationClass.pauseMusic();

        rouletteSound.start();

        spinAnimations.clear();
        spinIndex = 0;

        // Example: with a target of 90 the first step turns from 0 to 3150 degrees in 2000 ms.
        int degree = (int) (target + 3060);

        spinAnimations.add(createSpinAnimation(degree, 2000));

        float from = degree;

        // decelerating steps after the initial fast spin
        for (int i = 0; i < 44; ++i) {
            // Step sizes shrink as i grows: 150 degrees at i=0, 147.5 at i=1, about 119 at i=10
            // and close to zero by i=43, adding about 3,420 degrees. With the first step, that
            // puts the wheel about 6,480 degrees, roughly 18 whole turns, past target, so it stops
            // near the target angle.
            double delta = 150.0 - Math.pow(i, 1.09) * 2.5;
            // Each step starts where the previous one ended, so the 140 ms steps join without a
            // jump.
            spinAnimations.add(createRotateAnimation(from, (float) (from + delta), 140));
            from += delta;
        }

        // Every step gets the same listener body; the shared spinIndex, not the loop variable,
        // picks which step comes next.
        for (int i = 0; i < spinAnimations.size(); ++i) {
            RotateAnimation step = spinAnimations.get(i);
            step.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // After the last step has ended, the spin is complete; spinIndex still counts
                    // up but is not read again until the next spin resets it.
                    if (spinIndex + 1 < spinAnimations.size()) {
                        wheelView.startAnimation(spinAnimations.get(spinIndex + 1));
                    } else {
                        onSpinFinished();
                    }
                    spinIndex++;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Only the first step is started here; each later step is started by the end of the one
        // before it.
        wheelView.startAnimation(spinAnimations.get(0));
    }

    /**
     * Always starts from 0, which matches the rotation reset at the start of startSpin.
     */
    RotateAnimation createSpinAnimation(int degree, int duration) {
        return createRotateAnimation(0, degree, duration);
    }

    void resetSpin() {
    }

    /**
     * Runs once, when the last spin step ends: restores tabs and music, swaps the lights back to
     * the idle loop, and shows the coin burst.
     */
    private void onSpinFinished() {
        activity.updateCoinText();
        activity.enableTabs();
        ApplicationClass.playMusic();

        lightView3.setVisibility(View.INVISIBLE);
        lightView4.setVisibility(View.INVISIBLE);

        lightView1.setVisibility(View.VISIBLE);
        lightView2.setVisibility(View.VISIBLE);

        lightView4.clearAnimation();
        lightView2.startAnimation(rouletteLightAnimation);

        // Uses the price captured when the gesture was made, not the price from a reply that may
        // have arrived during the spin.
        int bonusCoin = pendingPrice * 100 / 100;
        if (bonusCoin == 0) bonusCoin = 5;

        // Pool size is ten times bonusCoin and one shot emits bonusCoin coins from the placeholder
        // view; a spin with price 0 gives 5 coins and a pool of 50.
        new ParticleSystem(getActivity(), bonusCoin * 10, R.drawable.dowr_coin, 2000L)
                .setSpeedRange(0.1f, 0.5f)
                .setScaleRange(0.2f, 0.4f)
                .oneShot(rootView.findViewById(R.id.placeholder), bonusCoin);
        // Cleared before the lever state is set, so the success handler in requestSpin can also
        // see that the wheel has stopped.
        spinning = false;

        // The lever is re-enabled here if the reward request succeeded before the spin ended.
        // Otherwise it stays disabled until that request succeeds.
        if (dataLoaded) {
            dasteButton.setEnabled(true);
            if (price == 0) {
                messageView.setText("یک دور رایگان بچرخون");
            } else {
                messageView.setText("یک ویدیو ببین و رایگان بچرخون");
            }
        } else {
            messageView.setText("خطا در دریافت اطلاعات");
            dasteButton.setEnabled(false);
        }
    }

    /**
     * Must run before loadAnimations and the listeners in initRoulette, which use the players, the
     * activity and these views.
     */
    private void findViews() {
        rouletteSound = MediaPlayer.create(getActivity(), R.raw.roulette);
        dasteSound = MediaPlayer.create(getActivity(), R.raw.daste);

        activity = (MainActivity) getActivity();
        helpView = (ImageView) rootView.findViewById(R.id.ivHelp);
        lightView2 = (ImageView) rootView.findViewById(R.id.iv_roulette_light_02);
        dasteButton = (ImageView) rootView.findViewById(R.id.iv_daste_roulette);
        insideView = (ImageView) rootView.findViewById(R.id.iv_inside);
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
    }

    /**
     * Only starts the lever animation; its end listener moves on to the ad or the spin.
     */
    private void onSpinGesture() {
        dasteButton.startAnimation(dasteRoundAnimation);
        resetSpin();
        // Keeps the price that applied at the moment of the pull for the particle count at the end
        // of the spin.
        pendingPrice = price;
        activity.disableTabs();
    }

    int pendingPrice = 0;

    /**
     * False from the moment a spin is requested until its server reply succeeds; with spinning it
     * decides who enables the lever again.
     */
    boolean dataLoaded = false;

    /**
     * Builds the screen, wires the lever and loads the wheel data; the lever stays disabled until
     * that data arrives.
     */
    private void initRoulette(View view) {
        findViews();

        // Moves the help hint to y=60 every 1600 ms, restarting from its first position each time,
        // until the first touch on the lever cancels it.
        helpAnimator = ObjectAnimator.ofFloat(helpView, "y", 60);
        helpAnimator.setDuration(1600);
        helpAnimator.setRepeatCount(ValueAnimator.INFINITE);
        helpAnimator.setRepeatMode(ValueAnimator.RESTART);
        helpAnimator.start();

        loadAnimations();
        lightView2.startAnimation(rouletteLightAnimation);
        // Disabled until the first server reply, so no spin can start with an unset angle and
        // price.
        dasteButton.setEnabled(false);
        helpView.setVisibility(View.GONE);

        // The sound starts with the lever motion, and the ad or spin starts only after the motion
        // ends.
        dasteRoundAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                dasteSound.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showRewardedAd();
            }
        });

        dasteButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    // Returning true on ACTION_DOWN is what makes the view receive the later move
                    // events of the same touch.
                    case MotionEvent.ACTION_DOWN: {

                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        helpAnimator.cancel();
                        helpView.setVisibility(View.INVISIBLE);
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                        return true;

                    case MotionEvent.ACTION_MOVE: {

                        float y = event.getY();
                        float x = event.getX();

                        // A drag more than 25 px below the touch-down point counts as a pull;
                        // horizontal movement is not checked.
                        if (y - touchStartY > 25) {

                            if (!spinning) {
                                spinning = true;
                                onSpinGesture();
                            }
                        }
                        break;

                    }
                }

                return false;
            }
        });

        // Loads the first spin's data; on success it enables the lever, shows the hint and chooses
        // the prompt by price.
        VolleyManager.sendRequest(getActivity(), ApiEndpoints.getRouletteUrl, new VolleyManager.Callback() {
            @Override
            public void onSuccess(JSONObject json) {

                try {

                    dasteButton.setEnabled(true);

                    helpView.setVisibility(View.VISIBLE);

                    parseInfo(json);

                    final String imageUrl = json.getString("image");
                    if (price == 0) {
                        messageView.setText("یک دور رایگان بچرخون");
                    } else {
                        messageView.setText("یک ویدیو ببین و رایگان بچرخون");
                    }

                    // For this text or this one URL no image is loaded and the wheel keeps its
                    // layout image; any dialog still open is dismissed.
                    if (imageUrl.equals("null") || imageUrl.equals("http://coins.example/icons/roulette_coins.png")) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        return;
                    }
                    // The dialog stays up until the image loader reports success, failure or
                    // cancellation.
                    loadingDialog = new ProgressDialog(getActivity());
                    loadingDialog.setMessage("لطفا تا بارگذاری صفحه صبر کنید");
                    loadingDialog.show();

                    ImageLoader.getInstance().displayImage(imageUrl, insideView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            loadingDialog.dismiss();
                        }
                    }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(String message) {
                messageView.setText("خطا در دریافت اطلاعات");
            }
        }).start();
    }

    /**
     * Fields are read in order, so a missing key stops at that field and leaves it and every later
     * one with its previous value.
     */
    private void parseInfo(JSONObject json) {
        try {
            targetDegree = json.getInt("degree");
            price = json.getInt("price");
            reward = json.getInt("reward");
            userCoin = json.getString("user_coin");
            content = json.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the wheel at once with the stored angle; the reward request runs at the same time and
     * its reply may arrive before or after the wheel stops.
     */
    private void requestSpin() {
        startSpin(targetDegree);
        // Cleared after the spin has started and before the request is sent, so a spin that ends
        // before the reply shows the error prompt and keeps the lever disabled.
        dataLoaded = false;
        VolleyManager.sendRequest(getActivity(), ApiEndpoints.setRewardRouletteUrl, new VolleyManager.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                UserProfile userProfile = DatabaseHelper.getInstance().getUser();
                // The stored coin count is a string, so it is parsed, increased by reward and
                // saved back as text.
                userProfile.coin = (Integer.parseInt(userProfile.coin) + reward) + "";
                DatabaseHelper.getInstance().saveUser(userProfile);
                // The reply carries the next spin's angle, price and reward, which replace the
                // current values.
                parseInfo(json);

                dataLoaded = true;
                // An answer that comes after the wheel stopped frees the lever that the end of the
                // spin left disabled.
                if (!spinning) {
                    dasteButton.setEnabled(true);
                    messageView.setText(price == 0 ? "یک دور رایگان بچرخون" : "یک ویدیو ببین و رایگان بچرخون");
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }).start();

        // Swaps the idle lights for the timed sequence: lightView4 plays the light chain from its
        // first step while lightView2's loop is stopped.
        lightIndex = 0;
        lightView1.setVisibility(View.INVISIBLE);
        lightView2.setVisibility(View.INVISIBLE);

        lightView3.setVisibility(View.VISIBLE);
        lightView4.setVisibility(View.VISIBLE);
        lightView2.clearAnimation();
        lightView4.startAnimation(firstLightAnimation);
    }

    /**
     * A price of 0 spins at once; otherwise the spin waits for a fully watched rewarded ad.
     */
    private void showRewardedAd() {
        if (price == 0) {
            requestSpin();
        } else {
            Toast.makeText(getActivity(), "لطفا تا بارگذاری ویدیو صبر کنید", Toast.LENGTH_LONG).show();

            Toast.makeText(getActivity(), "لطفا تا بارگذاری ویدیو صبر کنید", Toast.LENGTH_LONG).show();

            // Set before the request so the result of the ad that is about to be shown reaches
            // this listener.
            Tapsell.setRewardListener(new TapsellRewardListener() {
                @Override
                public void onAdShowFinished(TapsellAd tapsellAd, boolean completed) {
                    // Only a completed rewarded ad sets the flag. The spin itself starts later, in
                    // onResume().
                    if (tapsellAd == null) return;
                    if (tapsellAd.isRewardedAd()) {
                        if (completed) {
                            rewardEarned = true;
                        } else {
                            spinning = false;
                            activity.enableTabs();
                        }
                    }
                }
            });

            // Each failure path clears spinning and enables tabs again, so the user can pull the
            // lever again.
            Tapsell.requestAd(getActivity(), null, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
                @Override
                public void onAdAvailable(TapsellAd tapsellAd) {

                    TapsellShowOptions options = new TapsellShowOptions();
                    // With back disabled, the video can only be left through the ad's own
                    // controls.
                    options.setBackDisabled(true);

                    tapsellAd.show(getActivity(), options, new TapsellAdShowListener() {
                        @Override
                        public void onOpened(TapsellAd tapsellAd) {
                        }

                        @Override
                        public void onClosed(TapsellAd tapsellAd) {

                        }
                    });
                }

                @Override
                public void onNoAdAvailable() {
                    Toast.makeText(getActivity(), "تبلیغی موجود نیست", Toast.LENGTH_SHORT).show();
                    spinning = false;
                    activity.enableTabs();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    spinning = false;
                    activity.enableTabs();
                }

                @Override
                public void onNoNetwork() {
                    Toast.makeText(getActivity(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
                    spinning = false;
                    activity.enableTabs();
                }

                @Override
                public void onExpiring(TapsellAd tapsellAd) {
                    Toast.makeText(getActivity(), "مشکلی پیش آمد", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // create() gives null for a sound the player cannot open.
        if (rouletteSound != null)
            rouletteSound.release();
        if (dasteSound != null)
            dasteSound.release();
    }

    /**
     * Picks up a reward earned while the ad covered the screen; clearing the flag first keeps one
     * reward from starting two spins.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rewardEarned) {
            rewardEarned = false;
            requestSpin();
        }
    }

    /**
     * Loads all animations and chains them; the light views are looked up here, so requestSpin and
     * onSpinFinished depend on this having run.
     */
    public void loadAnimations() {

        dasteRoundAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.daste_round);
        rouletteLightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.roulette_light);
        rouletteLight2Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.roulette_light2);

        // Builds 70 steps, even ones from one resource and odd ones from another. Example: i=0
        // lasts 50 ms; i=1 raises lightDuration to 75 and lasts 37; i=2 lasts 75; i=3 lasts 50.
        for (int i = 0; i < 70; i++) {

            if (i % 2 == 1) {
                lightDuration = lightDuration + 25;
            }

            if (i % 2 == 0) {
                lightAnimations.add(AnimationUtils.loadAnimation(getActivity(), R.anim.roulette_light4));
                lightAnimations.get(i).setDuration(lightDuration);
            } else {
                lightAnimations.add(AnimationUtils.loadAnimation(getActivity(), R.anim.roulette_light3));

                // Half the duration is used until that half passes 200, from a lightDuration of
                // 425 on; then the step lasts lightDuration minus 200, so i=29 lasts 225 ms.
                if (lightDuration - (lightDuration / 2) > 200)
                    lightAnimations.get(i).setDuration(lightDuration - 200);
                else
                    lightAnimations.get(i).setDuration(lightDuration / 2);


                Log.d("rrrr", (lightDuration / 2) + "");
            }
        }

        // Every step shares this listener, which uses lightIndex to start the next step.
        for (int i = 0; i < lightAnimations.size(); i++) {

            lightAnimations.get(i).setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The chain stops after the 70th step, leaving the last frame until
                    // onSpinFinished clears lightView4.
                    if (lightIndex + 1 < lightAnimations.size()) {
                        lightView4.startAnimation(lightAnimations.get(lightIndex + 1));
                        ++lightIndex;
                    }
                }
            });
        }

        // Kept so requestSpin can restart the chain from its first step each time.
        firstLightAnimation = lightAnimations.get(0);

        lightView1 = (ImageView) rootView.findViewById(R.id.iv_roulette_light_01);
        lightView2 = (ImageView) rootView.findViewById(R.id.iv_roulette_light_02);
        lightView3 = (ImageView) rootView.findViewById(R.id.iv_roulette_light_03);
        lightView4 = (ImageView) rootView.findViewById(R.id.iv_roulette_light_04);

        lightView2.startAnimation(rouletteLightAnimation);

        // These two listeners start each other's animation, so the idle light on lightView2 loops
        // until something clears it.
        rouletteLightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightView2.clearAnimation();
                lightView2.startAnimation(rouletteLight2Animation);
            }
        });

        // Second half of the idle loop; when it ends it hands lightView2 back to the first light
        // animation.
        rouletteLight2Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightView2.clearAnimation();
                lightView2.startAnimation(rouletteLightAnimation);
            }
        });
    }
}
