/*
 * A help page showing an image, a title and a description. newInstance packs the three values into
 * the fragment's arguments, onCreate copies them into fields, and onCreateView binds them to the
 * inflated views. This depends on the fragment lifecycle calling onCreate before onCreateView.
 * Keeping the values in arguments lets the framework restore them when it recreates the fragment.
 */
package ir.ixvavan.www.dowr.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.R;

public class HelpFragment extends Fragment {
    FontText titleView;
    FontText descriptionView;
    ImageView imageView;
    private int imageResId;
    private String title;
    private String description;

    /**
     * Use this instead of the constructor, so the values are stored in the arguments bundle under
     * the keys that onCreate reads.
     */
    public static HelpFragment newInstance(int imageResId, String title, String description) {
        HelpFragment    fragment = new HelpFragment();
        Bundle          args     = new Bundle();
        args.putInt("image", imageResId);
        args.putString("title", title);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View    view       = inflater.inflate(R.layout.fragment_help, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        descriptionView = view.findViewById(R.id.tvDescription);
        imageView = view.findViewById(R.id.ivProfileImage);

        // These hold whatever onCreate read; if the fragment has no arguments, title and
        // description stay null.
        titleView.setText(title);

        descriptionView.setText(description);

        imageView.setImageResource(imageResId);

        return view;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the bundle has no image key, add_icon is used as the image.
        if (getArguments() != null) {


            // Read image, title and description from the arguments
            imageResId = getArguments().getInt("image", R.drawable.add_icon);
            title = getArguments().getString("title");
            description = getArguments().getString("description");


        }
    }

}
