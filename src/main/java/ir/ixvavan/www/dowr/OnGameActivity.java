/*
 * Runs one match of a four-seat team word game. The start button begins a turn, random words come
 * from the database, and the turn ends when its countdown runs out; a round label or the victory
 * dialog follows. Each correct guess turns the table by 90 degrees, and that angle decides both
 * the player named and the team on turn. In game mode 1 the team on turn at time-out gets a point;
 * in mode 2 a background task adds elapsed time to the team on turn and ends the match when a
 * score bar empties. Every countdown here cancels itself on its next tick once the shared
 * gameStoped flag is set. An optional video recording, armed through a chain of info dialogs and
 * permission requests, runs on a background task during play.
 */
package ir.ixvavan.www.dowr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.adapters.PreviousWordAdapter;
import ir.ixvavan.www.dowr.camera.CameraHelper;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.LabeledValue;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class OnGameActivity extends DowrActivity {

    /**
     * Loaded in initViews and played on ivRecordVideoPoint while a recording runs;
     * finishVideoRecording cancels it.
     */
    Animation videoAnim;
    private TextView textAmade, textName, textWord, textPointTeam01, textPointTeam02;
    private ImageView imageViewTable, imageViewTamam, imagePause, startButton;
    /**
     * stopSound, vicotySound and correctSound are first made in initViews and then recreated
     * through createPlayer before each use. timerSound is only created when a turn starts or
     * resumes. onDestroy releases whichever players still exist.
     */
    private MediaPlayer timerSound, stopSound, vicotySound, correctSound;
    /**
     * Turn length in ms, set in onShoro from the timer setting: 56111 for setting 1, 109835 for
     * setting 2. Any other setting leaves the previous value.
     */
    long timerDuration = 0;
    /**
     * Assigned from AppPreferences.getInstance() in initViews, as session is further down. The
     * code reads settings through both fields.
     */
    private AppPreferences game;
    /**
     * Word countdown created by the pause dialog's play button to run out the remaining
     * wordTimeLeft. resetProgressBar and onDestroy cancel it.
     */
    private CountDownTimer resumedWordTimer;
    private TextView textName02, textName03, textName04;
    private Animation buttonAnim;
    private Animation shakeAnim;
    private Animation tamamAnim;
    private Animation shineAnim;
    private Animation unfadeAnim;
    /**
     * Table rotation in degrees. rotateTeamTurn adds 90 modulo 360, so the value is always 0, 90,
     * 180 or 270 and exact float comparisons hold. At 0 and 180 team 1 (Down and Top seats) is on
     * turn; at 90 and 270 team 2 (Right and Left seats) is on turn.
     */
    private float angle;
    private AppPreferences session;
    private RelativeLayout nextWordLayout;
    /**
     * recordRequestCode comes back from the recording rules dialog and arms recording in
     * onActivityResult.
     */
    int requestCodeBase = 3000;
    int recordRequestCode = 3003;
    /**
     * Countdown of the first part of a turn, made in startGameTimer. Once set it stays non-null,
     * so onPause uses it to tell whether any turn has begun.
     */
    private CountDownTimer turnTimer;
    /**
     * initViews fills this with a placeholder that is never shown; each showPauseDialog replaces
     * it with the dialog actually on screen.
     */
    private Dialog pauseDialog;
    private RoundCornerProgressBar wordPB;
    Typeface typeface;
    /**
     * Both bars begin at gamepoint. In mode 2 each bar is drawn as gamepoint minus that team's
     * score times 1000.
     */
    private IconRoundCornerProgressBar pointPB1;
    private IconRoundCornerProgressBar pointPB2;
    /**
     * Upper limit for both score bars, worked out in initViews from the round and timer settings
     * and the player count.
     */
    private int gamepoint;
    /**
     * When true, each countdown cancels on its next tick and both score tasks only sleep. onShoro,
     * startGameTimer and the resume button set it back to false.
     */
    private boolean gameStoped = false;
    private PreviousWordAdapter pwadapter;
    private List<String> previousWords;
    /**
     * Created only in mode 2. An AsyncTask can execute only once, so scoreTaskStarted keeps
     * onShoro from launching it again on later turns, and gameStoped idles it between turns.
     */
    private ScoreRefreshTask scoreTask;
    private boolean scoreTaskStarted = false;
    /**
     * True from onShoro until the turn ends. Guesses count only while it is set, and pause, resume
     * and retry check it before they touch timerSound.
     */
    private boolean gameStarted = false;
    /**
     * Number of the current round, starting at 1. Each finished turn that does not end the match
     * adds one.
     */
    private int round = 1;
    /**
     * Words not yet shown. nextWord removes every word it shows and reloads the list from the
     * database when it is empty.
     */
    private List<LabeledValue> wordList;
    /**
     * Set by the first back press and cleared 2 s later. A second press in that window leaves the
     * screen.
     */
    private boolean backPressedOnce = false;
    /**
     * Runs 0, 1, 2, 3 in step with angle. Even values (angles 0 and 180) give the red name
     * background, odd values the blue one.
     */
    int teamTurn = 0;
    /**
     * Guard against double taps. A correct guess clears it, and it comes back 1200 ms later.
     */
    private boolean touch = true;
    /**
     * Penalty text typed in the judge dialog. It is kept across openings, sent to the server, and
     * shown in the victory dialog, which hides the losers' section while it is empty.
     */
    String judgeText = "";
    EditText etJudge;
    ConstraintLayout clWord;
    /**
     * Epoch seconds when the current word appeared. nextWord sets it, and the guess and skip
     * handlers subtract it to get the seconds stored with each word.
     */
    long wordStartTime = 0;
    int RC_INFO = 3001;
    int RC_SETTINGS = 3002;

    /**
     * Replaces wordList with the database's playable words. initViews calls it, and nextWord calls
     * it again whenever every word has been used.
     */
    private void loadWordList() {
        wordList = DatabaseHelper.getInstance().getPlayableWords();
    }

    /**
     * Finds the views, loads animations, sounds and the word list, sizes the score bars and wires
     * the click handlers. It must run before anything reads game or session, because both are
     * first assigned here.
     */
    public void initViews() {
        findViewById(R.id.clWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWordClick(view);
            }
        });
        videoAnim = AnimationUtils.loadAnimation(OnGameActivity.this, R.anim.video_anim);


        ivRecordVideoPoint = (ImageView) findViewById(R.id.ivRecordVideoPoint);
        clWord = (ConstraintLayout) findViewById(R.id.clWord);
        ivJudge = (ImageView) findViewById(R.id.ivJudge);
        ivJudge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJudgeDialog();
            }
        });
        // Loaded from the app's assets; assets must contain this font file or createFromAsset
        // fails.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Bahij_Myriad_Arabic-Bold.ttf");

        // Removes the database file at this fixed path each time the screen is built. If it still
        // exists, the canonical path is deleted. If even that leaves it, Context.deleteDatabase
        // removes it by name together with its companion files.
        File file = new File("/data/data/ir.ixvavan.www.dowr/databases/db_words");

        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (file.exists()) {
                getApplicationContext().deleteDatabase(file.getName());
            }
        }

        // wordPB must be found before resetProgressBar, which sets its colour, max and progress.
        wordPB = (RoundCornerProgressBar) findViewById(R.id.progressWord);

        resetProgressBar();
        game = AppPreferences.getInstance();
        // Example: timer setting 1, round setting 3, 4 players gives 3 * 56111 = 168333, divided
        // by 4 / 2 = 2, which is 84166 in integer math. With 5 players the divisor is still 2. A
        // timer setting other than 1 or 2 leaves gamepoint at 0.
        if(game.getTimer()==1){
            gamepoint= game.getRound()*56111/(game.getPlayerCount()/2);
        }else if (game.getTimer()==2){
            gamepoint= game.getRound()*109835/(game.getPlayerCount()/2);
        }



        pointPB1 = (IconRoundCornerProgressBar)findViewById(R.id.pointPB01);
        pointPB2 = (IconRoundCornerProgressBar) findViewById(R.id.pointPB02);
        // Max and progress are both gamepoint, so both bars start full. Transparent icons mean no
        // trophy shows until ScoreRefreshTask compares the bars.
        pointPB1.setMax(gamepoint);
        pointPB2.setMax(gamepoint);

        pointPB1.setProgress(gamepoint);
        pointPB2.setProgress(gamepoint);


        pointPB1.setProgress(gamepoint);
        pointPB2.setProgress(gamepoint);
        pointPB1.setIconImageResource(R.drawable.transparent1);
        pointPB2.setIconImageResource(R.drawable.transparent1);

        wordPB = (RoundCornerProgressBar) findViewById(R.id.progressWord);
        resetProgressBar();


        nextWordLayout = (RelativeLayout) findViewById(R.id.RelativeNextWord);
        // The skip-word control is shown only when the next-word setting is on. INVISIBLE keeps
        // its space in the layout.
        if (game.isNextWord()) {
            nextWordLayout.setVisibility(View.VISIBLE);
        } else {
            nextWordLayout.setVisibility(View.INVISIBLE);
        }

        pauseDialog = new Dialog(this);

        textAmade = (TextView) findViewById(R.id.textViewAmade);
        textName = (TextView) findViewById(R.id.textName);
        textWord = (TextView) findViewById(R.id.textViewWord);
        textPointTeam01 = (TextView) findViewById(R.id.textPointTeam01);
        textPointTeam02 = (TextView) findViewById(R.id.textPointTeam02);
        textName02 = (TextView) findViewById(R.id.textName02);
        textName03 = (TextView) findViewById(R.id.textName03);
        textName04 = (TextView) findViewById(R.id.textName04);

        // The round label stays hidden until a turn ends.
        textAmade.setVisibility(View.INVISIBLE);

        session = AppPreferences.getInstance();
        // These players are made before any recording starts, so createPlayer gives them full
        // volume.
        stopSound = createPlayer(R.raw.stop_sound);
        vicotySound = createPlayer(R.raw.vicoty);
        correctSound = createPlayer(R.raw.wright);

        imageViewTable = (ImageView) findViewById(R.id.imageViewTable);
        // The table only accepts guesses after onShoro makes it clickable.
        imageViewTable.setClickable(false);

        imageViewTamam = (ImageView) findViewById(R.id.imageViewTamam);
        imagePause = (ImageView) findViewById(R.id.imagePause);
        startButton = (ImageView) findViewById(R.id.btn_shoro);

        tamamAnim = AnimationUtils.loadAnimation(OnGameActivity.this, R.anim.tamam);

        buttonAnim = AnimationUtils.loadAnimation(OnGameActivity.this, R.anim.nrz_anim);
        shakeAnim = AnimationUtils.loadAnimation(OnGameActivity.this, R.anim.shake);
        shineAnim = AnimationUtils.loadAnimation(OnGameActivity.this, R.anim.shine_round);
        unfadeAnim = AnimationUtils.loadAnimation(OnGameActivity.this, R.anim.unfade_anim);

        previousWords = new ArrayList<String>();

        // The start button pulses with buttonAnim until a turn starts.
        startButton.startAnimation(buttonAnim);
        loadWordList();


        // Camera preview surface. prepareVideoRecording reads its size and SurfaceTexture, so it
        // must be laid out by the time recording starts.
        tvVideo = (TextureView)findViewById(R.id.layout_video);
        ivRecordVideo = (ImageView) findViewById(R.id.ivRecordVideo);
        // If recording is armed, a tap disarms it and shows a toast. If it is not armed and no
        // camera is open, the rules dialog starts the arming chain. While a camera is open, taps
        // do nothing.
        ivRecordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoArmed) {
                    videoArmed = false;
                    ivRecordVideo.setImageResource(R.drawable.game_clapper_open);
                    Toast.makeText(OnGameActivity.this , "ضبط ویدیو لغو شد" , Toast.LENGTH_SHORT ).show();

                } else if(mCamera==null){
                    showRecordingRulesDialog();
                }
            }
        });



    }

    /**
     * Picks the word's text size in sp from its length. For example, an 8-character word falls in
     * the 7 to 11 band and gets 23; 12 or more gives 19, 6 or fewer gives 28.
     */
    private void adjustWordSize() {
        int length = textWord.getText().toString().length();
        if (length >= 12) {
            textWord.setTextSize(19);
        }
        if (length > 6 && length < 12) {
            textWord.setTextSize(23);
        }
        if (length <= 6) {
            textWord.setTextSize(28);
        }
    }

    /**
     * Fills the labels of the three seats other than Down; onCreate sets the Down name separately
     * on textName.
     */
    private void updateTeamNames() {
        textName02.setText(game.getPersonTop().toString());
        textName03.setText(game.getPersonRight().toString());
        textName04.setText(game.getPersonLeft().toString());

    }

    /**
     * Clears the reward flag when it is set. Back, home and onDestroy call this so a reward match
     * does not carry over.
     */
    private void resetRewardMode(){
        Log.i("tapsell", "destryoy on gmae");
        if(game.isReward()==true){
            game.setReward(false);
        }
    }

    /**
     * Non-null while a recording is set up or running. finishVideoRecording and the record button
     * both key on it.
     */
    private Camera mCamera;
    private TextureView tvVideo;
    private MediaRecorder mRecorder;
    private File outputFile;

    /**
     * Releases the camera and clears the field so later checks treat recording as off.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Opens the back camera, picks sizes and configures mRecorder to write an MP4 file. Runs on
     * the RecordingTask background thread. Returns false when the preview texture, the output file,
     * prepare() or any other step of the set-up fails.
     */
    private boolean prepareVideoRecording() {
        // The flag is set before any step can fail, so it is raised even when set-up returns
        // false.
        MainActivity.videosChanged = true;
        mCamera = CameraHelper.openBackCamera();
        try {

            // Any exception thrown from here to the end of the block is caught below and turns
            // into a toast and a false result.
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();

            List<Camera.Size> mSupportedVideoSizes = parameters.getSupportedVideoSizes();
            // The chosen size is used below as the recording frame size and, when no square
            // preview size exists, as the preview size.
            Camera.Size optimalSize = CameraHelper.chooseSize(mSupportedVideoSizes, mSupportedPreviewSizes, tvVideo.getWidth(), tvVideo.getHeight());
            // Preview is turned 90 degrees for a portrait screen, matching setOrientationHint(90)
            // on the recorder.
            mCamera.setDisplayOrientation(90);


            // The 480p profile is only a base: its frame size is replaced by the chosen size, and
            // the format, codecs, bit rate and frame rate are replaced below.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            profile.videoFrameWidth = optimalSize.width;
            profile.videoFrameHeight = optimalSize.height;
            // Prefer a square preview size; otherwise use the recording size.
            boolean noSquarePreview = true;

            // The first supported preview size with equal width and height wins, and the loop
            // stops there.
            for (int i=0; i < mSupportedPreviewSizes.size(); i++) {
                if (mSupportedPreviewSizes.get(i).width ==
                        mSupportedPreviewSizes.get(i).height) {
                    parameters.setPreviewSize (
                            mSupportedPreviewSizes.get (i).width,
                            mSupportedPreviewSizes.get (i).height );
                    noSquarePreview = false;
                    break;
                }
            }
            if (noSquarePreview)
                parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
            // Parameters must be applied before the camera is unlocked and handed to the recorder.
            mCamera.setParameters(parameters);

            try {
                mCamera.setPreviewTexture (tvVideo.getSurfaceTexture ());
            } catch (IOException ioe) {
                Log.e("Recorder", "Surface texture is unavailable or" + " unsuitable" + ioe.getMessage());
                return false;
            }
            // MediaRecorder needs this order: camera, sources, profile, output file, then prepare.
            // Setting sources after setProfile would throw an IllegalStateException.
            mRecorder = new MediaRecorder();
            mRecorder.setOrientationHint(90);
            // Android requires the camera to be unlocked before MediaRecorder.setCamera so the
            // recorder can use it.
            mCamera.unlock();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource (MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setVideoSource (MediaRecorder.VideoSource.CAMERA);
            // Overrides on the profile: MPEG-4 container, H.264 video, AAC audio, 690000 bit/s and
            // 15 frames per second.
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            profile.videoBitRate = 690000;
            profile.videoFrameRate = 15;
            profile.quality = CamcorderProfile.QUALITY_480P;
            mRecorder.setProfile(profile);

            // If no output file can be made the method returns false; RecordingTask then releases
            // the recorder and the camera.
            outputFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO);
            if (outputFile == null) {
                return false;
            }
            mRecorder.setOutputFile(outputFile.getPath());

            try {
                // On either failure releaseMediaRecorder frees both the recorder and the camera
                // before the false result.
                mRecorder.prepare();
            } catch (IllegalStateException e) {
                Log.d("Recorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                return false;
            } catch (IOException e) {
                Log.d("Recorder", "IOException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                return false;
            }
        }catch (final Exception ex){
            // This runs on RecordingTask's thread, so the message is shown from the UI thread, and
            // the recording counts as failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OnGameActivity.this , ex.getMessage() , Toast.LENGTH_SHORT ).show();
                }
            });
            return false;
        }
        return true;

    }

    /**
     * Resets and then releases the recorder. The camera is released here only when a recorder
     * existed; a camera opened without a recorder is left to releaseCamera.
     */
    private void releaseMediaRecorder() {
        if (mRecorder != null) {
            // clear recorder configuration
            mRecorder.reset();
            // release the recorder object
            mRecorder.release();
            mRecorder = null;
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }


    /**
     * Opens the penalty dialog, pre-filled with the last saved judgeText.
     */
    private void showJudgeDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_judge, null);
        dialog.setContentView(v);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
        ImageView save, cancel;
        save = (ImageView) v.findViewById(R.id.AddListOkBtn);
        cancel = (ImageView) v.findViewById(R.id.AddListCancelBtn);
        etJudge = (EditText) v.findViewById(R.id.etJudge);
        etJudge.setText(judgeText);

        // Saving stores the text locally, sends it with game_type "4" and closes the dialog at
        // once. Both callbacks are empty, so the request's outcome never reaches the screen.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                judgeText = etJudge.getText().toString();
                final VolleyManager volleyManager = VolleyManager.sendRequest(OnGameActivity.this
                        , ApiEndpoints.setJudgeUrl
                        , new VolleyManager.Callback() {
                            @Override
                            public void onError(String errorMessage) {
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                            }
                        }
                        , new Pair<String, String>("description", judgeText)
                        , new Pair<String, String>("game_type", "4")
                );
                volleyManager.start();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Names the player whose seat faces the current angle. 0 is Down, 90 Right, 180 Top and 270
     * Left. No other values occur.
     */
    private void updateCurrentPlayerName() {
        if (angle == 0) {
            textName.setText(session.getPersonDown());
        }
        if (angle == 270) {
            textName.setText(session.getPersonLeft());
        }
        if (angle == 180) {
            textName.setText(session.getPersonTop());
        }
        if (angle == 90) {
            textName.setText(session.getPersonRight());
        }
    }

    /**
     * Whole epoch seconds, so word durations are truncated: a word shown for 6.9 s is stored as 6.
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The volume is fixed once, when the player is created: low if a recording is active, full
     * otherwise. Players created before recording starts keep full volume.
     */
    private MediaPlayer createPlayer(int soundRes) {

        MediaPlayer media;

        media = MediaPlayer.create(OnGameActivity.this, soundRes);

        if (recordingActive)
            setLowVolume(media);
        else
            setFullVolume(media);
        return media;
    }

    /**
     * Logarithmic fade: 1 - ln 47 / ln 50 is about 1 - 3.850 / 3.912, roughly 0.016 on both
     * channels.
     */
    void setLowVolume(MediaPlayer song) {
        final int maxVolume = 50;
        final int currVolume = 47;
        final double log1 = (Math.log(currVolume));
        final double log2 = (Math.log(maxVolume));

        float volume = 1 - (float) (log1 / log2);
        song.setVolume(volume, volume);
    }

    /**
     * ln 1 is 0, so the formula gives 1 - 0 = 1.0, which is full volume.
     */
    void setFullVolume(MediaPlayer song) {
        final int maxVolume = 50;
        final int currVolume = 1;
        final double log1 = (Math.log(currVolume));
        final double log2 = (Math.log(maxVolume));

        float volume = 1 - (float) (log1 / log2);
        song.setVolume(volume, volume);
    }

    /**
     * Milliseconds left in the turn, written on every tick of either turn countdown. The resume
     * button starts the new countdown from it.
     */
    private long turnTimeLeft = 0;

    /**
     * Starts the turn countdown with a 1 s tick. Setting gameStoped makes the timer cancel itself
     * on its next tick, so a pause can take up to a second to take hold; turnTimeLeft is still updated on
     * that tick.
     */
    public void startGameTimer(long millisecond) {


        // Cleared first, so a flag left over from a pause does not cancel the new timer on its
        // first tick.
        gameStoped = false;

        turnTimer = new CountDownTimer(millisecond, 1000) {
            public void onTick(long millisUntilFinished) {
                if (gameStoped == true) {
                    cancel();
                }
                turnTimeLeft = millisUntilFinished;
                // Every tick hides the start button again, so a turn cannot be started twice while
                // the countdown runs.
                startButton.setVisibility(View.INVISIBLE);
            }


            // End of turn: release the timer sound, play the stop sound, score mode 1, and let the
            // end of tamamAnim decide between a new round and the victory dialog.
            public void onFinish() {

                // clWord is hidden here and again below. Its GONE state is what keeps guesses from
                // landing once the turn is over.
                findViewById(R.id.clWord).setVisibility(View.INVISIBLE);
                if (timerSound != null) {
                    timerSound.reset();
                    timerSound.release();
                    timerSound = null;
                }
                // Pause stays disabled until the end animation finishes and turns it back on.
                imagePause.setClickable(false);
                gameStarted = false;
                if (stopSound != null) {
                    stopSound.reset();
                    stopSound.release();
                    stopSound = null;
                }
                // The stop sound is rebuilt each time so its volume matches whether a recording is
                // running now.
                stopSound = createPlayer(R.raw.stop_sound);

                stopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        stopSound.start();
                    }
                });

                textName.startAnimation(shakeAnim);


                clWord.setVisibility(View.GONE);
                imageViewTamam.startAnimation(tamamAnim);

                textWord.setVisibility(View.INVISIBLE);
                imageViewTable.setClickable(false);
                // Stops the word countdowns and idles ScoreRefreshTask until onShoro starts the
                // next turn.
                gameStoped = true;
                if (session.getGameMode() == 1) {
                    // In mode 1, the team on turn when time runs out gains a point. Points are whole, so
                    // the exact comparison with the threshold below can match.
                    addTurnPoints();
                }


                // Round handling waits for the tamam animation to end, so the result appears after
                // the stop animation.
                tamamAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        clWord.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The word bar returns to its 5571 starting point and pause works again
                        // between turns.
                        resetProgressBar();
                        imagePause.setClickable(true);
                        gameStarted = false;


                        if (session.getGameMode() == 1) {
                            textPointTeam01.setText(team1Score + "");
                            textPointTeam02.setText(team2Score + "");
                            // Example: a round setting of 5 gives 5 / 2 + 1 = 3 in integer math; a
                            // setting of 4 also gives 3.
                            int winningPoints = (session.getRound() / 2) + 1;
                            Log.i("point", "01point1 : " + team1Score + " point2 : " + team2Score);
                            if (team1Score == winningPoints || team2Score == winningPoints) {
                                clWord.setVisibility(View.GONE);
                                showVictoryDialog();
                                Log.i("point", "02point1 : " + team1Score + " point2 : " + team2Score);
                            } else {
                                textAmade.setVisibility(View.VISIBLE);
                                imageViewTamam.setVisibility(View.INVISIBLE);
                                clWord.setVisibility(View.GONE);

                                // Round numbers 2 to 7 get their own label. Round 1 and anything
                                // above 7 leave the label text as it was.
                                round += 1;
                                switch (round) {
                                    case 1:
                                        break;
                                    case 2:
                                        textAmade.setText("دور دوم");
                                        break;
                                    case 3:
                                        textAmade.setText("دور سوم");
                                        break;
                                    case 4:
                                        textAmade.setText("دور چهارم");
                                        break;
                                    case 5:
                                        textAmade.setText("دور پنجم");
                                        break;
                                    case 6:
                                        textAmade.setText("دور ششم");
                                        break;
                                    case 7:
                                        textAmade.setText("دور هفتم");
                                        break;
                                }
                            }
                        }
                        // In mode 2 the match ends after the set number of rounds. For example,
                        // with a setting of 3, rounds 1 and 2 count up, and the third turn ending
                        // with round equal to 3 opens the victory dialog.
                        if (session.getGameMode() == 2) {
                            if (round == session.getRound()) {
                                clWord.setVisibility(View.GONE);
                                showVictoryDialog();
                            } else {
                                textAmade.setVisibility(View.VISIBLE);
                                imageViewTamam.setVisibility(View.INVISIBLE);
                                clWord.setVisibility(View.GONE);


                                round += 1;
                                switch (round) {
                                    case 1:
                                        break;
                                    case 2:
                                        textAmade.setText("دور دوم");
                                        break;
                                    case 3:
                                        textAmade.setText("دور سوم");
                                        break;
                                    case 4:
                                        textAmade.setText("دور چهارم");
                                        break;
                                    case 5:
                                        textAmade.setText("دور پنجم");
                                        break;
                                    case 6:
                                        textAmade.setText("دور ششم");
                                        break;
                                    case 7:
                                        textAmade.setText("دور هفتم");
                                        break;
                                }

                            }
                        }


                        // The label fades in after every turn end, including the one that opens
                        // the victory dialog.
                        textAmade.setVisibility(View.VISIBLE);
                        textAmade.startAnimation(unfadeAnim);
                        imagePause.clearAnimation();

                        // When the fade ends, the label hides and the start button returns to full
                        // size and becomes clickable for the next turn.
                        unfadeAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                textAmade.setVisibility(View.INVISIBLE);
                                startButton.setImageResource(R.drawable.btn_shoro);
                                startButton.setScaleX(1);
                                startButton.setScaleY(1);
                                startButton.setClickable(true);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

        }.start();

    }

    /**
     * Hides the status bar and the support action bar; onCreate calls this before setContentView.
     */
    @Override
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }

    /**
     * Order matters: initViews must run before session is read, because session is first assigned
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();

        setContentView(R.layout.activity_on_game);

        initViews();
        // ScoreRefreshTask is only made in mode 2; every scoreTask.cancel call checks for mode 2
        // first, except onDestroy, which checks for null.
        if (session.getGameMode() == 2) {
            scoreTask = new ScoreRefreshTask();
        }

        updateTeamNames();

        textWord.setVisibility(View.INVISIBLE);
        imageViewTamam.setVisibility(View.INVISIBLE);
        // The first describer sits in the Down seat, matching the starting angle of 0.
        textName.setText(game.getPersonDown());
        // Draws the score bars once from the starting scores, on the default AsyncTask executor.
        new OnGameActivity.ScoreBarTask().execute();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepting the rules dialog arms recording. Accepting the info
        // dialog shows the permission explanation, and accepting that asks for the first missing
        // permission.
        if (requestCode == recordRequestCode && resultCode == RESULT_OK) {
            Toast.makeText(this, "بعد از شروع بازی ویدیو شما ضبط خواهد شد", Toast.LENGTH_LONG).show();
            videoArmed = true;
            ivRecordVideo.setImageResource(R.drawable.game_clapper_close);
        }
        if (requestCode == RC_INFO && resultCode == RESULT_OK) {
            InfoDialog.show(this, RC_SETTINGS, "دسترسی ها", "" +
                    "برای ضبط و ذخیره ویدیو و صدا به دسترسی های زیر احتیاج داریم \n\n" +
                    " *دوربین  * حافظه خارجی *ضبط صدا");
        }
        // If the camera is not yet granted it is requested first. Once it is granted, audio is
        // requested next even if already held. onRequestPermissionsResult carries the chain on.
        if (requestCode == RC_SETTINGS && resultCode == RESULT_OK) {
            int requestPerm = CAMERA_PERMS;
            String[] listPerms;
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                requestPerm = RECORD_AUDIO_PERMS;
                listPerms = new String[]{android.Manifest.permission.RECORD_AUDIO};

            }else{
                listPerms = new String[]{android.Manifest.permission.CAMERA};
            }
            ActivityCompat.requestPermissions(this, listPerms,
                    requestPerm);
        }
    }

    public void onAmadeClicked(View view) {
    }

    /**
     * The first press only arms the flag and shows a toast. A second press within 2 s cancels the
     * score task, frees recording resources, clears reward mode and finishes. The flag and toast
     * also run after finish.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            if (session.getGameMode() == 2) {
                scoreTask.cancel(true);
            }

            releaseMediaRecorder();
            releaseCamera();
            resetRewardMode();

            finish();
        }
        backPressedOnce = true;
        Toast.makeText(this, "برای رفتن به خانه دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
        // Clears the flag 2000 ms later, so a second press after that counts as a new first press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Runs however the screen closes and clears reward mode before the loops below.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetRewardMode();
        // Whatever way the screen closes, its clocks stop and its sounds are let go.
        for (CountDownTimer timer : new CountDownTimer[]{turnTimer, resumedWordTimer, barCounterWrod})
            if (timer != null)
                timer.cancel();
        if (scoreTask != null)
            scoreTask.cancel(true);
        for (MediaPlayer sound : new MediaPlayer[]{timerSound, stopSound, vicotySound, correctSound})
            if (sound != null)
                sound.release();
    }

    /**
     * Skips the current word. The word is saved with flag "1" and its seconds on screen, then a
     * new word gets a fresh word timer. The save must come before nextWord, which replaces the
     * text and resets wordStartTime.
     */
    public void onNextWordClicked(View view) {

        long dur = (currentTimeSeconds() - wordStartTime);
        DatabaseHelper.getInstance().saveWordLevel(textWord.getText().toString(), "1", dur + "", "4");
        // A skip does not call rotateTeamTurn, so the same player keeps describing and the table
        // does not turn.
        nextWord();
        adjustWordSize();
        startWordTimer();
        previousWords.add(textWord.getText().toString());

    }

    /**
     * Leaving the app mid-match opens the pause dialog, which stops the timers. This is skipped
     * once round has reached the round setting, and when the screen itself is closing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (turnTimer != null && round < session.getRound() && !isFinishing()) {
            // pauseDialog is never null here, because initViews assigns a placeholder.
            pauseDialog.dismiss();
            showPauseDialog();
        }
    }

    /**
     * Opening pause from the button also stops the pause icon's pulsing animation.
     */
    public void onPauseClicked(View view) {
        showPauseDialog();
        imagePause.clearAnimation();
    }

    /**
     * Continues the permission chain. Camera then audio then storage, and recording is armed once
     * all three are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty result array, as from a cancelled request, counts as denied.
        boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

        switch (requestCode) {
            case CAMERA_PERMS:
                // With the camera granted, storage is asked for next when audio is already held,
                // and audio otherwise.
                if (!granted)
                    Toast.makeText(this, "متاسفانه به دلیل عدم دادن دسترسی به دوربین امکان ضبط ویدیو وجود ندارد", Toast.LENGTH_LONG).show();
                else if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_PERMS);

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO_PERMS);
                }
                break;

            case WRITE_EXTERNAL_STORAGE_PERMS:
                // Arming here sets the flag only; the record button's image is changed only by the
                // rules-dialog path in onActivityResult.
                if (granted) {
                    videoArmed = true;
                    Toast.makeText(this, "بعد از شروع بازی ویدیو شما ضبط خواهد شد", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, "متاسفانه به دلیل عدم دادن دسترسی به حافظه خارجی امکان ذخیره ویدیو وجود ندارد", Toast.LENGTH_LONG).show();
                break;

            case RECORD_AUDIO_PERMS:
                // With audio granted, recording is armed at once if storage is already held;
                // otherwise storage is requested.
                if (!granted)
                    Toast.makeText(this, "متاسفانه به دلیل عدم دادن دسترسی به ضبط صدا امکان ضبط ویدیو وجود ندارد", Toast.LENGTH_LONG).show();
                else if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "بعد از شروع بازی ویدیو شما ضبط خواهد شد", Toast.LENGTH_LONG).show();
                    videoArmed = true;
                } else
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_PERMS);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Set by the rules dialog or the permission chain, consumed once by onShoro, and cleared by
     * tapping the record button.
     */
    private boolean videoArmed = false;
    /**
     * Read by createPlayer. onShoro sets it on every turn start, so it reflects whether this turn
     * began a recording.
     */
    private boolean recordingActive = false;
    /**
     * Request codes for the three permission requests, matched in onRequestPermissionsResult.
     */
    private final static int CAMERA_PERMS = 0;
    private final static int WRITE_EXTERNAL_STORAGE_PERMS = 1;
    private final static int RECORD_AUDIO_PERMS = 2;

    /**
     * Starts a turn: optional recording, hidden seat labels, timer sound, first word, score task
     * in mode 2, and the turn countdown.
     */
    public void onShoro(View view) {
        if (videoArmed) {
            ivRecordVideoPoint.setVisibility(View.VISIBLE);
            ivRecordVideoPoint.startAnimation(videoAnim);
            videoArmed = false;
            imageViewTable.setImageResource(R.drawable.table_camera);
            // executeOnExecutor with THREAD_POOL_EXECUTOR runs recording set-up in parallel
            // instead of queueing behind other tasks on the default serial executor.
            recordTask = new RecordingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            // Set right after launching the task and before the sounds below are created, so this
            // turn's timer sound plays at low volume.
            recordingActive = true;
        }else{
            recordingActive = false;
        }
        // Judge and record buttons disappear once play starts; nothing in this class makes them
        // visible again.
        ivJudge.setVisibility(View.GONE);
        ivRecordVideo.setVisibility(View.GONE);

        findViewById(R.id.clWord).setVisibility(View.VISIBLE);
        findViewById(R.id.clName2).setVisibility(View.INVISIBLE);
        findViewById(R.id.clName3).setVisibility(View.INVISIBLE);
        findViewById(R.id.clName4).setVisibility(View.INVISIBLE);
        // The word countdown starts before the word is picked; nextWord below fills the text and
        // stamps wordStartTime.
        startWordTimer();
        imagePause.startAnimation(buttonAnim);
        gameStarted = true;
        gameStoped = false;
        imageViewTable.setClickable(true);
        textName02.setVisibility(View.INVISIBLE);
        textName03.setVisibility(View.INVISIBLE);
        textName04.setVisibility(View.INVISIBLE);

        // A player left over from an earlier turn is freed before a new one is created.
        if (timerSound != null) {
            timerSound.reset();
            timerSound.release();
            timerSound = null;
        }

        if (session.getTimer() == 1) {
            timerSound = createPlayer(R.raw.timer_sound_ok);

        } else if (session.getTimer() == 2) {
            timerSound = createPlayer(R.raw.timer_sound_ok_2);
        }
        timerSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                timerSound.start();

            }
        });

        // The start button shrinks to 0.1 % scale and stops taking clicks; the unfade listener at
        // turn end restores it.
        startButton.setImageResource(R.drawable.transparent1);
        startButton.setScaleX(0.001f);
        startButton.setScaleY(0.001f);
        startButton.setClickable(false);
        textWord.setVisibility(View.VISIBLE);
        // The word is picked before it is added to previousWords, so the pause dialog's list
        // starts with the first word shown.
        nextWord();
        // The score task starts on the first turn only and runs for the rest of the match.
        if ((session.getGameMode() == 2) && !scoreTaskStarted) {
            scoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            scoreTaskStarted = true;
        }
        previousWords.add(textWord.getText().toString());


        adjustWordSize();


        if (session.getTimer() == 1) {
            timerDuration = 56111;
        } else if (session.getTimer() == 2) {
            timerDuration = 109835;
        }
        // Example: timer setting 2 runs a 109835 ms countdown with one tick per second.
        startGameTimer(timerDuration);
    }


    /**
     * Table tap. The word bar is reset and restarted on every tap. The word is scored, changed and
     * the turn passed only while a turn runs and the tap guard is open.
     */
    public void onTableclick(View view) {
        resetProgressBar();
        startWordTimer();
        if (gameStarted == true) {
            if (touch) {
                if (correctSound != null) {
                    correctSound.reset();
                    correctSound.release();
                    correctSound = null;
                }
                correctSound = createPlayer(R.raw.wright);
                correctSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        correctSound.start();
                    }
                });
                long dur = (currentTimeSeconds() - wordStartTime);
                // Flag "0" marks a guessed word, against "1" for a skip, with the whole seconds it
                // was on screen.
                DatabaseHelper.getInstance().saveWordLevel(textWord.getText().toString(), "0", dur + "", "4");
                nextWord();
                adjustWordSize();
                previousWords.add(textWord.getText().toString());
                // Turns the table 90 degrees, then names the player at the new angle.
                rotateTeamTurn();
                updateCurrentPlayerName();
            }
            // Both tap targets are locked for 1200 ms so one gesture cannot score two words.
            touch = false;

            imageViewTable.setClickable(touch);
            clWord.setClickable(touch);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    touch = true;
                    imageViewTable.setClickable(touch);
                    clWord.setClickable(touch);
                }
            }, 1200);
        }
    }

    /**
     * Same steps as onTableclick for taps on the word card; either target locks both.
     */
    public void onWordClick(View view) {
        resetProgressBar();
        startWordTimer();
        if (gameStarted == true) {
            if (touch) {
                if (correctSound != null) {
                    correctSound.reset();
                    correctSound.release();
                    correctSound = null;
                }
                correctSound = createPlayer(R.raw.wright);
                correctSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        correctSound.start();
                    }
                });
                long dur = (currentTimeSeconds() - wordStartTime);
                DatabaseHelper.getInstance().saveWordLevel(textWord.getText().toString(), "0", dur + "", "4");
                nextWord();
                adjustWordSize();
                previousWords.add(textWord.getText().toString());
                rotateTeamTurn();
                updateCurrentPlayerName();

            }
            touch = false;

            clWord.setClickable(touch);
            imageViewTable.setClickable(touch);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    touch = true;
                    clWord.setClickable(touch);
                    imageViewTable.setClickable(touch);
                }
            }, 1200);
        }
    }

    /**
     * Passes the turn: teamTurn cycles 0 to 3 and picks the name background, then the table
     * rotates 90 degrees.
     */
    public void rotateTeamTurn() {
        teamTurn++;
        if (teamTurn == 4)
            teamTurn = 0;
        if (teamTurn % 2 == 0) {
            ((ImageView)findViewById(R.id.ivBg1)).setImageResource(R.drawable.game_down_bname_red);
        } else {
            ((ImageView)findViewById(R.id.ivBg1)).setImageResource(R.drawable.game_down_bname_blue);
        }

        // Example: from 270 the animation runs 270 to 360, and angle becomes 0. Fill-after keeps
        // the table drawn at the new angle between animations.
        RotateAnimation anim = new RotateAnimation(angle, angle + 90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        angle = (angle + 90) % 360;

        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);

        imageViewTable.startAnimation(anim);
    }

    /**
     * Mode 1 adds whole points at turn ends. Mode 2 adds 0.1 per ScoreRefreshTask pass, roughly
     * one per second. The victory dialog declares the lower score the winner.
     */
    private double team1Score = 0;
    private double team2Score = 0;

    /**
     * Milliseconds left on the word timer. Shared by startWordTimer and the resume handler's
     * resumedWordTimer.
     */
    private long wordTimeLeft = 0;

    /**
     * The team on turn when time runs out gets one point: angle 0 or 180 adds to team 1, 90 or 270
     * to team 2.
     */
    public void addTurnPoints() {
        if (angle == 0.0 || angle == 180) {
            team1Score = team1Score + 1;
        }
        if (angle == 90 || angle == 270) {
            team2Score = team2Score + 1;
        }
    }

    /**
     * Ends any recording, halts a running turn, and shows the pause dialog with the words shown so
     * far plus retry, home and play.
     */
    public void showPauseDialog() {
        finishVideoRecording();
        if (gameStarted) {
            if (timerSound != null) {
                timerSound.reset();
                timerSound.release();
                timerSound = null;
            }
            // Setting gameStoped makes the turn and word countdowns cancel on their next tick;
            // turnTimeLeft and wordTimeLeft keep what is left for play.
            gameStoped = true;
        }

        // A fresh dialog every time; the field always holds the one on screen, which onPause
        // dismisses before reopening.
        pauseDialog = new Dialog(this);

        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_pause, null);
        pauseDialog.setContentView(v);

        pauseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pauseDialog.show();
        ImageView pause_home_btn, pause_retry_btn, pause_play_btn;
        final ListView lvPreviousWords;
        pause_home_btn = (ImageView) v.findViewById(R.id.pause_home_btn);
        pause_retry_btn = (ImageView) v.findViewById(R.id.pause_retry_btn);
        pause_play_btn = (ImageView) v.findViewById(R.id.pause_play_btn);

        lvPreviousWords = (ListView) v.findViewById(R.id.listViewPreviousWords);

        // The list shows previousWords, which grows with every word shown this match.
        pwadapter = new PreviousWordAdapter(this, previousWords);
        lvPreviousWords.setAdapter(pwadapter);

        // Retry is refused in reward mode. Otherwise the score task is cancelled, this screen
        // finishes and a new OnGameActivity starts. finish only marks the activity, so the steps
        // after it still run.
        pause_retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (game.isReward()) {
                    Toast.makeText(getApplicationContext(), "این گزینه در حالت جایزه غیر فعال می باشد", Toast.LENGTH_LONG).show();
                } else {
                    if (session.getGameMode() == 2) {
                        scoreTask.cancel(true);
                    }

                    finish();
                    if (gameStarted && timerSound != null) {
                        timerSound.reset();
                        timerSound.release();
                        timerSound = null;
                    }

                    pauseDialog.dismiss();
                    gameStoped = true;
                    Intent rewtart = new Intent(getApplicationContext(), OnGameActivity.class);
                    startActivity(rewtart);
                }
            }
        });

        // Home leaves the match without restarting; reward mode is cleared first.
        pause_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getGameMode() == 2) {
                    scoreTask.cancel(true);
                }
                resetRewardMode();
                pauseDialog.dismiss();
                finish();
            }
        });

        // Play resumes a paused turn from turnTimeLeft and wordTimeLeft. If no turn was running,
        // it only closes the dialog.
        pause_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePause.startAnimation(buttonAnim);
                if (gameStarted) {
                    // Same durations as onShoro, needed to work out how far into the turn the
                    // pause came.
                    long turnDuration = 0;
                    if (session.getTimer() == 1) {
                        turnDuration = 56111;
                    } else if (session.getTimer() == 2) {
                        turnDuration = 109835;
                    }

                    // Elapsed turn time in ms, used to seek the restarted timer sound. Example:
                    // timer 1 with turnTimeLeft = 20000 gives 56111 - 20000 = 36111.
                    mediaPosition = (int) (turnDuration - turnTimeLeft);

                    if (timerSound != null) {
                        timerSound.reset();
                        timerSound.release();
                        timerSound = null;
                    }
                    if (session.getTimer() == 1) {
                        timerSound = createPlayer(R.raw.timer_sound_ok);
                    } else if (session.getTimer() == 2) {
                        timerSound = createPlayer(R.raw.timer_sound_ok_2);
                    }
                    timerSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // The new timer sound skips to where the turn stopped instead of
                            // starting over.
                            timerSound.seekTo((int) mediaPosition);
                            timerSound.start();
                        }
                    });


                    // Cleared before the new countdowns start so their first tick does not cancel
                    // them.
                    gameStoped = false;
                    // A new turn timer for the remaining turnTimeLeft. Its onFinish repeats the end-of-turn
                    // steps of startGameTimer.
                    new CountDownTimer(turnTimeLeft, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (gameStoped == true) {
                                cancel();
                            }
                            turnTimeLeft = millisUntilFinished;
                        }

                        public void onFinish() {
                            // End of a resumed turn. It repeats the end-of-turn steps of
                            // startGameTimer, with the label fade handled below.
                            gameStarted = false;

                            imagePause.setClickable(false);
                            if (timerSound != null) {
                                timerSound.reset();
                                timerSound.release();
                                timerSound = null;
                            }
                            if (stopSound != null) {
                                stopSound.reset();
                                stopSound.release();
                                stopSound = null;
                            }
                            stopSound = createPlayer(R.raw.stop_sound);
                            stopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    stopSound.start();
                                }
                            });

                            textName.startAnimation(shakeAnim);

                            imageViewTamam.startAnimation(tamamAnim);

                            textWord.setVisibility(View.INVISIBLE);
                            imageViewTable.setClickable(false);

                            // Same mode 1 scoring as at the end of a full turn.
                            if (session.getGameMode() == 1) {
                                addTurnPoints();
                            }
                            gameStoped = true;
                            tamamAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    clWord.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    resetProgressBar();
                                    imagePause.setClickable(true);
                                    gameStarted = false;


                                    if (session.getGameMode() == 1) {
                                        // Same winning check as in startGameTimer: the first team
                                        // to reach round / 2 + 1 points gets the victory dialog.
                                        textPointTeam01.setText(team1Score + "");
                                        textPointTeam02.setText(team2Score + "");
                                        int winningPoints = (session.getRound() / 2) + 1;
                                        if (team1Score == winningPoints || team2Score == winningPoints) {
                                            clWord.setVisibility(View.GONE);
                                            showVictoryDialog();
                                        } else {
                                            textAmade.setVisibility(View.VISIBLE);
                                            imageViewTamam.setVisibility(View.INVISIBLE);
                                            clWord.setVisibility(View.GONE);

                                            round += 1;
                                            switch (round) {
                                                case 1:
                                                    break;
                                                case 2:
                                                    textAmade.setText("دور دوم");
                                                    break;
                                                case 3:
                                                    textAmade.setText("دور سوم");
                                                    break;
                                                case 4:
                                                    textAmade.setText("دور چهارم");
                                                    break;
                                                case 5:
                                                    textAmade.setText("دور پنجم");
                                                    break;
                                                case 6:
                                                    textAmade.setText("دور ششم");
                                                    break;
                                                case 7:
                                                    textAmade.setText("دور هفتم");
                                                    break;
                                            }
                                        }
                                    }
                                    if (session.getGameMode() == 2) {
                                        // As in startGameTimer, the last round opens the victory
                                        // dialog and other rounds count up.
                                        if (round == session.getRound()) {
                                            showVictoryDialog();
                                        } else {
                                            textAmade.setVisibility(View.VISIBLE);
                                            imageViewTamam.setVisibility(View.INVISIBLE);
                                            round += 1;
                                            clWord.setVisibility(View.GONE);


                                            switch (round) {
                                                case 1:
                                                    break;
                                                case 2:
                                                    textAmade.setText("دور دوم");
                                                    break;
                                                case 3:
                                                    textAmade.setText("دور سوم");
                                                    break;
                                                case 4:
                                                    textAmade.setText("دور چهارم");
                                                    break;
                                                case 5:
                                                    textAmade.setText("دور پنجم");
                                                    break;
                                                case 6:
                                                    textAmade.setText("دور ششم");
                                                    break;
                                                case 7:
                                                    textAmade.setText("دور هفتم");
                                                    break;
                                            }

                                        }
                                    }

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            // Here the round label starts fading in as the turn ends, together
                            // with the tamam animation rather than after it.
                            textAmade.setVisibility(View.VISIBLE);
                            textAmade.startAnimation(unfadeAnim);
                            imagePause.clearAnimation();

                            unfadeAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {


                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    textAmade.setVisibility(View.INVISIBLE);
                                    startButton.setImageResource(R.drawable.btn_shoro);
                                    startButton.setScaleX(1);
                                    startButton.setScaleY(1);
                                    startButton.setClickable(true);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }

                    }.start();
                    // Finishes the interrupted word countdown. Example: wordTimeLeft of 6000 puts
                    // the bar at 18571 - 6000 = 12571, where it stopped.
                    resumedWordTimer = new CountDownTimer(wordTimeLeft, 10) {


                        public void onTick(long millisUntilFinished) {
                            if (gameStoped == true) {
                                cancel();
                            }
                            wordTimeLeft = millisUntilFinished;
                            wordPB.setProgress(18571 - (wordTimeLeft));

                        }

                        // Unlike startWordTimer, expiry here may show a help toast and count one
                        // more help use, while the count is below 6 and the next-word setting is
                        // on.
                        public void onFinish() {
                            wordPB.setClickable(true);
                            if (AppPreferences.getInstance().getHelpHardWordCount() < 6 && AppPreferences.getInstance().isNextWord()) {
                                Toast.makeText(OnGameActivity.this, "کلمه سخته ؟ دکمه کمکی فعال شد", Toast.LENGTH_LONG).show();
                                AppPreferences.getInstance().incrementHelpHardWord();
                            }
                            wordPB.setProgressBackgroundColor(0xff6dfa7b);
                        }
                    }.start();
                }
                // The dialog closes whether or not a turn was resumed.
                pauseDialog.dismiss();
            }
        });

        // Back or an outside tap reopens the dialog, so it closes only through one of its three
        // buttons.
        pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pauseDialog.dismiss();
                showPauseDialog();
            }
        });

    }

    /**
     * Keeps the victory sound to one play, since the victory dialog reopens itself when cancelled.
     */
    private boolean victorySoundPlayed = false;

    /**
     * Ends any recording, plays the victory sound once, and shows winners, losers and the penalty
     * text with retry and home.
     */
    public void showVictoryDialog() {
        finishVideoRecording();
        if (!victorySoundPlayed) {
            if (vicotySound != null) {
                vicotySound.reset();
                vicotySound.release();
                vicotySound = null;
            }
            vicotySound = createPlayer(R.raw.vicoty);
            vicotySound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    vicotySound.start();
                }
            });
        }
        victorySoundPlayed = true;

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_victory, null);
        dialog.setContentView(v);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        ImageView vic_shine, vic_retry, vic_home;
        vic_shine = (ImageView) v.findViewById(R.id.vic_shine);
        vic_retry = (ImageView) v.findViewById(R.id.vic_retry);
        vic_home = (ImageView) v.findViewById(R.id.vic_home);

        // The shine image takes shineAnim, loaded in initViews.
        vic_shine.setAnimation(shineAnim);

        // Same retry rules as the pause dialog: refused in reward mode, otherwise a new
        // OnGameActivity replaces this one.
        vic_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (game.isReward()) {
                    Toast.makeText(getApplicationContext(), "این گزینه در حالت جایزه غیر فعال می باشد", Toast.LENGTH_LONG).show();
                } else {
                    if (session.getGameMode() == 2) {
                        scoreTask.cancel(true);
                    }
                    finish();
                    if (gameStarted) {
                        timerSound.stop();
                    }

                    dialog.dismiss();
                    gameStoped = true;
                    Intent rewtart = new Intent(getApplicationContext(), OnGameActivity.class);
                    startActivity(rewtart);
                }
            }
        });

        // Cancels the mode 2 score task, clears reward mode and leaves.
        vic_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getGameMode() == 2) {
                    scoreTask.cancel(true);
                }
                resetRewardMode();

                dialog.dismiss();
                finish();
            }
        });

        // Cancelling reopens the dialog, so only retry or home leave it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                showVictoryDialog();
            }
        });


        ConstraintLayout clLoosers = (ConstraintLayout)v.findViewById(R.id.clLoosers);
        FontText tvLoosers = (FontText)v.findViewById(R.id.tvLoosers);
        FontText tvLoosersPunish = (FontText)v.findViewById(R.id.tvLoosersPunish);
        FontText tvWinner = (FontText)v.findViewById(R.id.tvWinner);
        ImageView ivWinnerBg = (ImageView)v.findViewById(R.id.ivWinnerBg);
        ImageView ivLooserBg = (ImageView)v.findViewById(R.id.ivLooserBg);
        // Without penalty text the losers' section is hidden; the text is set either way.
        if(judgeText.length()==0)
            clLoosers.setVisibility(View.GONE);

        tvLoosersPunish.setText(judgeText);
        // The lower score wins, and a tie goes to the Down and Top seats. The strict test below
        // gives the other side the win only when team 2 is strictly lower.
        if (team1Score <= team2Score) {
            ivWinnerBg.setImageResource(R.drawable.game_down_bname_red);
            ivLooserBg.setImageResource(R.drawable.game_down_bname_blue);
            tvWinner.setText("برندگان بازی  " + game.getPersonDown() + " و " + game.getPersonTop());
            tvLoosers.setText("مجازات  " + game.getPersonLeft() + " و " + game.getPersonRight());
        }
        if (team2Score < team1Score) {
            ivWinnerBg.setImageResource(R.drawable.game_down_bname_blue);
            ivLooserBg.setImageResource(R.drawable.game_down_bname_red);
            tvWinner.setText("برندگان بازی  " + game.getPersonRight() + " و " + (game.getPersonLeft()));
            tvLoosers.setText("مجازات  " + game.getPersonTop() + " و " + game.getPersonDown());
        }

    }


    /**
     * Milliseconds into the turn at resume, used to seek the new timer sound.
     */
    private long mediaPosition;

    /**
     * The current word countdown, replaced by each startWordTimer call and cancelled by
     * resetProgressBar.
     */
    private CountDownTimer barCounterWrod;
    ImageView ivJudge;
    ImageView ivRecordVideo;
    ImageView ivRecordVideoPoint;

    /**
     * Runs a 13000 ms countdown ticking every 10 ms. Progress is 18571 minus the time left, so the
     * bar rises from 5571 to 18571 and turns green and clickable when time is up.
     */
    public void startWordTimer() {
        wordPB.setProgressBackgroundColor(0xfffcd78e);
        wordPB.setClickable(false);
        wordPB.setMax(18571);
        // A word skipped early stops the timer of the word before it.
        if (barCounterWrod != null)
            barCounterWrod.cancel();
        barCounterWrod = new CountDownTimer(13000, 10) {


            public void onTick(long millisUntilFinished) {
                if (gameStoped == true) {
                    cancel();
                }
                wordTimeLeft = millisUntilFinished;
                wordPB.setProgress((18571) - (wordTimeLeft));

            }

            public void onFinish() {
                wordPB.setClickable(true);
                wordPB.setProgressBackgroundColor(0xff6dfa7b);
            }
        }.start();

    }

    /**
     * Cancels both word countdowns and sets progress to 5571, the value the first tick of
     * startWordTimer would show: 18571 - 13000.
     */
    public void resetProgressBar() {
        if (resumedWordTimer != null) {
            resumedWordTimer.cancel();
        }
        if (barCounterWrod != null) {
            barCounterWrod.cancel();
        }
        wordPB.setProgressBackgroundColor(0xfffcd78e);
        wordPB.setClickable(false);
        wordPB.setMax(18571);
        wordPB.setProgress(5571);
    }


    /**
     * Does anything only while a camera is held. It stops the recording dot, releases recorder and
     * camera, confirms the save and restores the normal table image.
     */
    void finishVideoRecording() {
        if (mCamera != null) {
            ivRecordVideoPoint.clearAnimation();
            videoAnim.cancel();
            ivRecordVideoPoint.setVisibility(View.GONE);

            releaseMediaRecorder();
            // onActivityResult has no branch for 9000, so this dialog's result is ignored.
            InfoDialog.show(this, 9000, "", "ویدیو شما ذخیره شد .");
            imageViewTable.setImageResource(R.drawable.game_table_4p);
            tvVideo.setVisibility(View.GONE);

            MainActivity.videosChanged = true;
        }
    }

    /**
     * Handle of the running RecordingTask, set in onShoro.
     */
    AsyncTask<Void, Void, Boolean> recordTask;

    /**
     * Shows a random remaining word, marks it played in the database and removes it so it does not
     * repeat until the list is reloaded. getPlayableWords must return at least one word, because
     * Random.nextInt needs a bound above zero.
     */
    public void nextWord() {
        wordStartTime = currentTimeSeconds();
        Random r = new Random();
        if (wordList.size() < 1) {
            loadWordList();
        }
        int index = r.nextInt(wordList.size());
        String word = wordList.get(index).getValue();
        DatabaseHelper.getInstance().markWordPlayed(wordList.get(index).key);
        wordList.remove(index);
        textWord.setText(word);
    }

    /**
     * With all three permissions already held, the rules dialog returns recordRequestCode and arms
     * recording directly. Otherwise it returns RC_INFO and starts the permission explanation
     * chain.
     */
    void showRecordingRulesDialog() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                ) {

            InfoDialog.show(this, recordRequestCode, "ثبت خاطرات", "اتفاقات جالبی که هنگام بازی میوفته رو میتونی ضبط کنی و یکی از ویدیوهای جذابت رو برای شرکت در مسابقه به ما ارسال کنی.");
        } else {
            InfoDialog.show(this, RC_INFO, "ثبت خاطرات", "اتفاقات جالبی که هنگام بازی میوفته رو میتونی ضبط کنی و یکی از ویدیوهای جذابت رو برای شرکت در مسابقه به ما ارسال کنی.");

        }

    }
    /**
     * Sets up and starts the recording off the UI thread. prepareVideoRecording already posts its
     * own toast for exceptions.
     */
    class RecordingTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            if(prepareVideoRecording()){
                mRecorder.start();
                return true;
            }else{
                // On failure, recorder and camera are both freed here because
                // prepareVideoRecording can stop after opening the camera but before a recorder
                // exists.
                releaseMediaRecorder();
                releaseCamera();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean recordingStarted) {
            // A failed set-up closes the whole game screen.
            if(!recordingStarted){
                finish();
            }
        }
    }

    /**
     * Runs two short passes to publish the starting scores, so the score bars are drawn from
     * gamepoint as soon as the screen opens.
     */
    private class ScoreBarTask extends AsyncTask<Void,Double,Void>{
        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < 2; i++) {
                if (isCancelled()) {
                    break;
                }
                // While stopped it only sleeps; a pass spent stopped publishes nothing.
                if (gameStoped){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else{


                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Adds 0.0, so scores are unchanged and only published.
                    if (angle == 0.0 || angle == 180) {
                        team1Score = team1Score + 0.0;
                    }
                    if (angle == 90 || angle == 270) {
                        team2Score = team2Score + 0.0;
                    }

                    publishProgress(team1Score, team2Score);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Example: gamepoint 84166 with a score of 0 keeps the bar full at 84166.
            pointPB1.setProgress((float) (gamepoint-(values[0]*1000)));
            pointPB2.setProgress((float) (gamepoint-(values[1]*1000)));
        }
    }
    /**
     * Mode 2 clock: while a turn runs, it adds time to the team on turn and ends the match when a
     * bar reaches zero.
     */
    private class ScoreRefreshTask extends AsyncTask<Void,Double,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Each pass sleeps about 100 ms whether stopped or not, so 850000 passes cap the task
            // at roughly 85000 s.
            for (int i = 0; i < 850000; i++) {
                if (isCancelled()) {
                    break;
                }
                if (gameStoped){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else{


                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (angle == 0.0 || angle == 180) {
                        // 0.1 per 100 ms pass is about one unit per second. For example, 12.5 s on
                        // turn gives 12.5, shown as "-12.5s", and lowers the bar by 12500.
                        team1Score = team1Score + 0.1;
                    }
                    if (angle == 90 || angle == 270) {
                        team2Score = team2Score + 0.1;
                    }

                    publishProgress(team1Score,team2Score);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Scores are shown with one decimal, a leading minus and an "s" suffix.
            textPointTeam01.setText("-"+String.format("%.1f",values[0])+"s");
            textPointTeam02.setText("-"+String.format("%.1f",values[1])+"s");
            pointPB1.setProgress((float) (gamepoint-(values[0]*1000)));
            pointPB2.setProgress((float) (gamepoint-(values[1]*1000)));
            // The trophy goes on the bar with more progress left, which is the team with less time
            // used; equal bars show no trophy.
            if(pointPB2.getProgress()>pointPB1.getProgress()){
                pointPB1.setIconImageResource(R.drawable.transparent1);
                pointPB2.setIconImageResource(R.drawable.trophy);
            }else if (pointPB2.getProgress()==pointPB1.getProgress()){
                pointPB1.setIconImageResource(R.drawable.transparent1);
                pointPB2.setIconImageResource(R.drawable.transparent1);
            }else {
                pointPB2.setIconImageResource(R.drawable.transparent1);
                pointPB1.setIconImageResource(R.drawable.trophy);
            }
            // When either bar reads exactly 0, the match ends here with the usual end-of-turn
            // steps, and the victory dialog follows the tamam animation.
            if(pointPB1.getProgress()==0 || pointPB2.getProgress()==0){


                if (timerSound != null) {
                    timerSound.reset();
                    timerSound.release();
                    timerSound = null;
                }
                imagePause.setClickable(false);
                gameStarted = false;
                if (stopSound != null) {
                    stopSound.reset();
                    stopSound.release();
                    stopSound = null;
                }
                stopSound = createPlayer(R.raw.stop_sound);

                stopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        stopSound.start();
                    }
                });

                textName.startAnimation(shakeAnim);


                imageViewTamam.startAnimation(tamamAnim);

                textWord.setVisibility(View.INVISIBLE);
                imageViewTable.setClickable(false);
                // Stops the countdowns on their next tick, and this task then only sleeps until it
                // is cancelled.
                gameStoped = true;


                tamamAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        clWord.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        resetProgressBar();
                        imagePause.setClickable(true);
                        gameStarted = false;

                        // No round handling here: an empty bar always ends the match.
                        showVictoryDialog();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        }
    }

}
