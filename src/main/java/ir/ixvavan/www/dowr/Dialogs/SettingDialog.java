/*
 * Shows the game settings screen, where round count, turn timer, word difficulty and a next-word
 * toggle are read from the AppPreferences singleton and written back on each tap. onCreate
 * inflates the layout, then initViews looks up the views and the preferences, and refreshUi copies
 * the stored values into the labels and picks which next-word button shows. Only after that does
 * bindListeners make this activity the click handler for every button, so no tap reaches an unset
 * field. The confirm button runs onPlayClicked, which checks word lists and player names before
 * opening the four- or six-player game screen; back returns to CategoryDialog.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.OnGameActivity;
import ir.ixvavan.www.dowr.OnGamesixActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;

public class SettingDialog extends DowrActivity implements View.OnClickListener {

    private TextView roundSetTextView;
    private TextView timerSetTextView;
    private TextView difficultySetTextView;
    private ImageView increaseRoundIcon;
    private ImageView decreaseRoundIcon;
    private ImageView increaseTimerIcon;
    private ImageView decreaseTimerIcon;
    private ImageView increaseDifficultyIcon;
    private ImageView decreaseDifficultyIcon;
    private ImageView nextButton;
    private ImageView nextButtonB;
    private ImageView backButton;
    private Animation modalAnimation;
    /**
     * Holds the preferences for every stepper and toggle; set in initViews, so it is ready before
     * refreshUi reads it.
     */
    private AppPreferences gameSettings;
    ImageView yesButton;
    /**
     * The same singleton as gameSettings, but assigned only when onPlayClicked runs.
     */
    AppPreferences settings;

    /**
     * Must run after setContentView, since each lookup searches the inflated setting_dialog
     * layout. The one modal_in animation is shared by every button's tap effect.
     */
    private void initViews() {
        yesButton = (ImageView) findViewById(R.id.imageYesSetting);
        increaseRoundIcon = (ImageView) findViewById(R.id.increase_round_icon);
        decreaseRoundIcon = (ImageView) findViewById(R.id.decrease_round_icon);
        increaseTimerIcon = (ImageView) findViewById(R.id.increase_timer_icon);
        decreaseTimerIcon = (ImageView) findViewById(R.id.decrease_timer_icon);
        increaseDifficultyIcon = (ImageView) findViewById(R.id.increase_difficulty_icon);
        decreaseDifficultyIcon = (ImageView) findViewById(R.id.decrease_difficulty_icon);
        roundSetTextView = (TextView) findViewById(R.id.roundSetTextView);
        timerSetTextView = (TextView) findViewById(R.id.timerSetTextView);
        difficultySetTextView = (TextView) findViewById(R.id.difficultySetTextView);
        nextButton = (ImageView) findViewById(R.id.set_next_btn);
        nextButtonB = (ImageView) findViewById(R.id.set_next_btn_b);
        backButton =(ImageView) findViewById(R.id.imageBackSetting);

        modalAnimation = AnimationUtils.loadAnimation(this, R.anim.modal_in);
        gameSettings = AppPreferences.getInstance();
    }

    private void bindListeners() {
        increaseRoundIcon.setOnClickListener(this);
        decreaseRoundIcon.setOnClickListener(this);
        increaseTimerIcon.setOnClickListener(this);
        decreaseTimerIcon.setOnClickListener(this);
        decreaseDifficultyIcon.setOnClickListener(this);
        increaseDifficultyIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButtonB.setOnClickListener(this);
        backButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    /**
     * Number of categories DatabaseHelper marks as selected; onPlayClicked treats zero as nothing
     * to play.
     */
    private int getSelectionCount() {
        return DatabaseHelper.getInstance().countSelectedCategories();
    }

    /**
     * Decides whether a game can start. No playable words, or no selected category, sends the
     * player back to CategoryDialog and closes this screen. Otherwise the player count picks the
     * path: 4 needs four non-blank names, 6 needs six names and a game mode other than 1. Any
     * other player count starts nothing and shows nothing.
     */
    public void onPlayClicked(View view) {


        settings = AppPreferences.getInstance();

        // An empty playable-word list ends here even when categories are selected.
        if (DatabaseHelper.getInstance().getPlayableWords().size() == 0 ) {
            Toast.makeText(this, "حداقل یک لیست انتخاب کنید!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getApplicationContext(), CategoryDialog.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
            return;
        }else {

            if (getSelectionCount() == 0) {
                Toast.makeText(this, "حداقل یک لیست انتخاب کنید!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(getApplicationContext(), CategoryDialog.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                return;
            }
            // A name counts only if something is left after trim, so a name of spaces alone blocks
            // the start and shows the enter-names toast.
            if (4 == settings.getPlayerCount()){

                if (!settings.getPersonTop().trim().isEmpty() && !settings.getPersonDown().trim().isEmpty() && !settings.getPersonLeft().trim().isEmpty() && !settings.getPersonRight().trim().isEmpty()){
                    // The reward only adds a notice; the game screen starts whether or not
                    // isReward is set.
                    if(settings.isReward()){
                        Toast toast = Toast.makeText(this, "جایزه شما در این سه دور مصرف می شود", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    Intent intent = new Intent(this, OnGameActivity.class);
                    startActivity(intent);


                }else {
                    Toast toast = Toast.makeText(this, "لطفا اسم بازیکنان را وارد کنید.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            // A separate if rather than else-if; since the count cannot be both 4 and 6, at most
            // one branch starts a game.
            if (6 == settings.getPlayerCount()){

                if (!settings.getPersonTop().trim().isEmpty() && !settings.getPersonDown().trim().isEmpty() && !settings.getPersonLeft().trim().isEmpty() && !settings.getPersonRight().trim().isEmpty() && !settings.getPersonTopBanafsh().trim().isEmpty() && !settings.getPersonDownBanafsh().trim().isEmpty()){


                    // Six players with game mode 1 get only a warning and no game; the same
                    // warning blocks lowering the timer for six players.
                    if (1 == settings.getGameMode()){

                        Toast toast = Toast.makeText(this, "این تنظیمات برای بازی شش نفره پیشنهاد نمی شود.", Toast.LENGTH_SHORT);
                        toast.show();
                    }else {
                        if(settings.isReward()){
                            Toast toast = Toast.makeText(this, "جایزه شما در این دست مصرف می شود", Toast.LENGTH_LONG);
                            toast.show();
                        }
                        Intent intent = new Intent(this, OnGamesixActivity.class);
                        startActivity(intent);
                    }


                }else {
                    Toast toast = Toast.makeText(this, "لطفا اسم بازیکنان را وارد کنید.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Copies stored values into the labels as plain strings, for example round 5 becomes "5"; the
     * steppers in onClick later compare against exactly these strings. Difficulty 4 is shown as
     * the Persian word for all instead of "4", which is the text the difficulty steppers look for.
     * Both next buttons are shown first and then the one not matching isNextWord is hidden, so
     * exactly one is visible.
     */
    public void refreshUi() {
        nextButton.setVisibility(View.VISIBLE);
        nextButtonB.setVisibility(View.VISIBLE);

        Log.d("xxx","timer : "+gameSettings.getTimer());

        roundSetTextView.setText(gameSettings.getRound() + "");

        timerSetTextView.setText(gameSettings.getTimer() + "");

        difficultySetTextView.setText(gameSettings.getDifficulty() +"");
        if( gameSettings.getDifficulty() == 4) {
            difficultySetTextView.setText("همه");
        }

        if (gameSettings.isNextWord()) {
            nextButtonB.setVisibility(View.INVISIBLE);
        }

        if (!gameSettings.isNextWord()) {
            nextButton.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Returns to CategoryDialog with a left-to-right slide, the same as the on-screen back button,
     * and closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), CategoryDialog.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Dispatches every bound view by id. Round steps through 3, 5, 7; timer between 1 and 2;
     * difficulty through 1, 2, 3 and all, which is stored as 4. Each step reads the current label,
     * sets the next label and stores the matching value together, so label and preference stay in
     * step. A tap at an end does nothing: with round at 7, increase matches no branch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageYesSetting:
                yesButton.startAnimation(modalAnimation);
                // finish() follows onPlayClicked whatever it decided, so this screen also closes
                // when a check only showed a toast.
                SettingDialog.this.onPlayClicked(v);
                finish();
                break;
            case R.id.imageBackSetting:
                backButton.startAnimation(modalAnimation);
                Intent intent = new Intent(getApplicationContext(), CategoryDialog.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();

                break;
            case R.id.increase_round_icon:
                increaseRoundIcon.startAnimation(modalAnimation);

                if (roundSetTextView.getText().equals("3")) {

                    roundSetTextView.setText("5");
                    gameSettings.setRound(5);


                } else if (roundSetTextView.getText().equals("5")) {

                    roundSetTextView.setText("7");
                    gameSettings.setRound(7);

                }
                break;

            case R.id.decrease_round_icon:
                decreaseRoundIcon.startAnimation(modalAnimation);
                if (roundSetTextView.getText().equals("7")) {

                    roundSetTextView.setText("5");
                    gameSettings.setRound(5);

                } else if (roundSetTextView.getText().equals("5")) {

                    roundSetTextView.setText("3");
                    gameSettings.setRound(3);

                }
                break;
            case R.id.increase_timer_icon:
                increaseTimerIcon.startAnimation(modalAnimation);
                if (timerSetTextView.getText().equals("1")) {
                    timerSetTextView.setText("2");
                    gameSettings.setTimer(2);


                }
                break;
            case R.id.decrease_timer_icon:
                decreaseTimerIcon.startAnimation(modalAnimation);
                // With six players the timer can only be raised; decrease shows the warning and
                // leaves the value as it is.
                if (6 == gameSettings.getPlayerCount()){
                    Toast.makeText(this, "این تنظیمات برای بازی شش نفره پیشنهاد نمی شود.", Toast.LENGTH_SHORT).show();
                }else {
                   if (timerSetTextView.getText().equals("2")) {
                    timerSetTextView.setText("1");
                    gameSettings.setTimer(1);

                }
                }
                break;
            case R.id.increase_difficulty_icon:
                increaseDifficultyIcon.startAnimation(modalAnimation);
                if (difficultySetTextView.getText().equals("1")) {
                    difficultySetTextView.setText("2");
                    gameSettings.setDifficulty(2);

                } else if (difficultySetTextView.getText().equals("2")) {
                    difficultySetTextView.setText("3");
                    gameSettings.setDifficulty(3);

                }else if (difficultySetTextView.getText().equals("3")) {
                    difficultySetTextView.setText("همه");
                    gameSettings.setDifficulty(4);

                }

                break;
            case R.id.decrease_difficulty_icon:
                decreaseDifficultyIcon.startAnimation(modalAnimation);
                if (difficultySetTextView.getText().equals("همه")) {
                    difficultySetTextView.setText("3");
                    gameSettings.setDifficulty(3);

                } else if (difficultySetTextView.getText().equals("3")) {
                    difficultySetTextView.setText("2");
                    gameSettings.setDifficulty(2);

                } else if (difficultySetTextView.getText().equals("2")) {
                    difficultySetTextView.setText("1");
                    gameSettings.setDifficulty(1);
                }

                break;
            // Turning next-word off swaps which button shows and stores false; set_next_btn_b does
            // the reverse and stores true. str is declared in this case and reused by the next
            // one, since all cases share the switch's scope.
            case R.id.set_next_btn:
                nextButton.setVisibility( View.INVISIBLE );
                nextButtonB.setVisibility(View.VISIBLE);
                nextButtonB.startAnimation(modalAnimation);

                String str = "غیر فعال";
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

                gameSettings.setNextWord(false);

                break;
            case R.id.set_next_btn_b:
                nextButton.setVisibility(View.VISIBLE);
                nextButtonB.setVisibility(View.INVISIBLE);
                nextButton.startAnimation(modalAnimation);

                gameSettings.setNextWord(true);

              str = "فعال";
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_dialog);

        initViews();
        refreshUi();
        bindListeners();
    }

    /**
     * Music follows this screen's foreground state: paused through ApplicationClass here and
     * played again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationClass.pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationClass.playMusic();
    }
}
