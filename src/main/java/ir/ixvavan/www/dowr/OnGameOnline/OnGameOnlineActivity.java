/*
 * A single-screen client for one online word-guessing round, driven by a shared socket connection.
 * onCreate asks the server for the player's page (STATE_0), and the page handler swaps in the
 * talker, user, arbiter or voting layout and rebinds every view field. On the talker page the
 * player records up to 15 seconds of audio, which is uploaded and whose returned URL goes back
 * over the socket (STATE_3). On the user page a STATE_1 message supplies the clue URL, the word
 * pattern and the letter pool; the player moves letters into slots and sends the answer with its
 * elapsed time (STATE_7). Every registered socket handler is removed again in onDestroy.
 */
package ir.ixvavan.www.dowr.OnGameOnline;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogFinishedGame.DialogList;
import ir.ixvavan.www.dowr.socket.SocketClient;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import ir.ixvavan.www.dowr.network.ServerSetting;

public class OnGameOnlineActivity extends DowrActivity {
    /**
     * Set only after recording stops and read by uploadRecording's background thread, so it must
     * be assigned before that thread starts.
     */
    File recordingFile;
    Random random;
    String audioUrl;
    String randomLetters;
    String wordPlaces;
    String serverWord;
    /**
     * Null until the first talker start press builds a new path; setupPlayListener reads it, so
     * playback before a recording has no source.
     */
    String recordingPath = null;
    /**
     * Set false when the user countdown starts and true on a manual send, so the timeout in
     * onFinish sends the "-" answer only if the player did not answer.
     */
    boolean userAnswered;
    /**
     * Source characters for randomString; each of the 16 characters is equally likely per draw.
     */
    String alphabet = "ABCDEFGHIJKLMNOP";
    MediaRecorder recorder;
    MediaPlayer player;
    /**
     * 0 while the talker is recording or idle, 1 once the send press has already stopped and
     * uploaded the recording; the countdown's onFinish checks it so the recorder is not stopped
     * twice.
     */
    int recordingState = 0;
    CountDownTimer talkerCountdown;
    CountDownTimer userCountdown;
    /**
     * Kept so onDestroy can unregister exactly the instances this screen registered; each is
     * assigned only when its registering method runs.
     */
    SocketClient.ResponseHandler wordHandler, roundHandler, pageHandler, resultsHandler;
    /**
     * Page number from the STATE_0 reply: 0 talker, 1 user, 2 arbiter, 3 opens the voting
     * activity.
     */
    int pageIndex;
    int coinCount;
    int moustacheCount;
    int unusedIndex = 0;
    /**
     * From the STATE_0 reply; on page 1, 0 selects the default user layout and 1 selects the
     * English user layout.
     */
    int rtlMode;
    /**
     * targetWordView, selectedLetterView, randomLetterView, dashSourceView, tileLetterView,
     * wordSlotText and placeholderImage are scratch references reassigned on every lookup; none
     * holds state between calls.
     */
    TextView targetWordView;
    TextView selectedLetterView;
    TextView randomLetterView;
    TextView arbiterWord;
    TextView arbiterTimer;
    TextView userNameText;
    TextView dashSourceView;
    TextView tileLetterView;
    TextView wordSlotText;


    //talker page (page 0)
    TextView talkerTimer;
    TextView talkerWord;
    Button startButton;
    ImageView talkerVoiceImage;
    ImageView recordedVoiceIcon;

    //user page (page 1)
    TextView userTimer;
    TextView coinText;
    TextView moustacheText;
    TextView usersText;
    TextView wordText1;
    TextView wordText2;
    TextView wordText3;
    TextView wordText4;
    TextView wordText5;
    TextView wordText6;
    TextView wordText7;
    TextView wordText8;
    TextView wordText9;
    TextView wordText10;
    TextView wordText11;
    TextView wordText12;
    TextView wordText13;
    TextView wordText14;
    TextView wordText15;
    TextView wordText16;
    TextView wordText17;
    TextView wordText18;
    TextView wordText19;
    TextView wordText20;
    TextView wordText21;
    ImageView violetCircle;
    ImageView yellowCircle;
    ImageView redCircle;
    ImageView blueCircle;
    ImageView darkYellowCircle;
    ImageView lightBlueCircle;
    ImageView brownCircle;
    ImageView pinkCircle;
    ImageView greenCircle;
    ImageView grayCircle;
    ImageView yellowBackground;

