/*
 * Shows a two-page help pager whose indicator icons follow the selected page. Each page is a new
 * AddWordHelpFragment that receives its page index under "num". onCreate sets the layout before
 * setupViewPager, because setupViewPager looks up the pager and icons by id.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.Fragments.AddWordHelpFragment;
import ir.ixvavan.www.dowr.R;

public class AddwordDialog extends DowrActivity {
    ViewPager viewPager;
    ImageView swipeIcon1,swipeIcon2;

    /**
     * Builds a help page for the given index. FragmentPagerAdapter calls getItem only when a
     * fragment for that position is not already held by the FragmentManager.
     */
    private Fragment createFragment(int aPosition) {
        Fragment fragment = new AddWordHelpFragment();
        Bundle args = new Bundle();
        args.putInt("num", aPosition);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        swipeIcon1 = (ImageView) findViewById(R.id.iv_swipe_icon);
        swipeIcon2 = (ImageView) findViewById(R.id.iv_swipe_icon2);

        // Only onPageSelected does anything. Position 0 sets the first icon to the unselected
        // image and the second to the selected image, and any other position swaps them.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    swipeIcon1.setImageResource(R.drawable.swipe_icon_unselect);
                    swipeIcon2.setImageResource(R.drawable.swipe_icon_select);
                } else {
                    swipeIcon1.setImageResource(R.drawable.swipe_icon_select);
                    swipeIcon2.setImageResource(R.drawable.swipe_icon_unselect);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addword_dialog);
        setupViewPager();

    }

    class PagerAdapter extends FragmentPagerAdapter {
        private Fragment firstFragment = null;
        private Fragment secondFragment = null;
        private Fragment thirdFragment = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);

        }

        @Override
        public int getCount() {
            // With exactly two pages, the else branch in the listener only ever handles position
            // 1.
            return 2;
        }
    }
}
