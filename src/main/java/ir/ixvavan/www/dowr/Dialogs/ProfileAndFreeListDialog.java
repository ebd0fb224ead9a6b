/*
 * Shows the profile and free-list layout on a DowrActivity base and adds no behaviour beyond
 * inflating that layout.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.os.Bundle;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.R;

public class ProfileAndFreeListDialog extends DowrActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_and_free_list_dialog);
    }
}
