/*
 * Shows a fullscreen help screen: four swipeable fragment pages with a spring page indicator, and
 * a streamed help video with play and pause buttons. The video and the app-wide background music
 * are kept from playing together: starting the video pauses the music, and pausing, finishing or
 * failing the video resumes it. The back key never leaves the screen. Leaving goes through the
 * confirm button's dialog, whose result reaches onActivityResult and finishes the activity unless
 * it is RESULT_OK.
 */
package ir.ixvavan.www.dowr;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import github.chenupt.springindicator.SpringIndicator;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.Fragments.HelpFragment;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.network.ServerSetting;

public class HelpActivity extends DowrActivity {
    ViewPager viewPager;
    VideoView videoView;
    ImageView playButton;
    ImageView pauseButton;
    SpringIndicator springIndicator;
    /**
     * Request code for the exit dialog; onActivityResult acts only on results carrying this value,
     * so the error dialog's code 3000 is ignored there.
     */
    int exitRequestCode = 1000;

    /**
     * Supplies a fixed count of four pages, each a HelpFragment built from an image resource, a
     * title and a body text.
     */
    private class HelpPagerAdapter extends FragmentPagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return HelpFragment.newInstance(R.drawable.dowr_logo, "دور", "دُور یک سرگرمی جمعی ، مهیج و خنده دار  \n" +
                        "بازی دُور رو می تونی در جمع های 4 نفره یا 6 نفره بازی کنی." +
                        " در این بازی هر تیمی که خلاقیت و سرعت بیشتری در رساندن کلمه داشته باشه و از طرفی حافظه بهتری در به یادآوری کلمات، برنده بازی میشه. \n" +
                        " دقت داشته باشید که این بازی پانتومیم نیست ! و برای رساندن کلمه باید صحبت کنید. ");
            if (position == 1)
                return HelpFragment.newInstance(R.drawable.help_howtogame, "نحوه بازی", "" +
                        "(1)\tدو به دو با هم یار میشید و به شکل دایره روبروی هم میشینید.\n" +
                        "(2)\tبعد از شروع بازی یک کلمه یا عبارت روی صفحه گوشی به شما نشان داده میشه که باید اون رو در سریعترین زمان ممکن به هم تیمیت برسونی.\n" +
                        "(3)\tوقتی هم تیمیت کلمه رو حدس زد، روی کلمه تپ می کنی و گوشی رو میدی به نفر سمت راستت.\n" +
                        "(4)\tبازی پیش فرض در 3 دور انجام می شود که هر دور 1 دقیقه طول می کشد.\n" +
                        "(5)\tدکمه کمکی بعد از 13 ثانیه فعال می شود، اگر تیمی قادر به حدس زدن کلمه مورد نظر نبود می تواند برای مشاهده کلمه ای دیگر از آن استفاده کند.\n" +
                        "(6)\tتیمی که  برای رساندن کلمات در مجموع زمان کمتری مصرف کند برنده است.");

            if (position == 2)
                return HelpFragment.newInstance(R.drawable.help_hammer_icon, "قوانین بازی", "" +
                        "اگه کسی قوانین زیر را رعایت نکرد، تیم مقابل می تونه یک دور به انتخاب خودش، بدون اینکه هم تیمیش حدس بزنه،بازی رو رد کنه.\n" +
                        "(1)\tقانون اصلی اینه که هرچیزی می تونی بگی بجز اجزای اصلی کلمه، ترجمه خارجی و کلمه های هم قافیه.\n" +
                        "(2)\tنشان دادن یک کلمه با اشاره دست ممنوع است.\n\n" +
                        "* از آیکن چکش میتونی برای تعیین مجازات تیم بازنده استفاده کنی.");