    ImageView placeholderImage;
    ImageView letterSlotImage;
    ImageView letterImage1;
    ImageView letterImage2;
    ImageView letterImage3;
    ImageView letterImage4;
    ImageView letterImage5;
    ImageView letterImage6;
    ImageView letterImage7;
    ImageView letterImage8;
    ImageView letterImage9;
    ImageView letterImage10;
    ImageView letterImage11;
    ImageView letterImage12;
    ImageView letterImage13;
    ImageView letterImage14;
    ImageView letterImage15;
    ImageView letterImage16;
    ImageView letterImage17;
    ImageView letterImage18;
    ImageView letterImage19;
    ImageView letterImage20;
    ImageView letterImage21;
    ProgressBar playVoiceProgress;
    ImageView playVoiceButton;
    ImageView sendButton;

    //arbiter page (page 2)
    ImageView playVoiceIcon;
    ImageView nobbleImage;
    ImageView validityImage;
    ProgressBar arbiterProgress;
    //Animation
    private Animation modalInAnimation;

    /**
     * Looks up every view used by any page, so it must run again after each setContentView; ids
     * absent from the current layout leave their fields null, which is why each page branch
     * touches only its own views. recordedVoiceIcon, playVoiceButton and playVoiceIcon are all
     * bound to the one ivPlayVoice view, so showing, hiding or disabling one of them affects the
     * other two.
     */
    private void bindViews() {
        talkerTimer = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvTimerTalker);
        talkerWord = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWordTalker);
        startButton = (Button) findViewById(ir.ixvavan.www.dowr.R.id.btnStartTalker);
        talkerVoiceImage = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivVoiceTalker);
        recordedVoiceIcon = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivPlayVoice);
        playVoiceButton = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivPlayVoice);
        nobbleImage = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivNobble);
        validityImage = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivValidity);
        userTimer = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvTimerUser);
        coinText = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tv_dollar);
        moustacheText = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tv_moustach);
        usersText = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tv_users);
        userNameText = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tv_name_user);
        sendButton = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivSend);
        letterImage1 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter1);
        letterImage2 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter2);
        letterImage3 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter3);
        letterImage4 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter4);
        letterImage5 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter5);
        letterImage6 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter6);
        letterImage7 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter7);
        letterImage8 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter8);
        letterImage9 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter9);
        letterImage10 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter10);
        letterImage11 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter11);
        letterImage12 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter12);
        letterImage13 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter13);
        letterImage14 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter14);
        letterImage15 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter15);
        letterImage16 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter16);
        letterImage17 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter17);
        letterImage18 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter18);
        letterImage19 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter19);
        letterImage20 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter20);
        letterImage21 = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivLetter21);
        yellowBackground = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivBackYellow);
        wordText1 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord1);
        wordText2 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord2);
        wordText3 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord3);
        wordText4 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord4);
        wordText5 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord5);
        wordText6 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord6);
        wordText7 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord7);
        wordText8 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord8);
        wordText9 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord9);
        wordText10 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord10);
        wordText11 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord11);
        wordText12 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord12);
        wordText13 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord13);
        wordText14 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord14);
        wordText15 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord15);
        wordText16 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord16);
        wordText17 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord17);
        wordText18 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord18);
        wordText19 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord19);
        wordText20 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord20);
        wordText21 = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWord21);
        playVoiceProgress = (ProgressBar) findViewById(ir.ixvavan.www.dowr.R.id.pbPlayvoice);
        playVoiceIcon = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivPlayVoice);
        nobbleImage = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivNobble);
        validityImage = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.ivValidity);
        arbiterWord = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvWordArbiter);
        arbiterProgress = (ProgressBar) findViewById(ir.ixvavan.www.dowr.R.id.pbArbiter);
        arbiterTimer = (TextView) findViewById(ir.ixvavan.www.dowr.R.id.tvTimerArbiter);
        violetCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_violet);
        yellowCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_yellow);
        redCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_red);
        blueCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_blue);
        darkYellowCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_dark_yellow);
        lightBlueCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_blue_light);
        brownCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_brown);
        pinkCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_pink);
        greenCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_green);
        grayCircle = (ImageView) findViewById(ir.ixvavan.www.dowr.R.id.circle_gray);
    }

    /**
     * Builds the talker page: asks the server for the word to describe, then wires the single
     * start/send button that records, stops and uploads, and finally wires playback of the local
     * recording.
     */
    private void setupTalkerScreen() {
        // Registered before the request below goes out, so a reply that arrives at once still
        // finds a handler; the socket calls back off the UI thread, hence the runOnUiThread hop to
        // set the text.
        SocketClient.getInstance().registerHandler(SocketClient.STATE_2, wordHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject data) {
                try {
                    serverWord = data.getString("result");

                    OnGameOnlineActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            talkerWord.setText(serverWord);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Requests the word; the reply's "result" string is what the handler above shows in
        // talkerWord.
        SocketClient.getInstance().send(SocketClient.STATE_2);
        // Both stay hidden until a recording exists or the countdown starts.
        recordedVoiceIcon.setVisibility(View.GONE);
        talkerTimer.setVisibility(View.GONE);
        //recording
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(modalInAnimation);
                // Without both storage and microphone permission a press does nothing beyond the
                // animation; permission is only requested once, from onCreate.
                if (hasPermissions()) {
                    // The button label doubles as the state: this branch runs once onTick has
                    // switched the label to the send text, and it ends the recording early,
                    // uploads it and locks the button.
                    if (startButton.getText().toString().equals("ارسال")) {
                        talkerCountdown.cancel();
                        recordingState = 1;
                        recordedVoiceIcon.setVisibility(View.VISIBLE);
                        recorder.stop();
                        recorder.reset();
                        recorder.release();
                        recordingFile = new File(recordingPath);
                        uploadRecording();
                        Toast.makeText(OnGameOnlineActivity.this, "Recording Completed", Toast.LENGTH_LONG).show();
                        startButton.setEnabled(false);
                    }
                    // The start-text branch begins a recording; the countdown is created here
                    // because talkerCountdown must exist before the send branch can cancel it.
                    if (startButton.getText().toString().equals("شروع")) {
                        talkerTimer.setVisibility(View.VISIBLE);

                        // 15100 ms with 1000 ms ticks: the extra 100 ms lets the first tick show
                        // 15 instead of 14, so the display runs about 15, 14, … 1 before onFinish.
                        talkerCountdown = new CountDownTimer(15100, 1000) {
                            public void onTick(long millisUntilFinished) {
                                talkerTimer.setText(millisUntilFinished / 1000 + "");
                                // Setting the label on every tick is what moves the next press
                                // into the send branch above.
                                startButton.setText("ارسال");
                                // Once a manual send has set recordingState to 1, any tick still
                                // delivered stops the timer and runs onFinish directly, which then
                                // skips the stop-and-upload step.
                                if (recordingState == 1) {
                                    this.cancel();
                                    this.onFinish();
                                }
                            }

                            // Reached either when 15 seconds run out or from onTick after a send;
                            // only the timeout path, where recordingState is still 0, stops the
                            // recorder and uploads.
                            public void onFinish() {
                                recordedVoiceIcon.setVisibility(View.VISIBLE);
                                talkerTimer.setText("finish!");
                                if (recordingState != 1) {
                                    recorder.stop();
                                    recorder.reset();
                                    recorder.release();
                                    recordingFile = new File(recordingPath);
                                    uploadRecording();
                                    Toast.makeText(OnGameOnlineActivity.this, "Recording Completed", Toast.LENGTH_LONG).show();
                                }
                                startButton.setEnabled(false);
                            }
                        };
                        talkerCountdown.start();
                        // A fresh file name per recording, built from five random characters; for
                        // example randomString(5) giving "KDAPB" yields
                        // ".../KDAPBAudioRecording.wav" at the root of external storage.
                        recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + randomString(5) + "AudioRecording.wav";
                        // Creates and configures a new MediaRecorder for recordingPath; it must
                        // run after the path is set because setOutputFile reads it.
                        prepareRecorder();

                        try {
                            recorder.prepare();
                            recorder.start();
                        } catch (IllegalStateException | IOException e) {
                            // Nothing records: the countdown stops and the button can start again.
                            e.printStackTrace();
                            talkerCountdown.cancel();
                            recorder.release();
                            talkerTimer.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), "Recording started",
                                Toast.LENGTH_LONG).show();

                    }
                }


            }

        });
        setupPlayListener();
    }

    /**
     * Builds the user page from the round data stored by the STATE_1 handler: a one-shot clue
     * player, a 25-second answer countdown and the send button. It does nothing until audioUrl is
     * known.
     */
    private void setupUserScreen() {

        if (audioUrl != null) {
            Toast.makeText(getApplicationContext(), "inuser", Toast.LENGTH_SHORT).show();
            playVoiceButton.setVisibility(View.VISIBLE);
            playVoiceProgress.setVisibility(View.GONE);
            playVoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yellowBackground.setVisibility(View.VISIBLE);
                    // Any earlier player is released before a new one is made so only one clue
                    // stream is held.
                    if (player != null)
                        player.release();
                    player = new MediaPlayer();
                    try {
                        player.setDataSource(audioUrl);
                        // The clue is fetched off the UI thread; onPrepared starts it.
                        player.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            Toast.makeText(OnGameOnlineActivity.this, "Recording Playing",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    // The clue can be played once per round; the button stays disabled afterwards.
                    playVoiceButton.setEnabled(false);

                }

            });

            // Reset before the countdown starts so a previous round's answer does not suppress
            // this round's timeout answer.
            userAnswered = false;
            // Displays whole seconds left, starting at about 25; if it runs out with no answer, a
            // "-" word with the full 25 seconds is sent so the server still receives a reply.
            userCountdown = new CountDownTimer(25000, 1000) {
                public void onTick(long millisUntilFinished) {
                    userTimer.setText(millisUntilFinished / 1000 + "");
                }

                public void onFinish() {
                    userTimer.setText("finish!");

                    if (!userAnswered) {
                        SocketClient.getInstance().send(SocketClient.STATE_7, new Pair<String, String>("word", "-"), new Pair<String, String>("time", "25"));
                    }
                    sendButton.setEnabled(false);
                }
            };
            userCountdown.start();


            //send for submitting
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.startAnimation(modalInAnimation);
                    // Stopping the countdown first keeps the timeout from sending a second answer
                    // after this one.
                    userCountdown.cancel();

                    String word = "";

                    // Rebuilds the answer from the pattern: each "_" at index i reads slot
                    // tvW(i+1), each space adds a space, and any other character is skipped. For
                    // example, pattern "__ _" with slots A, B, C gives "AB C"; an empty slot adds
                    // nothing.
                    for (int i = 0; i < wordPlaces.length(); i++) {
                        if ((wordPlaces.charAt(i) + "").equals("_")) {
                            String resName = "tvW" + (i + 1);
                            int resID = getResources().getIdentifier(resName, "id", getPackageName());
                            wordSlotText = (TextView) findViewById(resID);
                            word += wordSlotText.getText().toString();
                        } else if ((wordPlaces.charAt(i) + "").equals(" ")) {
                            word += " ";
                        }
                    }

                    // Elapsed seconds from the displayed countdown, e.g. the timer showing 18
                    // gives a time of 7.
                    int time = 25 - Integer.parseInt(userTimer.getText().toString());

                    if (word != null) {
                        userAnswered = true;
                        //Sending user answer
                        SocketClient.getInstance().send(SocketClient.STATE_7, new Pair<String, String>("word", word), new Pair<String, String>("time", time + ""));

                    }
                    sendButton.setEnabled(false);
                }

            });
        }
    }


    //set play listener
    private void setupPlayListener() {
        // Plays back the talker's own local recording, synchronously prepared from recordingPath;
        // a failed prepare returns before start so nothing plays.
        playVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException,
                    SecurityException, IllegalStateException {


                // Releases the previous player before replacing it, as in the clue player.
                if (player != null)
                    player.release();
                player = new MediaPlayer();
                try {
                    player.setDataSource(recordingPath);
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                player.start();
                Toast.makeText(OnGameOnlineActivity.this, "Recording Playing",
                        Toast.LENGTH_LONG).show();
                // recordedVoiceIcon is the same view as playVoiceButton, so this limits the talker
                // to one playback.
                recordedVoiceIcon.setEnabled(false);

            }

        });
    }

    //permission

    private void requestPermissions() {
        // Request code 1 is the one onRequestPermissionsResult checks, and the array order fixes
        // which result index belongs to which permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
    }


    //rotate a view by the given degrees
    public void rotateView(View v, int degrees) {

        // Rotates from 0 to the given angle around a pivot at the horizontal centre of the view
        // and four view-heights below its top, so the view swings along an arc rather than
        // spinning in place.
        RotateAnimation rotateAnim = new RotateAnimation(0, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 4f);

        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1000);
        rotateAnim.setFillEnabled(true);
        // Fill-after keeps the view at its final angle once the one-second animation ends instead
        // of snapping back.
        rotateAnim.setFillAfter(true);
        v.startAnimation(rotateAnim);

    }


    /**
     * Returns len characters drawn independently from alphabet; random must already be set, which
     * onCreate does before any talker press can call this.
     */
    public String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));

        return sb.toString();
    }

    /**
     * Undoes a placed letter: the tapped answer slot's tag picks tvW plus that tag, and a
     * non-empty slot is emptied with its letter returned to the first hidden tile among tvWord1 to
     * tvWord21, whose ivLetter image is shown again. For example, slot tvW3 holding "B" with
     * tvWord5 as the first hidden tile puts "B" back into tvWord5. An empty slot is ignored.
     */
    public void dashWordClickListener(View el) {

        el.startAnimation(modalInAnimation);

        //ivWordsArea
        String resName = "tvW" + el.getTag().toString();
        int resID = getResources().getIdentifier(resName, "id", getPackageName());
        dashSourceView = (TextView) findViewById(resID);

        if (!dashSourceView.getText().toString().equals("")) {


            String letter = dashSourceView.getText().toString();

            dashSourceView.setText("");
            // Tiles 1 through 21 are scanned in order and the first invisible one is reused; if
            // none is hidden the letter is dropped from the slot and not shown anywhere.
            for (int i = 1; i < 22; i++) {
                String tileResName = "tvWord" + i;
                int tileResID = getResources().getIdentifier(tileResName, "id", getPackageName());
                tileLetterView = (TextView) findViewById(tileResID);
                if (tileLetterView.getVisibility() == View.INVISIBLE) {
                    String tileImageResName = "ivLetter" + i;
                    int tileImageResID = getResources().getIdentifier(tileImageResName, "id", getPackageName());
                    letterSlotImage = (ImageView) findViewById(tileImageResID);
                    letterSlotImage.setVisibility(View.VISIBLE);
                    tileLetterView.setVisibility(View.VISIBLE);
                    tileLetterView.setText(letter);
                    return;
                }
            }

        }
    }

    //called when one of the letters on the circle is pressed
    public void letterClickListener(View el) {

        el.startAnimation(modalInAnimation);
        // The tapped tile's tag names its letter view tvWord plus that tag; the tag and the id
        // numbering must match.
        String resName = "tvWord" + el.getTag().toString();
        int resID = getResources().getIdentifier(resName, "id", getPackageName());

        selectedLetterView = (TextView) findViewById(resID);

        // Scans the pattern for the first "_" whose slot tvW(i+1) is empty and moves the letter
        // there; spaces and other characters have no slot. If every slot is filled the tap changes
        // nothing.
        for (int i = 0; i < wordPlaces.length(); i++) {
            if ((wordPlaces.charAt(i) + "").equals("_")) {
                String slotResName = "tvW" + (i + 1);
                int slotResID = getResources().getIdentifier(slotResName, "id", getPackageName());
                targetWordView = (TextView) findViewById(slotResID);
                if (targetWordView.getText().toString().equals("")) {

                    String letter = selectedLetterView.getText().toString();


                    targetWordView.setText(letter);
                    selectedLetterView.setText("");
                    selectedLetterView.setVisibility(View.INVISIBLE);
                    // Both the letter text and the tapped tile are hidden; dashWordClickListener
                    // finds the tile again by its invisible text view.
                    el.setVisibility(View.INVISIBLE);
                    return;
                }
            }
        }

    }


    @Override
    public void setFullScreen() {


        // Called again after every setContentView in the page handler.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Any exception, such as from a screen without a support action bar, is ignored so the
        // page still loads.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {

        }

    }

    /**
     * Registers the round-data and page handlers and then asks for the page; the page reply picks
     * the layout, and the round data later fills the user page using the views bound by that
     * layout.
     */
    public void loadGameState() {
        // Read once and captured by the page handler, which shows it on every page it builds.
        final String username = getIntent().getStringExtra("usernameserver");

        // The "result" field is itself a JSON string that is parsed again; it must contain "url",
        // "places" and "randomChars", otherwise getString throws, the exception is printed and
        // nothing on screen changes.
        SocketClient.getInstance().registerHandler(SocketClient.STATE_1, roundHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject data) {

                try {
                    JSONObject result = new JSONObject(data.getString("result"));

                    audioUrl = result.getString("url");
                    wordPlaces = result.getString("places");
                    randomLetters = result.getString("randomChars");

                    // The view work runs on the UI thread and depends on the page 1 layout already
                    // being bound by the page handler.
                    OnGameOnlineActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            setupUserScreen();


                            // Slot placeholder ivWord(i+1) is shown only where the pattern has
                            // "_", so the visible slots line up with the tvW indices used when
                            // letters are placed and when the answer is read.
                            for (int i = 0; i < wordPlaces.length(); i++) {
                                String resName = "ivWord" + (i + 1);
                                int resID = getResources().getIdentifier(resName, "id", getPackageName());
                                placeholderImage = (ImageView) findViewById(resID);
                                if ((wordPlaces.charAt(i) + "").equals("_")) {
                                    placeholderImage.setVisibility(View.VISIBLE);
                                } else {
                                    placeholderImage.setVisibility(View.INVISIBLE);
                                }
                            }

                            // Fills tiles tvWord1 onward with one character each from the pool;
                            // the layout has 21 tiles, which is the limit the other letter loops
                            // assume.
                            for (int i = 0; i < randomLetters.length(); i++) {
                                String resName = "tvWord" + (i + 1);
                                int resID = getResources().getIdentifier(resName, "id", getPackageName());
                                randomLetterView = (TextView) findViewById(resID);
                                randomLetterView.setText(randomLetters.charAt(i) + "");
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        // Handles the page assignment entirely on the UI thread because it replaces the content
        // view; "result" is a nested JSON string carrying page, coin, moustache and rtl.
        SocketClient.getInstance().registerHandler(SocketClient.STATE_0, pageHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(final JSONObject data) {
                OnGameOnlineActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject result = new JSONObject(data.getString("result"));

                            pageIndex = result.getInt("page");
                            coinCount = result.getInt("coin");
                            moustacheCount = result.getInt("moustache");
                            rtlMode = result.getInt("rtl");

                            // Each branch sets a layout and then rebinds views before using them;
                            // page 0 also resets recordingState so a new recording starts from the
                            // idle state.
                            if (pageIndex == 0) {

                                setContentView(R.layout.activity_on_game_online_talker);
                                setFullScreen();
                                bindViews();



                                usersText.setText(username);
                                userNameText.setText(username);
                                recordingState = 0;

                                //setup screen 1
                                setupTalkerScreen();

                            } else if (pageIndex == 1) {

                                // Any rtl value other than 0 or 1 leaves the previous layout in
                                // place, and bindViews then binds against that layout.
                                if (rtlMode == 0) {

                                    setContentView(R.layout.activity_on_game_online_user);


                                } else if (rtlMode == 1) {

                                    setContentView(R.layout.activity_on_game_online_users_english);

                                }
                                bindViews();
                                setFullScreen();
                                usersText.setText(username);
                                userNameText.setText(username);

                                coinText.setText(coinCount + "");
                                moustacheText.setText(moustacheCount + "");
                                playVoiceButton.setVisibility(View.GONE);
                                playVoiceProgress.setVisibility(View.VISIBLE);
                                yellowBackground.setVisibility(View.GONE);
                                // Ten circles each get an angle 36 degrees larger than the
                                // previous, 36 through 360, which spreads them over a full turn in
                                // tenths.
                                rotateView(violetCircle, 36);
                                rotateView(yellowCircle, 72);
                                rotateView(redCircle, 108);
                                rotateView(blueCircle, 144);
                                rotateView(grayCircle, 180);
                                rotateView(greenCircle, 216);
                                rotateView(pinkCircle, 252);
                                rotateView(brownCircle, 288);
                                rotateView(lightBlueCircle, 324);
                                rotateView(darkYellowCircle, 360);


                            } else if (pageIndex == 2) {

                                setContentView(R.layout.activity_on_game_online_arbiter);
                                bindViews();
                                setFullScreen();
                                userNameText.setText(username);
                                playVoiceIcon.setVisibility(View.GONE);
                                arbiterProgress.setVisibility(View.VISIBLE);
                                nobbleImage.setEnabled(false);
                                validityImage.setEnabled(false);
                            } else if (pageIndex == 3) {
                                // Page 3 leaves this screen for the voting activity; its handlers
                                // stay registered until this activity is destroyed.
                                Intent i = new Intent(getApplicationContext(), OnlineVotingActivity.class);
                                startActivity(i);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Sent after both handlers are registered so the page reply is not missed.
        SocketClient.getInstance().send(SocketClient.STATE_0);
    }


    /**
     * Builds a new recorder each time because the previous one was released after stopping; the
     * setters must stay in this order (source, format, encoder, file) before prepare is called.
     */
    public void prepareRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recordingPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a base layout first so bindViews and the handlers have views to work with before
        // the server assigns a page.
        setContentView(ir.ixvavan.www.dowr.R.layout.activity_on_game_online);
        modalInAnimation = AnimationUtils.loadAnimation(ApplicationClass.getAppContext(),
                ir.ixvavan.www.dowr.R.anim.modal_in);
        bindViews();
        // Registers handlers and sends the page request; replies may arrive before the rest of
        // onCreate finishes.
        loadGameState();
        // Only requests permissions; whether they were granted is checked again by hasPermissions
        // on each talker press.
        requestPermissions();
        random = new Random();
        openDialogList();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {

                // Index 0 is storage and index 1 is audio, matching the order passed to
                // requestPermissions.
                boolean writeExternalPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean recordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (writeExternalPermission && recordPermission) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns true only if both storage and microphone permissions are granted right now, stopping
     * at the first one that is missing.
     */
    public boolean hasPermissions() {
        int res = 0;
        //string array of permissions,
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        for (String permission : permissions) {
            res = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uploads recordingFile as a multipart "file" field from a new thread; when the server answers
     * with status "1", the "url" it returns is sent over the socket as STATE_3.
     */
    public void uploadRecording() {


        Thread background = new Thread(new Runnable() {

            // After call for background.start this run method call
            public void run() {
                AndroidNetworking.upload(ServerSetting.url("http://203.0.113.10/up.php"))
                        .addMultipartFile("file", recordingFile)
                        .setTag("test")
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                // Upload failures only show a short message; nothing is retried
                                // and nothing is sent over the socket.
                                Toast.makeText(getApplicationContext(), "\u0637\u00b9\u0637\u00af\u0638\u2026 \u0637\u00a7\u0637\u06be\u0637\u00b5\u0637\u00a7\u0638\u201e \u0637\u00a8\u0638\u2021 \u0637\u00b3\u0637\u00b1\u0638\u02c6\u0637\u00b1  ", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResponse(final JSONObject jsonObject) {

                                try {
                                    // Any other status is ignored, and a reply missing "status" or
                                    // "url" throws JSONException, which is only printed.
                                    if (jsonObject.getString("status").equals("1")) {
                                        SocketClient.getInstance().send(SocketClient.STATE_3,
                                                new Pair<String, String>("url", jsonObject.getString("url")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        background.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever player was used last for clue or recording playback.
        if (player != null)
            player.release();
        // The app-wide socket client keeps no handler of a closed screen.
        SocketClient.getInstance().unregisterHandler(SocketClient.STATE_2, wordHandler);
        SocketClient.getInstance().unregisterHandler(SocketClient.STATE_1, roundHandler);
        SocketClient.getInstance().unregisterHandler(SocketClient.STATE_0, pageHandler);
        SocketClient.getInstance().unregisterHandler(SocketClient.STATE_9, resultsHandler);
    }

    public void openDialogList() {
        // A STATE_9 message opens DialogList from the UI thread, whatever page is showing; the
        // data itself is not read here.
        SocketClient.getInstance().registerHandler(SocketClient.STATE_9, resultsHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject data) {
                OnGameOnlineActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception while starting DialogList is swallowed, so the game
                            // screen just stays as it was.
                            Intent dialogList = new Intent(getApplicationContext(), DialogList.class);
                            startActivity(dialogList);
                        }catch (Exception e){

                        }

                    }
                });
        }
    });
    }
}
