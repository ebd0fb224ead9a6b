/*
 * Activity that inflates the disconnection layout and adds no behaviour of its own.
 */
package ir.ixvavan.www.dowr.OnGameOnline.Dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.ixvavan.www.dowr.R;

public class DialogDisconnection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_disconnection);
    }
}