            // Reached for every position other than 0–2, which with getCount of 4 means position
            // 3. Its body text ends with the stored defaults' helpNote, or with an empty string
            // when getDefaults returns null.
            return HelpFragment.newInstance(R.drawable.help_clapper, "ارسال ویدیو", "" +
                    "اتفاقات جالبی که هنگام بازی میفته رو میتونی ضبط کنی و اونایی که جذابتر هستن رو به ما ارسال کنی.\n" +
                    "(1)\tبرای ارسال ویدیو به گالری فیلم ها در بازی برو ویدیو مورد نظرتو انتخاب کن و روی ارسال به ما کلیک کن.\n" +
                    "(2)\tویدیو های شما در پیج اینستاگرام به اشتراک  گذاشته میشود.\n" +
                    "(3)\tهدیه  هر ویدیو ارسالی قابل پخش 500 سکه می باشد.\n" +
                    (DatabaseHelper.getInstance().getDefaults() != null ? DatabaseHelper.getInstance().getDefaults().helpNote : ""));
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Page titles are 1-based, so position 0 is labelled "1"; the spring indicator reads
            // these titles from the adapter.
            return (position + 1) + "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView so the layout is laid out fullscreen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_help);

        // setupViews runs after setContentView because its findViewById lookups need the inflated
        // layout.
        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.ivOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog.show(HelpActivity.this, exitRequestCode, "اخطار", "هیجان این بازی زمانیه که آموزشش رو دقیق خونده باشی. \n میخوای دوباره بخونی؟");
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
        springIndicator = (SpringIndicator) findViewById(R.id.indicator);
        // The indicator must be bound after the adapter is set, because it reads the page count
        // and titles from the pager.
        springIndicator.setViewPager(viewPager);
        videoView = (VideoView) findViewById(R.id.videoView);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        pauseButton = (ImageView) findViewById(R.id.ivPause);

        // VideoView begins preparing the stream here, but playback waits for the play button;
        // sizing happens later, once onPrepared fires.
        videoView.setVideoPath(ServerSetting.url("http://203.0.113.6:8080/play-video-help"));

        // Play swaps the visible button to pause, starts the stream and pauses the background
        // music so the two do not overlap.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HelpActivity.this, "لطفا تا شروع ویدیو کمی صبر کنید.(دقت داشته باشید که پخش ویدیو نیاز به اینترنت دارد)", Toast.LENGTH_SHORT).show();
                Toast.makeText(HelpActivity.this, "لطفا تا شروع ویدیو کمی صبر کنید.(دقت داشته باشید که پخش ویدیو نیاز به اینترنت دارد)", Toast.LENGTH_SHORT).show();
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                videoView.start();
                ApplicationClass.pauseMusic();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
                ApplicationClass.stopMusic();
                ApplicationClass.playMusic();

            }
        });


        // On normal completion the buttons return to the play state and music resumes; the video
        // is not rewound here.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                ApplicationClass.playMusic();

            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the completion listener is not called. The buttons and music are restored the same
        // way as on pause.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                InfoDialog.show(HelpActivity.this, 3000, "خطا", "متاسفانه در پخش ویدیو مشکلی پیش آمد . لطفا ارتباط اینترنت خود را بررسی نمایید.");
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
                ApplicationClass.playMusic();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {


                // Fit the video to the screen width, keeping its aspect ratio
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The frame is the screen width less 16dp, and its height keeps the video's ratio
                // using integer math. For example, a 1080px screen at density 3 gives 1080 − 48 =
                // 1032 px wide; a 1280×720 video then gets 1032 × 720 / 1280 = 580 px high, with
                // the fraction truncated.
                int width = displayMetrics.widthPixels - dpToPx(16);
                // A video width of 0 (for example, a stream with no video track) would divide by
                // zero, so in that case the layout size is left unchanged.
                if (mediaPlayer.getVideoWidth() != 0) {
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, width * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth());
                    videoView.setLayoutParams(params);
                }
            }
        });

    }

    public int dpToPx(int dp) {
        // applyDimension multiplies by the display density and the cast truncates, so 16dp at
        // density 2.625 gives 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for the exit dialog closes the screen; RESULT_OK keeps
        // the user on the help pages.
        if (requestCode == exitRequestCode && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows a hint instead of closing the activity.
        Toast.makeText(this, "برای رفتن به خانه روی تیک  کلیک کنید", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music follows the activity lifecycle: it pauses when the screen leaves the foreground
        // and resumes in onResume, regardless of the video's state.
        ApplicationClass.pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationClass.playMusic();
    }
}
