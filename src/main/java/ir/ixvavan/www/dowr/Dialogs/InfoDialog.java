/*
 * Shows a modal with a title and a message and reports the player's choice to the caller through
 * the activity result. show packs both strings into the intent and starts the dialog for a result
 * under the caller's request code, and onCreate reads them back. Accept returns RESULT_OK and
 * cancel returns RESULT_CANCELED. Touching outside and back are both ignored, so only these two
 * buttons close it.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.R;

public class InfoDialog extends DowrActivity {
    ImageView cancelButton;
    ImageView acceptButton;
    FontText titleText;
    FontText descriptionText;
    String title;
    String message;

    /**
     * The caller receives the outcome in its own onActivityResult under requestCode; codes the
     * caller does not handle make the dialog purely informational.
     */
    public static void show(Activity from, int requestCode, String title, String message) {
        Intent infoIntent = new Intent(from, InfoDialog.class);
        infoIntent.putExtra("title", title);
        infoIntent.putExtra("message", message);
        from.startActivityForResult(infoIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_dialog);
        cancelButton = (ImageView) findViewById(R.id.ivCancel);
        acceptButton = (ImageView) findViewById(R.id.ivAccept);
        titleText = (FontText) findViewById(R.id.tvTitle);
        descriptionText = (FontText) findViewById(R.id.tvDescription);
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        titleText.setText(title);
        descriptionText.setText(message);
        // Touches outside the window do not close the dialog, so no result is set without a button
        // press.
        setFinishOnTouchOutside(false);
        setupListeners();
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // you must choose an option to either accept or cancel
    }
}
