/*
 * Runs a timed word game for six seats in three teams of two, played one round after another. A
 * start tap begins a round countdown, a per-word progress countdown and a random word. Each
 * correct tap on the word or the table saves that word's result, draws the next word and turns the
 * table 60 degrees to the next seat. rotateSector advances currentAngle and sectorIndex together,
 * and these decide whose name is shown and which team is charged. In mode 1, addTeamPoints scores
 * when the round clock ends; in mode 2, a background ScoreTask drains the holding team's bar every
 * 100 ms. The volatile timerCancelled flag is shared by every countdown and ScoreTask, so a pause
 * sets it and a resume rebuilds the countdowns from the saved timeLeft and barTimeLeft.
 */
package ir.ixvavan.www.dowr;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

/**
 * A screen for one whole game, from the first start tap to the victory dialog. Its optional video
 * recording begins with a round and ends at the first pause or at destruction.
 */
public class OnGamesixActivity extends DowrActivity {
    /**
     * gameSettings and settings are both filled from AppPreferences.getInstance() inside
     * initViews, and the code reads them interchangeably. Neither can be used before initViews
     * runs, which is why onCreate calls it before reading the game mode.
     */
    private AppPreferences gameSettings;
    private AppPreferences settings;
    //الصداه
    private MediaPlayer correctSound;
    /**
     * Each sound player is replaced on every play. The old one is reset and released, and
     * createSound builds a new one that is started from its prepared listener, so the fields may
     * be null between plays.
     */
    private MediaPlayer stopSound;
    private MediaPlayer timerSound;
    private MediaPlayer victorySound;
    //الصداه
    private int maxProgress;
    /**
     * A local pool of playable words. pickNextWord removes each word it draws and reloads the pool
     * from the database once it is empty, so no word repeats until the pool is refilled.
     */
    private List<LabeledValue> wordList;
    //تنطيمات تصويري
    ConstraintLayout wordLayout;
    private TextureView videoView;
    /**
     * A non-null camera means a recording is running. stopRecording and the record button handler
     * both test this field, and releaseCamera sets it back to null.
     */
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File videoFile;

    /**
     * Volatile because ScoreTask reads it on its worker thread every 100 ms. After rotateSector it
     * holds a multiple of 60 in the range 0 to 300, so the exact float comparisons in
     * updateTeamLabel, addTeamPoints and ScoreTask match.
     */
    private volatile float currentAngle; // Current angle
    /**
     * Ranges from 0 to 5 and moves in step with currentAngle, which equals sectorIndex times 60.
     * Sectors 0 and 3 belong to team 1 (red), sectors 1 and 4 to team 2 (blue), and sectors 2 and
     * 5 to team 3 (purple).
     */
    int sectorIndex; // Current sector
    //تنظيمات تصويري
    //دکمه ها
    private ImageView startButton;
    /**
     * The table picture that rotateSector turns. It is clickable only while a round runs, and each
     * correct tap on it goes through onTableclick.
     */
    private ImageView tableImage;
    private ImageView okImage;
    private ImageView pauseImage;
    ImageView judgeButton;
    ImageView recordVideoButton;
    ImageView recordPoint;
    //دکمه ها
    EditText judgeEdit;
    //نمايشگر ها
    private TextView nameText;
    private TextView roundText;
    private TextView wordText;
    private RoundCornerProgressBar wordProgress;
    private IconRoundCornerProgressBar team1Bar;
    private IconRoundCornerProgressBar team2Bar;
    private IconRoundCornerProgressBar team3Bar;
    private TextView team1PointsText;
    private TextView team2PointsText;
    private TextView team3PointsText;
    private TextView name2Text;
    private TextView name3Text;
    private TextView name4Text;
    private TextView name5Text;
    private TextView name6Text;
    //نمايشگر ها
    //اننيميشن ها
    private Animation tamamAnim;
    private Animation shakeAnim;
    private Animation pulseAnim;
    private Animation roundAnim;
    private Animation unfadeAnim;
    private Animation shineAnim;
    Animation videoAnim;
    //اننيميشن ها
    //ديالوگ ها
    private Dialog pauseDialog;
    //ديالوگ ها
    //BottomLayout
    private RelativeLayout nextWordLayout;
    //BottomLayout
    private PreviousWordAdapter previousWordsAdapter;
    //شمارنده ها
    private CountDownTimer roundTimer;
    /**
     * The 13-second countdown that fills the word progress bar for the current word.
     */
    private CountDownTimer wordTimer;
    /**
     * Created only on resume. It continues the word bar from barTimeLeft where the paused
     * wordTimer stopped.
     */
    private CountDownTimer progressTimer;
    //شمارنده ها
    private List<String> usedWords;
    private ArrayList<Integer> indexList;
    /**
     * The position in milliseconds that the timer sound is moved to when play resumes after a
     * pause.
     */
    private long resumePosition;
    /**
     * Created only in mode 2. Every later use is guarded by a game-mode check or a null check.
     */
    private ScoreTask scoreTask;
    /**
     * Set by onShoro from the timer setting. If the setting is neither 1 nor 2, the value from the
     * previous round, or 0 initially, is used.
     */
    long timerDuration = 0;
    /**
     * Kept between openings of the judge dialog so the edit box is pre-filled. showVictory prints
     * it as the punishment line and hides the losers block when it is empty.
     */
    String judgeText = "";
    /**
     * Codes 3001 and 3002 reach onActivityResult through InfoDialog, and 3003 is used when all
     * three permissions are already held. Runtime permission requests use the separate codes 0, 1
     * and 2.
     */
    int recordSettingsCode = 3001;
    int permissionRequestCode = 3002;
    int recordVideoCode = 3003;

    /**
     * 0 means no team is out yet. Otherwise it holds the number (1 to 3) of the first team whose
     * bar emptied, or, at the end, the team showVictory chose.
     */
    int losingTeam = 0;

    /**
     * In mode 1 these hold whole points given by addTeamPoints. In mode 2, ScoreTask adds 1 every
     * 100 ms that a team holds the table, so each second adds 10.
     */
    private double team1Score = 0;
    private double team2Score = 0;
    private double team3Score = 0;

    /**
     * The milliseconds left on the round countdown and on the word bar, saved on every tick. The
     * pause dialog's play button rebuilds both countdowns from these values.
     */
    private long timeLeft = 0;
    private long barTimeLeft = 0;
    private volatile boolean timerCancelled = false;
    /**
     * An AsyncTask can be executed only once. This flag lets onShoro start ScoreTask in the first
     * round only, and the same task then runs for the rest of the game.
     */
    private boolean scoreTaskStarted = false;

    /**
     * True from onShoro until a round's countdown ends. Outside that span, table and word taps
     * only reset the word bar.
     */
    private boolean roundActive = false;

    private int pendingCount = 0;

    /**
     * Starts at 1 and goes up after each round that does not end the game. Mode 2 ends the game
     * when it equals the configured round count.
     */
    private int roundNumber = 1;

    /**
     * Set by the first back press and cleared 2000 ms later. A second press inside that window
     * closes the screen.
     */
    private boolean backPressed = false;

    /**
     * A 1200 ms lock after each correct tap. A repeat tap during the lock cannot draw a new word
     * or turn the table twice.
     */
    private boolean clickEnabled = true;
    /**
     * Lets the victory sound play only on the first showVictory call. The dialog itself is rebuilt
     * every time it is cancelled.
     */
    private boolean victoryShown = false;
    /**
     * True once the user has agreed and every recording permission is held. onShoro reads it to
     * start recording with the next round and then clears it.
     */
    private boolean recordReady = false;

    /**
     * Epoch seconds at the moment the current word was drawn. saveWordLevel subtracts it to get
     * the seconds spent on the word.
     */
    long roundStartTime = 0;

    /**
     * Chosen in onShoro: true when a recording starts. createSound reads it, so every player made
     * after that plays quietly.
     */
    private boolean lowVolume=false;

