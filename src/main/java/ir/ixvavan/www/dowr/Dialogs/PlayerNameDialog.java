/*
 * Lets players enter their names for a four- or six-player game and saves them to the shared
 * AppPreferences singleton before opening CategoryDialog. onCreate binds the views, shows the
 * panel that matches the stored player count, and fills each name field from stored names unless a
 * stored name still equals its built-in default literal. The two selector buttons switch panels
 * and write the new count to preferences at once. That count then decides which panel's fields the
 * confirm button reads. Shuffle buttons reorder the names inside one panel, and the pause and
 * resume callbacks report to ApplicationClass.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

public class PlayerNameDialog extends AppCompatActivity {
    ConstraintLayout layoutSetFour;
    ConstraintLayout layoutSetSix;
    ImageView setFourButton;
    ImageView setSixButton;
    ImageView shuffleButton;
    /**
     * nameInput1 to nameInput4 belong to the four-player panel (layoutSetFour), in the order down,
     * top, right, left of the stored names.
     */
    EditText nameInput1;
    EditText nameInput2;
    EditText nameInput3;
    EditText nameInput4;
    /**
     * altName1 to altName6 belong to the six-player panel; the first four mirror the four-player
     * order, altName5 maps to PersonDownBanafsh and altName6 to PersonTopBanafsh.
     */
    EditText altName1;
    EditText altName2;
    EditText altName3;
    EditText altName4;
    EditText altName5;
    EditText altName6;
    ImageView yesButton;


    private Animation nrzAnimation;
    private Animation modalInAnimation;
    /**
     * Shared preferences object; every read and write of names, player count, team and player in
     * this screen goes through it.
     */
    AppPreferences playerInfo;
    ImageView backButton;
    ImageView shuffleSixButton;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it. It also sets playerInfo, which onCreate reads right after this call.
     */
    private void initViews() {
        playerInfo = AppPreferences.getInstance();
        modalInAnimation = AnimationUtils.loadAnimation(ApplicationClass.getContext(), R.anim.modal_in);
        nrzAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nrz_anim);

        layoutSetFour = findViewById(R.id.rel4);
        layoutSetSix = findViewById(R.id.rel6);
        setFourButton = findViewById(R.id.imageentekhabfour);
        setSixButton = findViewById(R.id.imageentekhabsix);
        nameInput1 = findViewById(R.id.editname_01);
        nameInput2 = findViewById(R.id.editname_02);
        nameInput3 = findViewById(R.id.editname_03);
        nameInput4 = findViewById(R.id.editname_04);
        yesButton = findViewById(R.id.imageYes);
        altName1 = findViewById(R.id.editname_01s);
        altName2 = findViewById(R.id.editname_02s);
        altName3 = findViewById(R.id.editname_03s);
        altName4 = findViewById(R.id.editname_04s);
        altName5 = findViewById(R.id.editname_05s);
        altName6 = findViewById(R.id.editname_06s);
        shuffleButton = findViewById(R.id.shuffle_names);
        shuffleSixButton=findViewById(R.id.shuffle_names_six);
        backButton = findViewById(R.id.imageBack);
    }

    /**
     * Builds a new Typeface from the bundled asset on every call, so each of the ten fields loads
     * the font file separately.
     */
    public void applyFont(TextView textView) {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "fonts/Bahij_Myriad_Arabic-Bold.ttf");
        textView.setTypeface(typeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_name);

        initViews();

        // Two separate checks rather than if/else: a stored count that is neither 4 nor 6 leaves
        // both panels and both selector images as the layout inflated them.
        if (4 == playerInfo.getPlayerCount()) {
            layoutSetFour.setVisibility(View.VISIBLE);
            layoutSetSix.setVisibility(View.INVISIBLE);
            setFourButton.setImageResource(R.drawable.set_4);
            setSixButton.setImageResource(R.drawable.set_6_b);
        }
        if (6 == playerInfo.getPlayerCount()) {
            layoutSetFour.setVisibility(View.INVISIBLE);
            layoutSetSix.setVisibility(View.VISIBLE);
            setFourButton.setImageResource(R.drawable.set_4_b);
            setSixButton.setImageResource(R.drawable.set_6);
        }

        // Only the four-player fields get the custom font here; the six-player fields get it
        // below.
        applyFont(nameInput1);
        applyFont(nameInput2);
        applyFont(nameInput3);
        applyFont(nameInput4);

        // A stored name equal to its default literal counts as "not entered", so the field keeps
        // its inflated content instead of showing the default as typed text.
        if (!playerInfo.getPersonDown().equals("قرمز 1"))
            nameInput1.setText(playerInfo.getPersonDown());
        // fall back to the signed-in user's name for the first player
        if (nameInput1.getText().length() == 0)
            nameInput1.setText(DatabaseHelper.getInstance().getUser().name);
        // Unlike the first player, the other three have no fallback to the signed-in user's name.
        if (!playerInfo.getPersonTop().equals("قرمز 2"))
            nameInput2.setText(playerInfo.getPersonTop());
        if (!playerInfo.getPersonRight().equals("آبی 1"))
            nameInput3.setText(playerInfo.getPersonRight());
        if (!playerInfo.getPersonLeft().equals("آبی 2"))
        nameInput4.setText(playerInfo.getPersonLeft());

        // The six-player panel is filled from the same four stored names as the four-player panel,
        // plus the two Banafsh names, each skipped when it equals its default literal.
        applyFont(altName1);
        applyFont(altName2);
        applyFont(altName3);
        applyFont(altName4);
        applyFont(altName5);
        applyFont(altName6);
        if (!playerInfo.getPersonDown().equals("قرمز 1"))
            altName1.setText(playerInfo.getPersonDown());
        if (!playerInfo.getPersonTop().equals("قرمز 2"))
            altName2.setText(playerInfo.getPersonTop());
        if (!playerInfo.getPersonRight().equals("آبی 1"))
            altName3.setText(playerInfo.getPersonRight());
        if (!playerInfo.getPersonLeft().equals("آبی 2"))
            altName4.setText(playerInfo.getPersonLeft());
        if (!playerInfo.getPersonDownBanafsh().equals("بنفش 1"))
            altName5.setText(playerInfo.getPersonDownBanafsh());
        if (!playerInfo.getPersonTopBanafsh().equals("بنفش 2") )
            altName6.setText(playerInfo.getPersonTopBanafsh());

        // Confirm: copies the visible panel's names into preferences, then moves on to
        // CategoryDialog.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                yesButton.startAnimation(modalInAnimation);


                // The panel is chosen by the count in preferences, which the selector buttons have
                // already updated; any count other than 4 reads the six-player fields.
                if (playerInfo.getPlayerCount() == 4) {
                    // The blank test trims, but a non-blank value is stored untrimmed. For
                    // example, "  Sara " is saved with its spaces, while "   " is replaced by the
                    // field's hint text.
                    if (nameInput1.getText().toString().trim().isEmpty())
                        playerInfo.setPersonDown(nameInput1.getHint().toString());
                    else
                        playerInfo.setPersonDown(nameInput1.getText().toString());

                    if (nameInput2.getText().toString().trim().isEmpty())
                        playerInfo.setPersonTop(nameInput2.getHint().toString());
                    else
                        playerInfo.setPersonTop(nameInput2.getText().toString());

                    if (nameInput3.getText().toString().trim().isEmpty())
                        playerInfo.setPersonRight(nameInput3.getHint().toString());
                    else
                        playerInfo.setPersonRight(nameInput3.getText().toString());

                    if (nameInput4.getText().toString().trim().isEmpty())
                        playerInfo.setPersonLeft(nameInput4.getHint().toString());
                    else
                        playerInfo.setPersonLeft(nameInput4.getText().toString());


                    // Logs only the four shared names; the Banafsh names are not included in
                    // either log line.
                    Log.i("persons", "top : " + playerInfo.getPersonTop() + "down :" + playerInfo.getPersonDown() + "Right :" + playerInfo.getPersonRight() + "Left :" + playerInfo.getPersonLeft());
                    if (!playerInfo.getPersonTop().trim().isEmpty() && !playerInfo.getPersonDown().trim().isEmpty() && !playerInfo.getPersonLeft().trim().isEmpty()
                            && !playerInfo.getPersonRight().trim().isEmpty()) {

                    }


                } else {
                    if (altName1.getText().toString().trim().isEmpty())
                        playerInfo.setPersonDown(altName1.getHint().toString());
                    else
                        playerInfo.setPersonDown(altName1.getText().toString());

                    if (altName2.getText().toString().trim().isEmpty())
                        playerInfo.setPersonTop(altName2.getHint().toString());
                    else
                        playerInfo.setPersonTop(altName2.getText().toString());

                    if (altName3.getText().toString().trim().isEmpty())
                        playerInfo.setPersonRight(altName3.getHint().toString());
                    else
                        playerInfo.setPersonRight(altName3.getText().toString());

                    if (altName4.getText().toString().trim().isEmpty())
                        playerInfo.setPersonLeft(altName4.getHint().toString());
                    else
                        playerInfo.setPersonLeft(altName4.getText().toString());

                    // altName6 is saved before altName5; the order does not matter because each
                    // writes a different preference.
                    if (altName6.getText().toString().trim().isEmpty())
                        playerInfo.setPersonTopBanafsh(altName6.getHint().toString());
                    else
                        playerInfo.setPersonTopBanafsh(altName6.getText().toString());

                    if (altName5.getText().toString().trim().isEmpty())
                        playerInfo.setPersonDownBanafsh(altName5.getHint().toString());
                    else
                        playerInfo.setPersonDownBanafsh(altName5.getText().toString());


                    // Sets team and player to 2 only for a count of exactly 6; with any other
                    // count that reaches this branch they keep their previous values.
                    if (6 == playerInfo.getPlayerCount()) {
                        playerInfo.setCurrentTeam(2);
                        playerInfo.setCurrentPlayer(2);
                    }

                    Log.i("persons", "top : " + playerInfo.getPersonTop() + "down :" + playerInfo.getPersonDown() + "Right :" + playerInfo.getPersonRight() + "Left :" + playerInfo.getPersonLeft());
                    if (!playerInfo.getPersonTop().trim().isEmpty() && !playerInfo.getPersonDown().trim().isEmpty() && !playerInfo.getPersonLeft().trim().isEmpty()
                            && !playerInfo.getPersonRight().trim().isEmpty() && !playerInfo.getPersonTopBanafsh().trim().isEmpty()
                            && !playerInfo.getPersonDownBanafsh().trim().isEmpty()) {

                    }

                }

                // finish() after startActivity removes this screen from the back stack, so going
                // back from CategoryDialog skips it; the slide transition replaces the default
                // animation.
                Intent intent = new Intent(getApplicationContext(), CategoryDialog.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();

            }
        });

        // Switches to the four-player panel and writes count 4 at once. It also resets all six
        // six-player fields to the stored names, dropping unsaved edits there. Unlike onCreate, it
        // copies default literals as real text.
        setFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetFour.setVisibility(View.VISIBLE);
                layoutSetSix.setVisibility(View.INVISIBLE);
                altName1.setText(playerInfo.getPersonDown());
                altName2.setText(playerInfo.getPersonTop());
                altName3.setText(playerInfo.getPersonRight());
                altName4.setText(playerInfo.getPersonLeft());
                altName5.setText(playerInfo.getPersonDownBanafsh());
                altName6.setText(playerInfo.getPersonTopBanafsh());
                setFourButton.setImageResource(R.drawable.set_4);
                setFourButton.startAnimation(modalInAnimation);
                setSixButton.setImageResource(R.drawable.set_6_b);
                playerInfo.setPlayerCount(4);

            }
        });

        // Switches to the six-player panel and writes count 6. It reloads only altName1 to
        // altName4 from the stored names; altName5 and altName6 keep whatever they already hold.
        setSixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetFour.setVisibility(View.INVISIBLE);
                layoutSetSix.setVisibility(View.VISIBLE);
                setFourButton.setImageResource(R.drawable.set_4_b);
                setSixButton.setImageResource(R.drawable.set_6);
                setSixButton.startAnimation(modalInAnimation);
                altName1.setText(playerInfo.getPersonDown());
                altName2.setText(playerInfo.getPersonTop());
                altName3.setText(playerInfo.getPersonRight());
                altName4.setText(playerInfo.getPersonLeft());
                playerInfo.setPlayerCount(6);

            }
        });

        // Shuffles the four typed texts, empty ones included, among the four fields. For example,
        // ["A","B","",""] might become ["","A","B",""]. Hints are not shuffled and nothing is
        // saved until confirm.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetFour.startAnimation(modalInAnimation);
                ArrayList<String> list = new ArrayList<>();
                list.add(nameInput1.getText().toString());
                list.add(nameInput2.getText().toString());
                list.add(nameInput3.getText().toString());
                list.add(nameInput4.getText().toString());
                Collections.shuffle(list);
                nameInput1.setText(list.get(0));
                nameInput2.setText(list.get(1));
                nameInput3.setText(list.get(2));
                nameInput4.setText(list.get(3));
            }
        });

        // Same as the four-player shuffle but over all six fields of the six-player panel; the
        // result reaches preferences only through confirm.
        shuffleSixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetSix.startAnimation(modalInAnimation);
                ArrayList<String> list = new ArrayList<>();
                list.add(altName1.getText().toString());
                list.add(altName2.getText().toString());
                list.add(altName3.getText().toString());
                list.add(altName4.getText().toString());
                list.add(altName5.getText().toString());
                list.add(altName6.getText().toString());
                Collections.shuffle(list);
                altName1.setText(list.get(0));
                altName2.setText(list.get(1));
                altName3.setText(list.get(2));
                altName4.setText(list.get(3));
                altName5.setText(list.get(4));
                altName6.setText(list.get(5));
            }
        });

        // Leaves without saving names, although a count chosen with a selector button is already
        // in preferences.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Paired with onResume so ApplicationClass is told each time this screen leaves or returns to
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationClass.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationClass.activityResumed();
    }
}
