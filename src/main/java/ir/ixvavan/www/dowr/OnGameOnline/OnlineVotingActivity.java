/*
 * Runs the voting step of an online round, where the player hears a recording and votes yes or no
 * before a 20-second countdown ends. onCreate registers socket handlers for the recording address
 * and the correct word. When the recording address arrives, the play button appears and the
 * countdown starts. Each vote button cancels the countdown, marks the vote as answered, sends its
 * event and finishes; expiry without an answer sends a "-" vote. onDestroy releases the player and
 * unregisters both handlers.
 */
package ir.ixvavan.www.dowr.OnGameOnline;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.socket.SocketClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineVotingActivity extends AppCompatActivity {
    ImageView noButton, yesButton;
    ImageView playVoiceButton;
    TextView wordText, timerText;
    ProgressBar progressBar;
    String audioUrl;
    MediaPlayer mediaPlayer;
    String correctWord;
    CountDownTimer countDownTimer;
    /**
     * Set by either vote button, so that a countdown finishing afterwards does not also send the
     * blank vote.
     */
    boolean answered;
    /**
     * Kept so that onDestroy unregisters the same handler objects that were registered.
     */
    SocketClient.ResponseHandler voiceHandler, wordHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_voting);
        findViews();
        loadVoteRecording();
        setupListeners();
        listenForWord();
    }

    public void findViews() {

        playVoiceButton = (ImageView) findViewById(R.id.ivPlayVoiceVoting);
        noButton = (ImageView) findViewById(R.id.ivNo);
        yesButton = (ImageView) findViewById(R.id.ivYes);
        wordText = (TextView) findViewById(R.id.tvWordVoting);
        timerText = (TextView) findViewById(R.id.tvTimerVoting);
        progressBar = (ProgressBar) findViewById(R.id.pbVoting);

    }

    public void loadVoteRecording() {

        // The spinner shows until the recording address arrives, and the play button stays hidden
        // until then, so it cannot be pressed before audioUrl is set.
        progressBar.setVisibility(View.VISIBLE);
        playVoiceButton.setVisibility(View.GONE);
        SocketClient.getInstance().registerHandler(SocketClient.EVENT_VOTING_VOICE, voiceHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject data) {
                try {
                    // This is assigned off the UI thread. The play button becomes visible only in
                    // the runnable posted after it.
                    audioUrl = data.getString("result");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            playVoiceButton.setVisibility(View.VISIBLE);
                            // The countdown runs 20000 ms with a tick every 1000 ms, and starts
                            // only once the recording address has arrived.
                            countDownTimer = new CountDownTimer(20000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    // Integer division truncates the remaining time, so 19 999 ms
                                    // left shows 19.
                                    timerText.setText("" + millisUntilFinished / 1000);
                                }

                                public void onFinish() {
                                    timerText.setText("finish!");
                                    // The blank vote "-" is sent only when neither button was
                                    // pressed; the activity closes either way.
                                    if (!answered)
                                        SocketClient.getInstance().send(SocketClient.EVENT_VOTE, new Pair<String, String>("vote", "-"));
                                    finish();
                                }
                            }.start();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setupListeners() {
        playVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new player is made on each click. The button is disabled below, and enabled
                // again when the recording cannot be loaded, so a failed load can be tried again.
                mediaPlayer = new MediaPlayer();

                try {
                    mediaPlayer.setDataSource(audioUrl);
                    // The recording is fetched off the UI thread; onPrepared starts it.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here happens before the button is disabled, so it stays clickable
                    // for another try.
                    return;
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playVoiceButton.setEnabled(true);
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call a completion listener.
                        return true;
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        Toast.makeText(OnlineVotingActivity.this, "Recording Playing", Toast.LENGTH_LONG).show();
                    }
                });

                playVoiceButton.setEnabled(false);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the timer only exists once the recording has arrived
                if (countDownTimer != null)
                    countDownTimer.cancel();
                // answered is set even though the timer is cancelled, so onFinish cannot add a
                // blank vote after this one.
                answered = true;
                SocketClient.getInstance().send(SocketClient.EVENT_VOTE_YES);
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                answered = true;
                SocketClient.getInstance().send(SocketClient.EVENT_VOTE_NO);
                finish();
            }
        });

    }

    public void listenForWord() {
        SocketClient.getInstance().registerHandler(SocketClient.EVENT_VOTING_WORD, wordHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing "result" is caught and ignored, and the word text keeps
                            // its earlier value.
                            correctWord = data.getString("result");
                            wordText.setText(correctWord);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaPlayer is null unless the play button was pressed at least once.
        if (mediaPlayer != null)
            mediaPlayer.release();
        // The app-wide socket client keeps no handler of a closed screen.
        SocketClient.getInstance().unregisterHandler(SocketClient.EVENT_VOTING_VOICE, voiceHandler);
        SocketClient.getInstance().unregisterHandler(SocketClient.EVENT_VOTING_WORD, wordHandler);
    }
}