    /**
     * The empty list made first is replaced at once by the database's playable words.
     */
    private void loadWords() {
        wordList = new ArrayList<LabeledValue>();
        wordList = DatabaseHelper.getInstance().getPlayableWords();
    }

    /**
     * Three disjoint length bands choose the text size. For example, a 5-character word gets 28,
     * an 8-character word gets 23, and a 12-character word gets 19.
     */
    private void adjustWordSize() {
        int wordLength = wordText.getText().toString().length();
        if (wordLength >= 12) {
            wordText.setTextSize(19);
        }
        if (wordLength > 6 && wordLength < 12) {
            wordText.setTextSize(23);

        }
        if (wordLength <= 6) {
            wordText.setTextSize(28);
        }
    }

    /**
     * Fills the five name labels placed around the table. The sixth seat, at angle 0, is nameText,
     * which onCreate sets.
     */
    private void showTeamNames() {
        String name2 = gameSettings.getPersonTop().toString();
        String name3 = gameSettings.getPersonRight().toString();
        String name4 = gameSettings.getPersonLeft().toString();
        String name5 = gameSettings.getPersonTopBanafsh().toString();
        String name6 = gameSettings.getPersonDownBanafsh().toString();
        name2Text.setText(name2);
        name3Text.setText(name3);
        name4Text.setText(name4);
        name5Text.setText(name5);
        name6Text.setText(name6);
    }

