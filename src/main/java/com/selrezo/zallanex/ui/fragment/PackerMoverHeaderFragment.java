/*
 * Shows four selling points as a looping, auto-scrolling carousel with a tab indicator. The texts
 * in headerItems and the icons in headerIcons are parallel: HeaderPagerAdapter reads both at the
 * same position. onViewCreated finds the pager and the tabs, then sets the adapter and configures
 * cycling and timing. It links the TabLayout next and starts scrolling last, once pages and tabs
 * exist.
 */
package com.selrezo.zallanex.ui.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class PackerMoverHeaderFragment extends Fragment {

    private TabLayout tabLayout;
    private AutoScrollViewPager viewPager;
    private List<Pair<String, String>> headerItems = new ArrayList<Pair<String, String>>() {{
        add(new Pair<>("Best Price","100% price and service gurantee"));
        add(new Pair<>("Free Cancellation","Book now, cancel anytime later"));
        add(new Pair<>("5 Star Rated Partners", "Don\u2019t risk your precious Inventory"));
        add(new Pair<>("Dedicated Move Manager", "Be tension free and let the move manager take care"));
    }};

    /**
     * Indexed by the same position as headerItems, and getCount takes the page count from
     * headerItems.size(). With four texts and four icons, positions 0 to 3 both resolve; if this
     * array were shorter than the list, instantiateItem would throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] headerIcons = {
            R.drawable.pnm_header_best_price,
            R.drawable.pnm_header_free_cancellation,
            R.drawable.pnm_header_5_star,
            R.drawable.pnm_header_move_manager
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_packer_mover_header, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new HeaderPagerAdapter());
        viewPager.setCycle(true);
        viewPager.setInterval(1500);
        viewPager.setAutoScrollDurationFactor(20);
        // Linked after setAdapter, so the tabs are built from the adapter's four pages. Passing
        // true makes the tabs repopulate if the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager, true);
        viewPager.startAutoScroll(4000);
    }

    /**
     * Builds pages on demand. The inflated view itself is the key object handed back to the pager,
     * so isViewFromObject compares by identity and destroyItem casts the object back to a View to
     * remove it.
     */
    class HeaderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return headerItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching to the container because instantiateItem must add the
            // page itself, which happens just before the view is returned.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.pnm_header_item, container, false);
            TextView headerText = view.findViewById(R.id.tv_header);
            TextView subHeaderText = view.findViewById(R.id.tv_sub_header);
            ImageView icon = view.findViewById(R.id.img_icon);
            headerText.setText(headerItems.get(position).first);
            subHeaderText.setText(headerItems.get(position).second);
            icon.setImageResource(headerIcons[position]);
            container.addView(view);
            return view;
        }
    }
}
