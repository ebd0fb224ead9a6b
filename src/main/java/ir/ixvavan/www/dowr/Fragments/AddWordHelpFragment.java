/*
 * Shows one page of the add-word help: the index passed as the num argument picks which drawable
 * fills the iv_help image.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.ixvavan.www.dowr.R;

public class AddWordHelpFragment extends Fragment {
    private int helpIndex = 0;

    /**
     * Index 0 and 1 choose the two help images; any other value leaves whatever image the layout
     * already sets.
     */
    private void setHelpImage(ViewGroup root) {
        ImageView img = root.findViewById(R.id.iv_help);
        if (helpIndex == 0) {
            img.setImageResource(R.drawable.set_words_points);
        } else if (helpIndex == 1) {
            img.setImageResource(R.drawable.set_words_points2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_addword_help, container, false);
        Bundle args = getArguments();
        // Arguments must be set before the view is created; a missing num key reads as 0, which
        // gives the first image.
        helpIndex = args.getInt("num");
        setHelpImage(rootView);
        return rootView;
    }


}