    /**
     * Handles a correct guess. It runs from a tap on the word (onWordClick) and from ScoreTask
     * when the team that just lost is holding the table.
     */
    private void markCorrect() {
        // Cancels both word countdowns before startWordTimer makes a new one. Otherwise two
        // countdowns would drive the same bar.
        resetWordProgress();
        // Outside a round, only the bar reset above happens.
        if (roundActive) {
            startWordTimer();
            // During the 1200 ms lock, the word bar still restarts, but no word is saved or drawn
            // and the table does not turn.
            if (clickEnabled) {
                if (correctSound != null) {
                    correctSound.reset();
                    correctSound.release();
                    correctSound = null;
                }
                correctSound = createSound(R.raw.wright);
                correctSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        correctSound.start();
                    }
                });
                // Records the finished word with flag "0" and the whole seconds since it was
                // drawn. This must come before pickNextWord, which overwrites both wordText and
                // roundStartTime.
                DatabaseHelper.getInstance().saveWordLevel(
                        wordText.getText().toString(),
                        "0",
                        "" + (currentSeconds() - roundStartTime),
                        "6"
                );
                pickNextWord();
                adjustWordSize();
                usedWords.add(wordText.getText().toString());
                // The table must turn before updateTeamLabel, which reads the new currentAngle to
                // choose the name. For example, 0 becomes 60 and shows the right-hand seat.
                rotateSector();
                updateTeamLabel();
            }
            // Locks both tap targets. The posted runnable unlocks them 1200 ms later, even if the
            // round has ended in the meantime.
            clickEnabled = false;
            wordLayout.setClickable(clickEnabled);
            tableImage.setClickable(clickEnabled);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                    wordLayout.setClickable(clickEnabled);
                    tableImage.setClickable(clickEnabled);
                }
            }, 1200);
        }
    }

    /**
     * Releases the recorder, if there is one, and the camera, also when no recorder was made.
     */
    private void releaseCamera() {
        if (mediaRecorder != null) {
            // clear recorder configuration
            mediaRecorder.reset();
            // release the recorder object
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.release();
            // Nulling both fields lets stopRecording and the record button see that no recording
            // is running.
            camera = null;
        }
    }

    /**
     * Runs on StartRecordingTask's worker thread. It returns true only when the recorder is
     * prepared with the camera and an output file. If it returns false after the camera opened,
     * recordInBackground releases the camera.
     */
    private boolean prepareRecorder() {
        camera = CameraHelper.openBackCamera();
        Camera.Parameters cameraParams = camera.getParameters();

        List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
        // CameraHelper.chooseSize picks a size from the supported video and preview sizes that
        // fits the TextureView's current width and height.
        Camera.Size videoSize = CameraHelper.chooseSize(
                cameraParams.getSupportedVideoSizes(), previewSizes,
                videoView.getWidth(), videoView.getHeight()
        );
        // Turns the preview to portrait. setOrientationHint(90) below rotates the saved video the
        // same way.
        camera.setDisplayOrientation(90);

        // Starts from the 480p profile, then overwrites its frame size with the chosen size and,
        // further down, its format, codecs, bit rate and frame rate.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        profile.videoFrameWidth = videoSize.width;
        profile.videoFrameHeight = videoSize.height;

        // Uses the first square preview size if the camera lists one, otherwise the video size.
        // For example, from 640x480 and 480x480, the preview becomes 480x480.
        boolean previewSizeFound = false;
        for (int i = 0; i < previewSizes.size(); i++) {
            if (previewSizes.get(i).width == previewSizes.get(i).height) {
                cameraParams.setPreviewSize(previewSizes.get(i).width, previewSizes.get(i).height);
                previewSizeFound = true;
                break;
            }
        }
        if (!previewSizeFound) {
            cameraParams.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        }
        camera.setParameters(cameraParams);

        try {
            // Needs the TextureView's SurfaceTexture. If attaching it fails, the method returns
            // false with the camera still open, and the caller releases it.
            camera.setPreviewTexture(videoView.getSurfaceTexture());
        } catch (IOException e) {
            return false;
        }

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOrientationHint(90);

        // The camera must be unlocked before it is handed to MediaRecorder.setCamera, so that the
        // recorder can take it over.
        camera.unlock();

        mediaRecorder.setCamera(camera);

        // Both sources are set before setProfile, because MediaRecorder needs the sources before
        // the output format and encoders that setProfile applies.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
        profile.videoBitRate = 690000;
        profile.videoFrameRate = 15;
        profile.quality = CamcorderProfile.QUALITY_480P;
        mediaRecorder.setProfile(profile);

        // Without an output file, the method returns false, and the caller releases the camera.
        videoFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            return false;
        }
        mediaRecorder.setOutputFile(videoFile.getPath());

        try {
            // If prepare fails, the recorder and camera are released here, and the caller releases
            // again on the false result.
            mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            releaseCamera();
            return false;
        } catch (IOException e) {
            releaseCamera();
            return false;
        }
    }

    /**
     * Pauses the round, which also ends any recording, and shows the message through InfoDialog
     * with code 15000.
     */
    private void showTeamLost() {
        showPauseDialog();
        InfoDialog.show(OnGamesixActivity.this, 15000, "", "تیم شما بازنده شد . گوشی رو بده سمت راستیت");
    }

    /**
     * The volume is fixed when the player is made. Players built in initViews play at normal
     * volume, and players built after a recording starts play quietly.
     */
    private MediaPlayer createSound(int resource){

        MediaPlayer player = MediaPlayer.create(OnGamesixActivity.this,resource);
        if(lowVolume)
        {
            setLowVolume(player);
        }
        else
            setNormalVolume(player);

        return player;
    }

    /**
     * The integer division drops milliseconds, so the word times given to saveWordLevel are whole
     * seconds.
     */
    private long currentSeconds(){
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds a new dialog on every call. The edit box is pre-filled with the text last confirmed.
     */
    private void showJudgeDialog() {
        final Dialog dialog = new Dialog(OnGamesixActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_judge, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final ImageView okButton = (ImageView) view.findViewById(R.id.AddListOkBtn);
        final ImageView cancelButton = (ImageView) view.findViewById(R.id.AddListCancelBtn);
        judgeEdit = (EditText) view.findViewById(R.id.etJudge);
        judgeEdit.setText(judgeText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the request is sent, so the victory dialog shows the text whether
                // or not the request succeeds.
                judgeText = judgeEdit.getText().toString();
                // Both callbacks are empty, so the screen does not react to the server's answer.
                VolleyManager.Callback callback = new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                };
                // Sends the typed text as "description" and the same "6" that saveWordLevel
                // receives as "game_type".
                VolleyManager volleyManager = VolleyManager.sendRequest(
                        OnGamesixActivity.this,
                        ApiEndpoints.setJudgeUrl,
                        callback,
                        new Pair<>("description", judgeText),

                        new Pair<>("game_type", "6")
                );
                volleyManager.start();
                // Closes the dialog as soon as the request starts, without waiting for a reply.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps the angle to the person in that seat. Angles 0 and 180 are team 1's pair, 60 and 240
     * team 2's pair, and 120 and 300 team 3's pair, matching the grouping in addTeamPoints and
     * ScoreTask.
     */
    private void updateTeamLabel() {
        Log.i("==>", (int) currentAngle + "set");
        if (currentAngle == 0) {
            nameText.setText(settings.getPersonDown());
        }
        if (currentAngle == 60) {
            nameText.setText(settings.getPersonRight());
        }
        if (currentAngle == 180) {
            nameText.setText(settings.getPersonTop());
        }
        if (currentAngle == 240) {
            nameText.setText(settings.getPersonLeft());
        }
        if (currentAngle == 120) {
            nameText.setText(settings.getPersonDownBanafsh());
        }
        if (currentAngle == 300) {
            nameText.setText(settings.getPersonTopBanafsh());
        }
    }

    /**
     * Clears timerCancelled first; otherwise a flag left over from a pause or an earlier round end
     * would cancel this countdown on its first tick.
     */
    public void startRoundTimer(long time) {
        timerCancelled = false;
        roundTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onFinish() {
                // Ends the round. It hides the word area, locks pause and table taps, stops the
                // timer sound and plays the stop sound, then runs the shake and "tamam"
                // animations.
                findViewById(R.id.clWord).setVisibility(View.INVISIBLE);
                pauseImage.setClickable(false);
                roundActive = false;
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

                wordLayout.setVisibility(View.INVISIBLE);
                stopSound = createSound(R.raw.stop_sound);
                stopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        stopSound.start();
                    }
                });
                nameText.startAnimation(shakeAnim);
                okImage.startAnimation(tamamAnim);
                wordText.setVisibility(View.INVISIBLE);

                tableImage.setClickable(false);
                timerCancelled = true;
                // In mode 1, the round is scored at the moment time runs out, against whichever
                // seat currentAngle points at.
                if (settings.getGameMode() == 1) {
                    addTeamPoints();
                    Log.i("point","00point1 : " + team1Score + " point2 : " +team2Score);

                }

                // The shared tamamAnim is given a new listener each round, replacing the previous
                // one. Its end decides between victory and the next round.
                tamamAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        wordLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetWordProgress();
                        pauseImage.setClickable(true);
                        roundActive = false;
                        if (settings.getGameMode() == 1) {
                            team1PointsText.setText(team1Score + "");
                            team2PointsText.setText(team2Score + "");
                            team3PointsText.setText(team3Score + "");

                            // Integer division gives a majority of the configured rounds. For
                            // example, 5 rounds gives 5/2+1 = 3, and 4 rounds also gives 3.
                            int victoryCond = (settings.getRound() / 2) + 1;
                            Log.i("point","01point1 : " + team1Score + " point2 : " +team2Score);

                            // Scores grow by whole points, so the double values reach the int
                            // target exactly. Two teams can reach it in the same round, and
                            // showVictory is still called only once here.
                            if (team1Score == victoryCond || team2Score == victoryCond || team3Score == victoryCond) {
                                showVictory();
                                Log.i("point","02point1 : " + team1Score + " point2 : " +team2Score);
                            } else {
                                roundText.setVisibility(View.VISIBLE);
                                okImage.setVisibility(View.INVISIBLE);
                                roundNumber++;
                                // Labels exist only for rounds 2 to 7. A higher round number
                                // leaves the previous text on roundText.
                                switch (roundNumber) {
                                    case 2:
                                        roundText.setText("دور دوم");
                                        break;
                                    case 3:
                                        roundText.setText("دور سوم");
                                        break;
                                    case 4:
                                        roundText.setText("دور چهارم");
                                        break;
                                    case 5:
                                        roundText.setText("دور پنجم");
                                        break;
                                    case 6:
                                        roundText.setText("دور ششم");
                                        break;
                                    case 7:
                                        roundText.setText("دور هفتم");
                                        break;
                                }
                            }
                        }
                        // Mode 2 ends on round count alone. Bar-based endings come from ScoreTask.
                        if (settings.getGameMode() == 2) {
                            if (roundNumber == settings.getRound()) {
                                showVictory();
                            } else {
                                roundText.setVisibility(View.VISIBLE);
                                okImage.setVisibility(View.INVISIBLE);
                                wordLayout.setVisibility(View.GONE);
                                roundNumber++;
                                switch (roundNumber) {
                                    case 2:
                                        roundText.setText("دور دوم");
                                        break;
                                    case 3:
                                        roundText.setText("دور سوم");
                                        break;
                                    case 4:
                                        roundText.setText("دور چهارم");
                                        break;
                                    case 5:
                                        roundText.setText("دور پنجم");
                                        break;
                                    case 6:
                                        roundText.setText("دور ششم");
                                        break;
                                    case 7:
                                        roundText.setText("دور هفتم");
                                        break;
                                }
                            }
                        }
                        // The round label fades in. When that animation ends, its listener hides
                        // the label and gives back a full-size, clickable start button for the
                        // next round.
                        roundText.setVisibility(View.VISIBLE);

                        roundText.startAnimation(unfadeAnim);
                        pauseImage.clearAnimation();

                        unfadeAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                roundText.setVisibility(View.INVISIBLE);
                                startButton.setImageResource(R.drawable.btn_shoro);
                                startButton.setScaleX(1f);
                                startButton.setScaleY(1f);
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

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling here stops later ticks, but this tick still saves timeLeft and hides
                // the start button.
                if (timerCancelled) {
                    this.cancel();
                }

                timeLeft = millisUntilFinished;
                startButton.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    /**
     * log(47)/log(50) is about 0.984, so both channels play at roughly 0.016 of full volume.
     */
    void  setLowVolume(MediaPlayer mp){
        int maxVolume =50;
        int currVolume=47;
        float logRatio=(float)(Math.log(currVolume)/Math.log(maxVolume));
        mp.setVolume(1-logRatio,1-logRatio);
    }

    /**
     * log(1) is 0, so the ratio is 0 and both channels play at full volume 1.0.
     */
    void setNormalVolume(MediaPlayer mp){
        int maxVolume =50;
        int currVolume=1;
        float logRatio=(float)(Math.log(currVolume)/Math.log(maxVolume));
        mp.setVolume(1-logRatio,1-logRatio);
    }

    /**
     * onCreate calls this before setContentView. It needs a support action bar to be present.
     */
    @Override
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }

    /**
     * The order of steps matters. wordProgress must be found before resetWordProgress, settings
     * must be set before onCreate reads the game mode, and the word pool must load before the
     * first onShoro.
     */
    public void initViews() {

        // A tap on the word area goes through onWordClick to markCorrect.
        findViewById(R.id.clWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWordClick(v);
            }
        });
        videoAnim = AnimationUtils.loadAnimation(OnGamesixActivity.this, R.anim.video_anim);
        recordPoint=(ImageView)findViewById(R.id.ivRecordVideoPoint);
        recordPoint.setVisibility(View.INVISIBLE);

        wordLayout = (ConstraintLayout) findViewById(R.id.clWord);
        judgeButton = (ImageView) findViewById(R.id.ivJudge);

        judgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJudgeDialog();
            }
        });

        // remove the old words database file
        File file = new File("/data/data/ir.ixvavan.www.dowr/databases/db_words");
        // Tries a plain delete, then a delete through the canonical path. If the file still
        // exists, it tries Context.deleteFile with the bare file name.
        file.delete();
        if (file.exists()){
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()){
                getApplicationContext().deleteFile(file.getName());
            }
        }

        //<editor-fold desc="UI Elements">
        wordProgress = (RoundCornerProgressBar) findViewById(R.id.progressWord);
        // At this point wordTimer and progressTimer are still null, so this call only sets the
        // bar's colour, maximum and starting fill.
        resetWordProgress();

        pauseDialog = new Dialog(this);
        gameSettings = AppPreferences.getInstance();

        // Integer arithmetic, with the multiplication done first. For example, 3 rounds and 6
        // players give 3*109835/(6/2) = 109835. The player count must be at least 2, or the
        // divisor becomes 0.
        maxProgress = gameSettings.getRound() * 109835 / (gameSettings.getPlayerCount() / 2);
        team1Bar = (IconRoundCornerProgressBar) findViewById(R.id.pointPB01);
        team2Bar = (IconRoundCornerProgressBar) findViewById(R.id.pointPB02);
        team3Bar = (IconRoundCornerProgressBar) findViewById(R.id.pointPB03);
        team1Bar.setMax(maxProgress);
        team2Bar.setMax(maxProgress);
        team3Bar.setMax(maxProgress);

        // All bars start full. In mode 2, ScoreTask drains them from here.
        team1Bar.setProgress(maxProgress);
        team2Bar.setProgress(maxProgress);
        team3Bar.setProgress(maxProgress);

        team1Bar.setIconImageResource(R.drawable.transparent1);
        team2Bar.setIconImageResource(R.drawable.transparent1);
        team3Bar.setIconImageResource(R.drawable.transparent1);

        roundText = (TextView) findViewById(R.id.textViewAmade);

        nameText = (TextView) findViewById(R.id.textName);
        wordText = (TextView) findViewById(R.id.textViewWord);
        team1PointsText = (TextView) findViewById(R.id.textPointTeam01);
        team2PointsText = (TextView) findViewById(R.id.textPointTeam02);
        team3PointsText = (TextView) findViewById(R.id.textPointTeam03);
        name2Text = (TextView) findViewById(R.id.textName02);
        name3Text = (TextView) findViewById(R.id.textName03);
        name4Text = (TextView) findViewById(R.id.textName04);
        name5Text = (TextView) findViewById(R.id.textName05);
        name6Text = (TextView) findViewById(R.id.textName06);
        roundText.setVisibility(View.INVISIBLE);

        roundAnim = AnimationUtils.loadAnimation(this, R.anim.main_round);
        settings = AppPreferences.getInstance();
        // These first players are built while lowVolume is false. Each is replaced before it is
        // played.
        victorySound = createSound(R.raw.vicoty);
        correctSound = createSound(R.raw.wright);
        tableImage = (ImageView) findViewById(R.id.imageViewTable);
        tableImage.setClickable(false);
        okImage = (ImageView) findViewById(R.id.imageViewTamam);
        pauseImage = (ImageView) findViewById(R.id.imagePause);
        startButton = (ImageView) findViewById(R.id.btn_shoro);
        tamamAnim = AnimationUtils.loadAnimation(this, R.anim.tamam);
        pulseAnim = AnimationUtils.loadAnimation(this, R.anim.nrz_anim);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        shineAnim = AnimationUtils.loadAnimation(this, R.anim.shine_round);
        unfadeAnim = AnimationUtils.loadAnimation(this, R.anim.unfade_anim);

        usedWords = new ArrayList<>();

        indexList = new ArrayList<Integer>();
        startButton.startAnimation(pulseAnim);
        nextWordLayout = (RelativeLayout) findViewById(R.id.RelativeNextWord);
        // The skip-word panel is shown only when the next-word setting is on.
        if(gameSettings.isNextWord()){
            nextWordLayout.setVisibility(View.VISIBLE);
        } else {
            nextWordLayout.setVisibility(View.INVISIBLE);
        }

        loadWords();

        //</editor-fold>

        videoView = (TextureView) findViewById(R.id.layout_video);

        recordVideoButton = (ImageView) findViewById(R.id.ivRecordVideo);
        // The button has three outcomes. If a recording is armed, a tap cancels it; while a
        // recording runs, taps are ignored; otherwise the consent dialog opens.
        recordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordReady) {
                    recordReady = false;
                    recordVideoButton.setImageResource(R.drawable.game_clapper_open);
                    Toast.makeText(OnGamesixActivity.this, "ضبط ویدیو لغو شد", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (camera != null) {
                    return;
                }

                showRecordWarning();
            }
        });
    }

    /**
     * Restarts the per-word clock, then draws at random. For example, with three words left,
     * nextInt(3) might return 1, and that word is shown, marked as played and removed, leaving
     * two.
     */
    public void pickNextWord() {
        roundStartTime = (currentSeconds());
        Random random = new Random();
        // If the reload returns an empty list, nextInt(0) throws IllegalArgumentException, so the
        // database must supply at least one word.
        if (wordList.size() < 1) {
            loadWords();
        }
        int wordIndex = random.nextInt(wordList.size());
        String word = wordList.get(wordIndex).getValue();
        // Marks the word as played in the database by its key before it leaves the local pool.
        DatabaseHelper.getInstance().markWordPlayed(wordList.get(wordIndex).key);
        wordList.remove(wordIndex);
        wordText.setText(word);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3003 is used only when all three permissions were already held, so the recording
        // can be armed at once.
        if (requestCode == recordVideoCode && resultCode == RESULT_OK) {
            Toast.makeText(this, "بعد از شروع بازی ویدیو شما ضبط خواهد شد", Toast.LENGTH_LONG).show();
            recordReady = true;
            recordVideoButton.setImageResource(R.drawable.game_clapper_close);
        }

        // After the first consent, a second dialog lists the needed permissions under code 3002.
        if(requestCode == recordSettingsCode && resultCode == RESULT_OK)
        {
            InfoDialog.show(this, permissionRequestCode, "دسترسی ها", "برای ضبط و ذخیره ویدیو و صدا به دسترسی های زیر احتیاج داریم \n\n *دوربین  * حافظه خارجی *ضبط صدا");
        }

        // Starts the runtime requests. It asks for the camera (code 0), or for audio (code 2) if
        // the camera is already granted. onRequestPermissionsResult carries on from there.
        if(requestCode == permissionRequestCode && resultCode == RESULT_OK)
        {
            if((ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},2);

            }
            else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},0);

            }
        }

    }

    public void onAmadeClicked(View view) {

    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            if (settings.getGameMode() == 2) {
                scoreTask.cancel(true);
            }

            finish();
        }
        backPressed = true;
        Toast.makeText(this, "برای رفتن به خانه دوبار کلیک کنید", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_on_game_six);
        initViews();

        // ScoreTask is made only in mode 2. Mode 1 scores through addTeamPoints instead.
        if (settings.getGameMode() == 2) {
            scoreTask = new ScoreTask();
        }

        showTeamNames();
        wordText.setVisibility(View.INVISIBLE);
        okImage.setVisibility(View.INVISIBLE);
        // The table starts at angle 0, so the bottom seat holds the first turn.
        nameText.setText(gameSettings.getPersonDown());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameSettings.isReward()) {
            gameSettings.setReward(false);
        }
        // Whatever way the screen closes, its clocks stop and its sounds, recorder and camera are
        // let go.
        timerCancelled = true;
        for (CountDownTimer timer : new CountDownTimer[]{roundTimer, wordTimer, progressTimer})
            if (timer != null)
                timer.cancel();
        if (scoreTask != null)
            scoreTask.cancel(true);
        for (MediaPlayer sound : new MediaPlayer[]{correctSound, stopSound, timerSound, victorySound})
            if (sound != null)
                sound.release();
        releaseCamera();
    }

    /**
     * Skips the word. It saves the word with flag "1" and the seconds spent, draws another and
     * restarts the bar. The table does not turn, so the same seat keeps playing.
     */
    public void onNextWordClicked(View view) {
        DatabaseHelper.getInstance().saveWordLevel(
                wordText.getText().toString(),
                "1",
                "" + (currentSeconds()- roundStartTime),
                "6"
        );
        pickNextWord();
        adjustWordSize();
        startWordTimer();
        usedWords.add(wordText.getText().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (roundTimer != null && roundNumber < settings.getRound()) {
            pauseDialog.dismiss();
            showPauseDialog();
        }
    }

    public void onPauseClicked(View view) {
        showPauseDialog();
        pauseImage.clearAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    }
                } else {
                    Toast.makeText(this, "متاسفانه به دلیل عدم دادن دسترسی به دوربین امکان ضبط ویدیو وجود ندارد", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                String message = "";
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordReady = true;
                    message = "بعد از شروع بازی ویدیو شما ضبط خواهد شد";
                } else {
                    message = "متاسفانه به دلیل عدم دادن دسترسی به حافظه خارجی امکان ذخیره ویدیو وجود ندارد";
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                break;
            case 2:
            String messageS;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                    else
                    {
                        recordReady = true;
                        messageS = "بعد از شروع بازی ویدیو شما ضبط خواهد شد";
                    }
                } else {
                    messageS = "متاسفانه به دلیل عدم دادن دسترسی به ضبط صدا امکان ضبط ویدیو وجود ندارد";
                }
                Toast.makeText(this, messageS, Toast.LENGTH_LONG).show();

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts a round. It arms any pending recording, shows the word area, hides the side names,
     * starts the word bar, the timer sound, the first word and, in mode 2, ScoreTask, and then
     * starts the round countdown.
     */
    public void onShoro(View v) {

        if (recordReady) {
            recordPoint.setVisibility(View.VISIBLE);
            recordPoint.startAnimation(videoAnim);
            recordReady = false;
            tableImage.setImageResource(R.drawable.table_camera6);
            // The camera and recorder are prepared on the thread pool so that set-up does not
            // block the UI thread. If preparation fails, the screen closes.
            new StartRecordingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            // Every sound created after this point plays quietly while the recording runs.
            lowVolume=true;
        }
        else
        {
            lowVolume=false;
        }

        wordLayout.setVisibility(View.VISIBLE);

        judgeButton.setVisibility(View.GONE);

        recordVideoButton.setVisibility(View.GONE);
        findViewById(R.id.clWord).setVisibility(View.VISIBLE);
        findViewById(R.id.clName2).setVisibility(View.INVISIBLE);
        findViewById(R.id.clName3).setVisibility(View.INVISIBLE);
        findViewById(R.id.clName4).setVisibility(View.INVISIBLE);
        findViewById(R.id.clName5).setVisibility(View.INVISIBLE);
        findViewById(R.id.clName6).setVisibility(View.INVISIBLE);
        startWordTimer();
        pauseImage.startAnimation(pulseAnim);
        // Both flags are set before the round countdown starts. roundActive enables taps, and
        // clearing timerCancelled lets the word bar and ScoreTask run.
        roundActive = true;
        timerCancelled = false;
        tableImage.setClickable(true);
        name2Text.setVisibility(View.INVISIBLE);
        name3Text.setVisibility(View.INVISIBLE);
        name4Text.setVisibility(View.INVISIBLE);
        name5Text.setVisibility(View.INVISIBLE);
        name6Text.setVisibility(View.INVISIBLE);


        if (timerSound != null) {
            timerSound.reset();
            timerSound.release();
            timerSound = null;
        }
        timerSound = createSound(R.raw.timer_sound_ok_2);
        timerSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                timerSound.start();
            }
        });
        // The start button cannot be tapped again until the round-end animation restores its
        // image, scale and clickability.
        startButton.setImageResource(R.drawable.transparent1);
        startButton.setScaleX(0.001f);
        startButton.setScaleY(0.001f);
        startButton.setClickable(false);
        wordText.setVisibility(View.VISIBLE);
        pickNextWord();
        if (settings.getGameMode() == 2) {
            if (!scoreTaskStarted) {
                // On the thread pool, so it does not wait behind other AsyncTasks, such as
                // StartRecordingTask, that share the default serial executor.
                scoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                scoreTaskStarted = true;
            }
        }
        usedWords.add(wordText.getText().toString());
        adjustWordSize();
        // Timer setting 1 gives 56000 ms and setting 2 gives 109000 ms.
        if (settings.getTimer()==1){
            timerDuration=56000;
        }

        if(settings.getTimer()==2){
            timerDuration=109000;
        }
        startRoundTimer(timerDuration);
    }

    /**
     * Runs the same steps as markCorrect, but is reached from the table picture's click instead of
     * the word area.
     */
    public void onTableclick(View view) {
        resetWordProgress();
        if (roundActive) {
            startWordTimer();
            if (clickEnabled) {
                if (correctSound != null) {
                    correctSound.reset();
                    correctSound.release();
                    correctSound = null;
                }
                correctSound = createSound(R.raw.wright);
                correctSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        correctSound.start();
                    }
                });

                DatabaseHelper.getInstance().saveWordLevel(
                        wordText.getText().toString(),
                        "0",
                        "" + (currentSeconds() - roundStartTime) ,
                        "6"
                );
                pickNextWord();
                adjustWordSize();
                usedWords.add(wordText.getText().toString());
                rotateSector();
                updateTeamLabel();
            }
            clickEnabled = false;
            tableImage.setClickable(clickEnabled);
            wordLayout.setClickable(clickEnabled);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                    tableImage.setClickable(clickEnabled);
                    wordLayout.setClickable(clickEnabled);
                }
            }, 1200);
        }
    }

    public void onWordClick(View view) {
        markCorrect();
    }

    /**
     * Moves one seat, and one more if it lands on the losing team's seat. For example, with
     * losingTeam 1 and sectorIndex 5, the index wraps to 0, which is team 1's, so it moves on to 1
     * and the angle grows by 120.
     */
    public void rotateSector() {
        sectorIndex++;
        if (sectorIndex == 6) sectorIndex = 0;
        float oldAngle = currentAngle;
        currentAngle += 60f;

        // skip the sectors of the team that has already lost
        if (losingTeam == 1) {
            // For teams 1 and 2, the extra step never passes 5 (0 goes to 1, 3 to 4, 1 to 2, 4 to
            // 5), so no second wrap is needed.
            if (sectorIndex == 0||sectorIndex == 3) {
                sectorIndex++;
                currentAngle += 60f;

            }

        } else if (losingTeam == 2) {
            if (sectorIndex == 1||sectorIndex == 4) {
                sectorIndex++;
                currentAngle += 60f;
            }

        } else if (losingTeam == 3) {
            if (sectorIndex == 2||sectorIndex == 5) {
                sectorIndex++;
                // Team 3's seat 5 steps to 6, so the index wraps to 0 here.
                if(sectorIndex == 6){sectorIndex = 0;}
                currentAngle += 60f;

            }
        }

        ImageView nameBackground = (ImageView) findViewById(R.id.ivBg1);
        // The name background takes the team colour of the new seat.
        if(sectorIndex == 0 || sectorIndex == 3) {
            nameBackground.setImageResource(R.drawable.game_down_bname_red);
        } else if (sectorIndex == 1||sectorIndex == 4) {
            nameBackground.setImageResource(R.drawable.game_down_bname_blue);
        } else {
            nameBackground.setImageResource(R.drawable.game_down_bname_purple);
        }
        // Animates from the old angle to the new one before the modulo. For example, 300 to 360
        // turns forward, and the stored value then becomes 0.
        RotateAnimation rotateAnimation = new RotateAnimation(
                oldAngle, currentAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        currentAngle %= 360;
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillEnabled(true);
        // Keeps the table turned after the animation ends instead of snapping back.
        rotateAnimation.setFillAfter(true);
        tableImage.startAnimation(rotateAnimation);
    }


    /**
     * The two teams not holding the table each gain a point. For example, at angle 60 (team 2's
     * seat), team 1 and team 3 each get 1.
     */
    public void addTeamPoints() {

        if(currentAngle == 0 || currentAngle == 180) {
            team2Score = team2Score +1;
            team3Score = team3Score +1;

        }
        if(currentAngle == 60 || currentAngle == 240) {
            team1Score = team1Score +1;
            team3Score = team3Score +1;

        }
        if(currentAngle == 300 || currentAngle == 120) {
            team1Score = team1Score +1;
            team2Score = team2Score +1;

        }
    }


    public void showPauseDialog() {
        // Any pause ends a running recording, and the video is saved then.
        stopRecording();
        if (roundActive) {
            if (timerSound != null) {
                timerSound.reset();
                timerSound.release();
                timerSound = null;
            }
            // Makes every running CountDownTimer cancel itself on its next tick, and makes
            // ScoreTask idle. The round timer is also stopped at once: a resume within its 1 s tick
            // would clear the flag before it is seen.
            timerCancelled = true;
            if (roundTimer != null)
                roundTimer.cancel();
        }
        // Each call builds a new dialog and overwrites the field. onPause dismisses the previous
        // dialog before calling this.
        pauseDialog = new Dialog(this);
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pause, null);
        pauseDialog.setContentView(view);
        pauseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pauseDialog.show();
        final ImageView homeBtn = (ImageView) view.findViewById(R.id.pause_home_btn);
        final ImageView retryBtn = (ImageView) view.findViewById(R.id.pause_retry_btn);
        final ImageView pausePlay = (ImageView) view.findViewById(R.id.pause_play_btn);
        ListView previousWords = (ListView) view.findViewById(R.id.listViewPreviousWords);
        // The list shows every word drawn so far from usedWords.
        previousWordsAdapter = new PreviousWordAdapter(this, usedWords);
        previousWords.setAdapter(previousWordsAdapter);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart is refused in reward mode. Otherwise this screen finishes and a fresh
                // instance starts, and onDestroy frees this one's timers, sounds and camera.
                if (gameSettings.isReward()) {
                    Toast.makeText(getApplicationContext(), "این گزینه در حالت جایزه غیر فعال می باشد", Toast.LENGTH_LONG).show();
                } else {
                    if (settings.getGameMode() == 2) {
                        scoreTask.cancel(true);
                    }
                    finish();
                    if (roundActive) {
                        if (timerSound != null) {
                            timerSound.reset();
                            timerSound.release();
                            timerSound = null;
                        }
                    }
                    pauseDialog.dismiss();
                    timerCancelled = true;
                    Intent intent = new Intent(getApplicationContext(), OnGamesixActivity.class);
                    startActivity(intent);
                }
            }
        });
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getGameMode() == 2) {
                    scoreTask.cancel(true);
                }
                pauseDialog.dismiss();
                finish();
            }
        });
        // Resumes play. If a round is running, it restarts the timer sound at the matching offset
        // and rebuilds the round countdown and the word bar countdown from the saved remaining
        // times.
        pausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseImage.startAnimation(pulseAnim);
                if (roundActive) {
                    // For example, with timeLeft 50000, the timer sound seeks to 109835 - 50000 =
                    // 59835 ms.
                    resumePosition = (int) (109835 - timeLeft);
                    if (timerSound != null) {
                        timerSound.reset();
                        timerSound.release();
                        timerSound = null;
                    }
                    timerSound = createSound(R.raw.timer_sound_ok_2);
                    timerSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            timerSound.seekTo((int) resumePosition);
                            timerSound.start();
                        }
                    });
                    // Cleared before the new countdowns start. Otherwise their first tick would
                    // see the pause flag and cancel them.
                    timerCancelled = false;
                    // This resumed round countdown is stored in roundTimer, so the next pause stops
                    // it at once.
                    roundTimer = new CountDownTimer(timeLeft, 1000) {

                        @Override
                        public void onFinish() {
                            // Ends a resumed round with the same scoring and round steps as
                            // startRoundTimer's onFinish.
                            roundActive = false;
                            pauseImage.setClickable(false);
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
                            stopSound = createSound(R.raw.stop_sound);
                            stopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    stopSound.start();
                                }
                            });
                            nameText.startAnimation(shakeAnim);
                            okImage.startAnimation(tamamAnim);
                            wordText.setVisibility(View.INVISIBLE);
                            wordLayout.setVisibility(View.GONE);

                            tableImage.setClickable(false);

                            if (settings.getGameMode() == 1) {
                                addTeamPoints();
                            }


                            timerCancelled = true;
                            tamamAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    wordLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    resetWordProgress();
                                    pauseImage.setClickable(true);
                                    roundActive = false;


                                    if (settings.getGameMode() == 1) {
                                        team1PointsText.setText(team1Score + "");
                                        team2PointsText.setText(team2Score + "");
                                        team3PointsText.setText(team3Score + "");

                                        int victoryCond = (settings.getRound() / 2) + 1;


                                        if (team1Score == victoryCond || team2Score == victoryCond || team3Score == victoryCond) {
                                            showVictory();
                                        } else {
                                            roundText.setVisibility(View.VISIBLE);
                                            okImage.setVisibility(View.INVISIBLE);
                                            wordLayout.setVisibility(View.GONE);
                                            roundNumber++;
                                            switch (roundNumber) {
                                                case 2:
                                                    roundText.setText("دور دوم");
                                                    break;
                                                case 3:
                                                    roundText.setText("دور سوم");
                                                    break;
                                                case 4:
                                                    roundText.setText("دور چهارم");
                                                    break;
                                                case 5:
                                                    roundText.setText("دور پنجم");
                                                    break;
                                                case 6:
                                                    roundText.setText("دور ششم");
                                                    break;
                                                case 7:
                                                    roundText.setText("دور هفتم");
                                                    break;
                                            }
                                        }
                                    }
                                    if (settings.getGameMode() == 2) {
                                        if (roundNumber == settings.getRound()) {
                                            showVictory();
                                        } else {
                                            roundText.setVisibility(View.VISIBLE);
                                            okImage.setVisibility(View.INVISIBLE);
                                            roundNumber++;
                                            switch (roundNumber) {
                                                case 2:
                                                    roundText.setText("دور دوم");
                                                    break;
                                                case 3:
                                                    roundText.setText("دور سوم");
                                                    break;
                                                case 4:
                                                    roundText.setText("دور چهارم");
                                                    break;
                                                case 5:
                                                    roundText.setText("دور پنجم");
                                                    break;
                                                case 6:
                                                    roundText.setText("دور ششم");
                                                    break;
                                                case 7:
                                                    roundText.setText("دور هفتم");
                                                    break;
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // On this path, the round-label fade and the start button restore
                            // begin at once, running beside the tamam animation, not after it.
                            roundText.setVisibility(View.VISIBLE);
                            roundText.startAnimation(unfadeAnim);
                            pauseImage.clearAnimation();
                            unfadeAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    roundText.setVisibility(View.INVISIBLE);
                                    startButton.setImageResource(R.drawable.btn_shoro);
                                    startButton.setScaleX(1f);
                                    startButton.setScaleY(1f);
                                    startButton.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });


                        }

                        @Override
                        public void onTick(long millisUntilFinished) {

                            if (timerCancelled) {
                                this.cancel();
                            }
                            timeLeft = millisUntilFinished;
                        }
                    }.start();
                    // Continues the word bar with the same formula as startWordTimer. For example,
                    // with barTimeLeft 6000, the bar starts at 18571 - 6000 = 12571.
                    progressTimer = new CountDownTimer(barTimeLeft, 10) {
                        @Override
                        public void onFinish() {
                            wordProgress.setClickable(true);
                            wordProgress.setProgressBackgroundColor(0xFF6DFA7B);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (timerCancelled) {
                                this.cancel();
                            }
                            barTimeLeft = millisUntilFinished;
                            wordProgress.setProgress(18571 - millisUntilFinished);
                        }
                    }.start();
                }
                pauseDialog.dismiss();
            }
        });
        // Cancelling by back or an outside tap reopens the dialog, so play resumes only through
        // the play button.
        pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pauseDialog.dismiss();
                showPauseDialog();
            }
        });

    }

    /**
     * Shows the end dialog with winners, punishment text and restart or home buttons. The cancel
     * listener calls it again, so it can run many times.
     */
    public void showVictory() {

        if (!victoryShown) {
            if (victorySound != null) {
                victorySound.reset();
                victorySound.release();
                victorySound = null;
            }
            victorySound = createSound(R.raw.vicoty);
            victorySound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    victorySound.start();
                }
            });
        }
        victoryShown = true;

        final Dialog victoryDialog = new Dialog(OnGamesixActivity.this);
        victoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_victory, null);
        victoryDialog.setContentView(view);
        victoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        victoryDialog.show();

        final ImageView shiningview = (ImageView) view.findViewById(R.id.vic_shine);
        final ImageView retryButton = (ImageView) view.findViewById(R.id.vic_retry);
        final ImageView homeButton = (ImageView) view.findViewById(R.id.vic_home);
        // Starts the shine animation on the highlight image behind the dialog content.
        shiningview.setAnimation(shineAnim);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameSettings.isReward()) {
                    Toast.makeText(getApplicationContext(), "این گزینه در حالت جایزه غیر فعال می باشد", Toast.LENGTH_LONG).show();
                } else {

                    if (settings.getGameMode() == 2) {
                        scoreTask.cancel(true);
                    }
                    finish();

                    // Stops the timer sound only if a round is still running when restart is
                    // chosen.
                    if (roundActive) {
                        timerSound.stop();
                    }
                    victoryDialog.dismiss();
                    timerCancelled = true;
                    Intent intent = new Intent(getApplicationContext(), OnGamesixActivity.class);
                    startActivity(intent);
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getGameMode() == 2) {
                    scoreTask.cancel(true);
                }
                finish();
                victoryDialog.dismiss();
            }
        });
        // As with the pause dialog, cancelling reopens the victory dialog. Only its buttons leave
        // it.
        victoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                victoryDialog.dismiss();
                showVictory();
            }
        });
        ConstraintLayout losersLayout = (ConstraintLayout) view.findViewById(R.id.clLoosers);
        FontText losersText = (FontText) view.findViewById(R.id.tvLoosers);
        FontText tvPunish = (FontText) view.findViewById(R.id.tvLoosersPunish);
        FontText winnersText = (FontText) view.findViewById(R.id.tvWinner);
        ImageView winnersBackground = (ImageView) view.findViewById(R.id.ivWinnerBg);
        ImageView losersBackground = (ImageView) view.findViewById(R.id.ivLooserBg);

        if(judgeText.length() == 0) {
            losersLayout.setVisibility(View.GONE);
        }

        tvPunish.setText(judgeText);
        // The winners are the team whose score is strictly below both others. For example, mode 2
        // scores of 300, 250 and 120 give team 3, the purple pair. A tie for the lowest matches no
        // branch, so the winner line keeps its layout text.
        if (team1Score > team3Score & team2Score > team3Score) {
            winnersBackground.setImageResource(R.drawable.game_down_bname_purple);
            winnersText.setText("برندگان بازی  " + settings.getPersonTopBanafsh() + " و " + settings.getPersonDownBanafsh());
        }

        if (team1Score > team2Score & team3Score > team2Score) {
            winnersBackground.setImageResource(R.drawable.game_down_bname_blue);
            winnersText.setText("برندگان بازی  " + settings.getPersonRight() + " و " + settings.getPersonLeft());
        }
        if (team3Score > team1Score & team2Score > team1Score) {
            winnersBackground.setImageResource(R.drawable.game_down_bname_red);
            winnersText.setText("برندگان بازی  " + settings.getPersonTop() + " و " + settings.getPersonDown());
        }

        // The punishment line names the team stored in losingTeam; with none out, the slowest team.
        if (losingTeam == 0)
            losingTeam = team1Score >= team2Score && team1Score >= team3Score ? 1 : team2Score >= team3Score ? 2 : 3;
        // After the fallback above, losingTeam is 1 to 3, so exactly one of these branches fills
        // the punishment line.
        if(losingTeam == 1) {
            losersBackground.setImageResource(R.drawable.game_down_bname_red);
            losersText.setText("مجازات  " + settings.getPersonTop() + " و " + settings.getPersonDown());

        }
        if(losingTeam == 2) {
            losersBackground.setImageResource(R.drawable.game_down_bname_blue);
            losersText.setText("مجازات  " + settings.getPersonRight() + " و " + settings.getPersonLeft());

        }
        if(losingTeam == 3) {
            losersBackground.setImageResource(R.drawable.game_down_bname_purple);
            losersText.setText("مجازات  " + settings.getPersonTopBanafsh() + " و " + settings.getPersonDownBanafsh());
        }
    }

    /**
     * A 13000 ms countdown with 10 ms ticks. The bar runs from 18571 - 13000 = 5571 up toward
     * 18571. markCorrect and onTableclick call resetWordProgress before it, which cancels the
     * previous word countdown.
     */
    public void startWordTimer() {
        wordProgress.setProgressBackgroundColor(0xFFFCD78E);
        wordProgress.setClickable(false);
        wordProgress.setMax(18571);
        wordTimer = new CountDownTimer(13000, 10) {
            @Override
            public void onFinish() {
                wordProgress.setClickable(true);
                wordProgress.setProgressBackgroundColor(0xFF6DFA7B);
                // When the word time runs out, the hint about the skip button appears only while
                // the stored hint count is below 6 and the next-word setting is on, and each
                // showing adds one to the count.
                if (AppPreferences.getInstance().getHelpHardWordCount() < 6 && AppPreferences.getInstance().isNextWord()) {
                    Toast.makeText(OnGamesixActivity.this, "کلمه سخته ؟ دکمه کمکی فعال شد", Toast.LENGTH_LONG).show();
                    AppPreferences.getInstance().incrementHelpHardWord();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (timerCancelled) {
                    this.cancel();
                }
                barTimeLeft = millisUntilFinished;
                wordProgress.setProgress(18571 - millisUntilFinished);
            }
        };
        wordTimer.start();
    }

    /**
     * 5571 equals 18571 - 13000, so the reset bar matches the value a fresh wordTimer starts from.
     */
    public void resetWordProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (wordTimer != null) {
            wordTimer.cancel();
        }
        wordProgress.setProgressBackgroundColor(0xFFFCD78E);
        wordProgress.setClickable(false);
        wordProgress.setMax(18571);
        wordProgress.setProgress(5571);
    }

    /**
     * Acts only while a recording runs. It stops the blinking dot, releases the recorder and
     * camera, reports the save, restores the normal table picture, hides the preview and sets
     * MainActivity.videosChanged.
     */
    void stopRecording(){
        if (camera!= null){
            recordPoint.clearAnimation();
            videoAnim.cancel();
            recordPoint.setVisibility(View.INVISIBLE);
            releaseCamera();

            InfoDialog.show(this, 9000, "", "ویدیو شما ذخیره شد .");
            tableImage.setImageResource(R.drawable.game_table_6p);
            videoView.setVisibility(View.GONE);
            MainActivity.videosChanged = true;
        }
    }

    /**
     * Uses code 3003 if camera, audio and storage are all granted, so consent arms the recording
     * at once. Otherwise it uses 3001, which leads onActivityResult into the permission chain.
     */
    void showRecordWarning(){
        int requestCode=(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? recordVideoCode : recordSettingsCode);
        InfoDialog.show(this, requestCode,"ثبت خاطرات","اتفاقات جالبی که هنگام بازی میوفته رو میتونی ضبط کنی و یکی از ویدیوهای جذابت رو برای شرکت در مسابقه به ما ارسال کنی.");
    }

    /**
     * Prepares and starts the recorder off the UI thread. A failed start releases the camera and
     * finishes the screen in onPostExecute.
     */
    class StartRecordingTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean recordInBackground(Void... params) {
            if (prepareRecorder()) {
                mediaRecorder.start();
                return true;
            } else {
                releaseCamera();
                return false;
            }
        }

        protected void onRecordingFinished(Boolean recording) {
            if (!recording) {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return recordInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRecordingFinished(result);
        }
    }

    /**
     * Mode 2's scorer. Every 100 ms while play runs, it charges the holding team and publishes the
     * new totals. updateScores then moves the bars, marks the team out, awards trophy icons and
     * ends the game when two bars are empty.
     */
    private class ScoreTask extends AsyncTask<Void, Double, Void> {

        /**
         * These initialisers run when onCreate builds the task, so they copy the scores at that
         * moment, which are all 0.
         */
        double team1Seconds = team1Score;
        double team2Seconds = team2Score;
        double team3Seconds = team3Score;

        protected Void scoreInBackground(Void... params) {
            // Runs at most 12*60*50 = 36000 passes of at least 100 ms each, about 3600 s. Passes
            // made while paused also count.
            for (int i = 0; i < (12 * 60) * 50; i++) {
                if (isCancelled()) {
                    break;
                }
                // While paused, a pass only sleeps and scores nothing.
                if (timerCancelled) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // For example, 5 s of team 1 holding the table gives 50 passes, which adds 50
                    // to team1Score and 5.0 to team1Seconds.
                    if (currentAngle == 0 || currentAngle == 180) {
                        team1Score = team1Score + 1;
                        team1Seconds = team1Seconds + 0.1;
                    }
                    if (currentAngle == 60 || currentAngle == 240) {
                        team2Score = team2Score + 1;
                        team2Seconds = team2Seconds + 0.1;
                    }
                    if (currentAngle == 120 || currentAngle == 300) {
                        team3Score = team3Score + 1;
                        team3Seconds = team3Seconds + 0.1;
                    }
                    publishProgress(team1Seconds, team2Seconds, team3Seconds);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread for each publishProgress. It reads the task's own seconds fields
         * rather than the values passed in.
         */
        protected void updateScores(Double... scores) {
            super.onProgressUpdate(scores);
            // Team 1's text, for example, reads "-5.0s" after 5 seconds held.
            team1PointsText.setText(String.format("-%.1fs", team1Seconds));
            team2PointsText.setText(String.format("-%.1fs", team2Seconds));
            team3PointsText.setText(String.format("-%.1fs", team3Seconds));

            // A bar that has reached 0 is no longer updated. For example, with maxProgress 109835
            // and 20 seconds held, the bar shows 89835.
            if (team1Bar.getProgress() != 0) {
                team1Bar.setProgress((float) (maxProgress - (team1Seconds * 1000)));
            }
            if (team2Bar.getProgress() != 0) {
                team2Bar.setProgress((float) (maxProgress - (team2Seconds * 1000)));
            }
            if (team3Bar.getProgress() != 0) {
                team3Bar.setProgress((float) (maxProgress - (team3Seconds * 1000)));
            }
            // The first bar to reach 0 stores its team number in losingTeam. From then on
            // rotateSector skips that team's seats and showVictory names it in the punishment
            // line. If that team holds the table at that moment, markCorrect passes the turn on.
            if (team1Bar.getProgress() <= 0 && losingTeam == 0) {
                losingTeam = 1;
                if(sectorIndex == 0 || sectorIndex == 3) {
                    markCorrect();
                }
                showTeamLost();
                Toast.makeText(OnGamesixActivity.this, "تیم قرمز بازنده شد", Toast.LENGTH_SHORT).show();
            } else if (team2Bar.getProgress() <= 0 && losingTeam == 0) {
                if (sectorIndex == 1 || sectorIndex == 4) {
                    markCorrect();
                }
                showTeamLost();
                Toast.makeText(OnGamesixActivity.this, "تیم آبی بازنده شد", Toast.LENGTH_SHORT).show();
                losingTeam = 2;
            } else if (team3Bar.getProgress() <= 0 && losingTeam == 0) {
                if(sectorIndex == 5 || sectorIndex == 2) {
                    markCorrect();
                }
                showTeamLost();
                Toast.makeText(OnGamesixActivity.this, "تیم بنفش بازنده شد", Toast.LENGTH_SHORT).show();
                losingTeam = 3;
            }

            // YEK TARAFI
            if (team1Bar.getProgress() > team2Bar.getProgress() & team1Bar.getProgress() > team3Bar.getProgress()) {
                team1Bar.setIconImageResource(R.drawable.trophy);
                team2Bar.setIconImageResource(R.drawable.transparent1);
                team3Bar.setIconImageResource(R.drawable.transparent1);
            }
            if (team2Bar.getProgress() > team1Bar.getProgress() & team2Bar.getProgress() > team3Bar.getProgress()) {
                team2Bar.setIconImageResource(R.drawable.trophy);
                team1Bar.setIconImageResource(R.drawable.transparent1);
                team3Bar.setIconImageResource(R.drawable.transparent1);
            }
            if (team3Bar.getProgress() > team1Bar.getProgress() & team3Bar.getProgress() > team2Bar.getProgress()) {
                team3Bar.setIconImageResource(R.drawable.trophy);
                team2Bar.setIconImageResource(R.drawable.transparent1);
                team1Bar.setIconImageResource(R.drawable.transparent1);
            }
            //    DO TARAFI
            if (team1Bar.getProgress() == team2Bar.getProgress() & team1Bar.getProgress() > team3Bar.getProgress()) {
                team1Bar.setIconImageResource(R.drawable.trophy);
                team2Bar.setIconImageResource(R.drawable.trophy);
                team3Bar.setIconImageResource(R.drawable.transparent1);
            }
            if (team1Bar.getProgress() == team3Bar.getProgress() & team1Bar.getProgress() > team2Bar.getProgress()) {
                team1Bar.setIconImageResource(R.drawable.trophy);
                team3Bar.setIconImageResource(R.drawable.trophy);
                team2Bar.setIconImageResource(R.drawable.transparent1);
            }
            if (team2Bar.getProgress() == team3Bar.getProgress() & team2Bar.getProgress() > team1Bar.getProgress()) {
                team2Bar.setIconImageResource(R.drawable.trophy);
                team3Bar.setIconImageResource(R.drawable.trophy);
                team1Bar.setIconImageResource(R.drawable.transparent1);
            }

            // Two empty bars end the game. The round stops, the stop sound plays, and showVictory
            // runs when the tamam animation ends.
            if (team1Bar.getProgress() == 0 && team2Bar.getProgress() == 0 || team1Bar.getProgress() == 0 && team3Bar.getProgress() == 0 || team3Bar.getProgress() == 0 && team2Bar.getProgress() == 0) {
                if (timerSound != null) {
                    timerSound.reset();
                    timerSound.release();
                    timerSound = null;
                }
                pauseImage.setClickable(false);
                roundActive = false;
                if (stopSound != null) {
                    stopSound.reset();
                    stopSound.release();
                    stopSound = null;
                }
                stopSound = createSound(R.raw.stop_sound);
                stopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        stopSound.start();
                    }
                });

                nameText.startAnimation(shakeAnim);
                okImage.startAnimation(tamamAnim);
                wordText.setVisibility(View.INVISIBLE);
                tableImage.setClickable(false);
                timerCancelled = true;
                tamamAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        wordLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetWordProgress();
                        pauseImage.setClickable(true);
                        roundActive = false;
                        showVictory();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return scoreInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Double... scores) {
            updateScores(scores);
        }

    }

}
