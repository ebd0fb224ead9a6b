/*
 * Screen where the player submits a word for a chosen category list and sees earlier submissions
 * with their review status. onCreate binds the views, which starts loading the submission list
 * from the server, and then attaches click listeners. The category picker's result fills
 * categoryId, which both the submit request and the category-help request send. Server replies
 * arrive through VolleyManager callbacks, which rebuild the list adapter or show toasts and
 * dialogs. Background music pauses and resumes with the activity.
 */
package ir.ixvavan.www.dowr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.Dialogs.AddWordCategorySelectionDialog;
import ir.ixvavan.www.dowr.Dialogs.AddwordDialog;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWordActivity extends DowrActivity {


    /**
     * Empty until a category is picked in onActivityResult; the submit button refuses to send
     * while it is empty.
     */
    String categoryId = "";
    /**
     * Copied from the category label when category help is requested.
     */
    String categoryTitle;

    ProgressBar loadingBar;

    private EditText wordInput;
    private FontText categorySelect;
    private ImageView addWordButton;
    TextView listDescription;
    /**
     * Links the category picker's result back to onActivityResult; results with any other request
     * code are ignored there.
     */
    private int categoryRequestCode = 3000;
    private String categoryName;
    private FontText noItemText;

    ImageView helpButton;
    private Animation modalInAnimation;
    ListView listView;


    /**
     * Clears the list with an empty adapter and shows the spinner, then fetches the player's
     * submissions. Each JSON entry becomes a WordItem whose description depends on its status
     * code, and a new adapter replaces the empty one. This runs from bindViews at start-up and
     * again after each successful submission.
     */
    private void loadWordList(){

        listView.setAdapter(new WordListAdapter(this, new ArrayList<WordItem>()));
        loadingBar.setVisibility(View.VISIBLE);

        // The request sends no parameters; an error shows the message and hides the spinner, but
        // the list stays empty.
        VolleyManager.sendRequest(this, ApiEndpoints.getAddWordsUrl, new VolleyManager.Callback() {
            @Override
            public void onError(String message) {
                Toast.makeText(AddWordActivity.this, message, Toast.LENGTH_LONG).show();
                loadingBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(JSONObject allWordListData) {
                try {
                    loadingBar.setVisibility(View.INVISIBLE);
                    // Only a result of "yes" fills the list; any other value leaves the empty
                    // adapter in place with the spinner hidden.
                    if(allWordListData.getString("result").equals("yes")){
                        JSONArray wordListData = allWordListData.getJSONArray("data");

                        List<WordItem> words = new ArrayList<>();

                        for (int i = 0; i < wordListData.length(); i++){

                            // Runs for every entry, so the no-items text is hidden whenever the
                            // array has at least one item.
                            noItemText.setVisibility(View.GONE);

                            JSONObject dataItem = wordListData.getJSONObject(i);
                            String word_title = dataItem.getString("word");
                            String word_Description = "";
                            // Holds the name of the JSON field to read the status from, because
                            // words and category suggestions store it under different keys.
                            String status = "status_word";

                            // "_" marks a category suggestion rather than a word
                            if(word_title.equals("_"))
                                status = "status_category";

                            // Status "3" shows the server's description, or a fixed fallback text
                            // when that description is empty.
                            if(dataItem.getString(status).equals("3")){
                                word_Description = dataItem.getString("accept_description");

                                if(word_Description.length() == 0){

                                    word_Description = "تایید نشد";
                                }
                            }
                            else if(dataItem.getString(status).equals("4")||dataItem.getString(status).equals("1")){
                                // Status "1" or "4" shows the coin reward; for example, coin "20"
                                // gives "+20" followed by a fixed suffix.
                                word_Description = "+"+dataItem.getString("coin")+" سکه";
                            }
                            else if(dataItem.getString(status).equals("2")){
                                // Status "2" follows the same pattern as "3" but has its own
                                // fallback text; any other status leaves the description empty.
                                word_Description = dataItem.getString("accept_description");

                                if(word_Description.length() == 0){

                                    word_Description = "در حال بررسی";
                                }
                            }

                            // The resolved status code is stored so that the adapter picks the
                            // icon colour from the same code.
                            words.add(new WordItem(word_title, word_Description, dataItem.getString("list_name"), dataItem.getString(status)));


                        }

                        // An empty array leaves the list blank, so the no-items text is shown
                        // instead.
                        if(words.size() == 0)
                            noItemText.setVisibility(View.VISIBLE);

                        // The activity is passed explicitly because inside the callback "this"
                        // refers to the anonymous callback.
                        listView.setAdapter(new WordListAdapter(AddWordActivity.this, words));
                    }

                } catch (Exception e) { }
            }
        }).start();
    }



    /**
     * Marks the help as seen before opening the dialog, so onCreate does not open it automatically
     * on later visits.
     */
    private void openAddWordDialog(){
        AppPreferences.getInstance().markAddWordHelp();
        startActivity(new Intent(this, AddwordDialog.class));
    }



    /**
     * Hides the status bar and the action bar; any exception thrown here, for example when there
     * is no support action bar, is ignored.
     */
    @Override
    public void setFullScreen(){
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }catch (Exception e){}
    }

    /**
     * Must run after setContentView because every lookup reads the inflated layout. It assigns
     * listView before calling loadWordList, which sets an adapter on it.
     */
    public void bindViews(){
        listDescription = (TextView) findViewById(R.id.tvListDescription);
        loadingBar=((ProgressBar)findViewById(R.id.pbLoading));
        wordInput = (EditText) findViewById(R.id.category);
        addWordButton = (ImageView) findViewById(R.id.ivAddWord);
        categorySelect = (FontText) findViewById(R.id.tvCategoryNameSelect);
        noItemText = (FontText) findViewById(R.id.tvNoItem);
        helpButton = (ImageView) findViewById(R.id.btnHelp);

        modalInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.modal_in);

        listView = (ListView) findViewById(R.id.listview);
        loadWordList();
    }


    /**
     * Must run after bindViews because every listener is attached to a view field that bindViews
     * assigns.
     */
    public void setListeners(){

        categorySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddWordActivity.this, AddWordCategorySelectionDialog.class);
                // The picked category comes back through onActivityResult with this request code.
                startActivityForResult(i, categoryRequestCode);
            }
        });

        addWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks locally before any network call: a category must be chosen first, then
                // the word must be non-empty. Each failed check shows a toast and sends nothing.
                if(categoryId.length() == 0) {
                    Toast.makeText(AddWordActivity.this, "لطفا قبل از ثبت کلمه لیستی را انتخاب کنید", Toast.LENGTH_LONG).show();
                    return;
                }

                if(wordInput.getText().length() == 0) {
                    Toast.makeText(AddWordActivity.this, "لطفا کلمه را وارد کنید", Toast.LENGTH_LONG).show();
                    return;
                }

                // Sends the word text and categoryId as request parameters; both values are read
                // when the request is built, at click time.
                VolleyManager.sendRequest(AddWordActivity.this, ApiEndpoints.setNewWordUrl, new VolleyManager.Callback() {
                    @Override
                    public void onError(String message) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // Clears the input on the UI thread as soon as any successful reply
                            // arrives, whatever its outcome.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wordInput.setText("");
                                }
                            });
                            // The outcome is in "data": "yes" also reloads the list, "repeatetive"
                            // means the word already exists, and any other value is reported as a
                            // failure.
                            String result = data.getString("data");
                            String resultText = "";
                            if(result.equals("yes")) {
                                resultText = "کلمه شما با موفقیت ثبت شد";
                                loadWordList();
                            }
                            else
                            if(result.equals("repeatetive"))
                                resultText = "متاسفانه این کلمه قبلا در دیتابیس ثبت شده است";
                            else
                                resultText = "متاسفانه کلمه مورد نظر ثبت نشد دوباره تلاش نمایید";

                            // All three outcomes use the same info dialog; only the message text
                            // changes.
                            InfoDialog.show(AddWordActivity.this,5000,"وضعیت", resultText);
                        } catch (Exception e) {
                            // A reply without a "data" field lands here, and the exception's
                            // message is shown as a toast.
                            Toast.makeText(AddWordActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Pair<String, String>("word", wordInput.getText().toString()), new Pair<String, String>("category", categoryId) ).start();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the modal-in animation on the button itself while the help dialog starts.
                helpButton.startAnimation(modalInAnimation);
                openAddWordDialog();

            }
        });
    }

    /**
     * Handles only a successful result for the category request; a cancelled picker leaves the
     * previous category in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == categoryRequestCode && resultCode == RESULT_OK) {
            // The picker returns the category in the "id" and "name" extras.
            categoryId = data.getStringExtra("id");
            categoryName = data.getStringExtra("name");

            categorySelect.setText(categoryName);
            loadCategoryDescription();
            // Hides the previous category's help text; the callback in loadCategoryDescription
            // shows the new text if it qualifies.
            listDescription.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView, and bindViews must come before
        // setListeners because the listeners attach to the bound views.
        setFullScreen();
        setContentView(R.layout.activity_addword);
        bindViews();
        listDescription.setVisibility(View.GONE);
        setListeners();

        // Opens the help dialog automatically only until openAddWordDialog has marked it as seen.
        if(!AppPreferences.getInstance().isAddWordHelp())
            openAddWordDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music follows the activity's foreground state: it pauses here and resumes in onResume.
        ApplicationClass.pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationClass.playMusic();
    }

    /**
     * One row of the submission list, holding the word ("_" for a category suggestion), its status
     * text, the list name and the raw status code.
     */
    public class WordItem{

        public WordItem(String word, String description, String listName, String status){

            this.word = word;
            this.description = description;
            this.status = status;
            this.listName = listName;
        }

        public String word;
        public String description;
        public String listName;
        public String status;
    }

    /**
     * Requests the help text for the current categoryId and shows it in the scrolling description
     * view.
     */
    public void loadCategoryDescription(){
        categoryTitle = categorySelect.getText().toString();

        VolleyManager.sendRequest(this, ApiEndpoints.getCategoryHelpUrl, new VolleyManager.Callback() {
            @Override
            public void onError(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    String categoryDescription = data.getString("data");

                    // Text of five characters or fewer counts as no description and hides the
                    // view; for example, an empty reply hides it, while six or more characters are
                    // shown.
                    if(categoryDescription.length()>5){
                        listDescription.setVisibility(View.VISIBLE);
                        listDescription.setText(categoryDescription);
                        // Lets help text that is longer than the view scroll inside it.
                        listDescription.setMovementMethod(new ScrollingMovementMethod());
                    }
                    else
                        listDescription.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Pair<String, String>("category", categoryId)).start();
    }

    /**
     * Adapter over a fixed list of WordItem; loadWordList replaces the whole adapter instead of
     * changing its items.
     */
    public class WordListAdapter extends BaseAdapter {
        public Activity activity;
        public LayoutInflater inflater;

        public WordListAdapter(Activity activity, List<WordItem> items) {

            this.activity = activity;
            this.items = items;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Field initializers run before the constructor body, so the constructor replaces this
         * initial list with the one passed in.
         */
        List<WordItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the WordRowHolder stored in their tag, so view lookups
         * happen only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordRowHolder listViewHolder = null;

            if (convertView == null) {
                listViewHolder = new WordRowHolder();
                convertView = inflater.inflate(R.layout.row_add_word, null);

                listViewHolder.categoryNameText = (FontText) convertView.findViewById(R.id.tvCategoryName);
                listViewHolder.statusText = (FontText) convertView.findViewById(R.id.tvStatus);
                listViewHolder.listText = (FontText) convertView.findViewById(R.id.tvList);
                listViewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.ivStatus);
                listViewHolder.wordIcon = (ImageView) convertView.findViewById(R.id.ivWord);
                listViewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(listViewHolder);
            } else
                listViewHolder = (WordRowHolder) convertView.getTag();

            final WordItem currentItem = items.get(position);
            listViewHolder.categoryNameText.setText(currentItem.word);
            // Category suggestions have no word, so the word text and icon are hidden. Otherwise
            // both are set back to visible, because a recycled row may still carry the hidden
            // state.
            if(currentItem.word.equals("_")){

                listViewHolder.categoryNameText.setVisibility(View.GONE);
                listViewHolder.wordIcon.setVisibility(View.GONE);
            } else {
                listViewHolder.categoryNameText.setVisibility(View.VISIBLE);
                listViewHolder.wordIcon.setVisibility(View.VISIBLE);
            }

            listViewHolder.statusText.setText(currentItem.description);
            listViewHolder.listText.setText(currentItem.listName);

            // Icon colour follows the same codes as the description: "3" red, "1" and "4" green,
            // "2" blue. Other codes show no icon.
            if(currentItem.status.equals("3"))
                listViewHolder.statusIcon.setImageResource(R.drawable.back_sendwords_red);
            else if(currentItem.status.equals("1")||currentItem.status.equals("4"))
                listViewHolder.statusIcon.setImageResource(R.drawable.back_sendwords_green);
            else if(currentItem.status.equals("2"))
                listViewHolder.statusIcon.setImageResource(R.drawable.back_sendwords_blue);
            else
                listViewHolder.statusIcon.setImageDrawable(null);


            listViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // When a row is recycled, this is the same view that was passed in, now refilled for
            // the new position.
            return convertView;
        }

        /**
         * Caches one row's child views so that getView skips the findViewById calls on recycled
         * rows.
         */
        public class WordRowHolder {

            FontText categoryNameText;
            FontText statusText;
            FontText listText;
            ImageView statusIcon;
            ImageView wordIcon;
            LinearLayout rowLayout;

        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

        }
    };
}
