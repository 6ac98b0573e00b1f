/*
 * Shows four moving guides as a carousel of article cards; tapping a card opens its article
 * through AppUtils.openCustomTab. The guide list is built when the fragment object is created, and
 * the inner adapter turns each entry into a card with a header, a subtitle and a Glide-loaded
 * image. The ViewPager is padded on both sides with clipping turned off, so neighbouring cards
 * peek in. Host-supplied arrow views are wired only if setArrowButtons ran before onViewCreated,
 * and a page-change listener keeps their state and currentPage in step with the selected card.
 */
package com.selrezo.zallanex.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.model.ZallaNexTipsGuides;
import com.selrezo.zallanex.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PackersTipsFragment extends Fragment {

    private ViewPager viewPager;
    private ImageView nextButton, prevButton;
    /**
     * Last position reported by onPageSelected. It guards the arrow clicks and is 0 before any
     * selection.
     */
    private int currentPage = 0;



    /**
     * An anonymous ArrayList subclass whose initializer adds the four guides in display order. The
     * adapter reads only the header, subtitle, image URL and URL; the name is set but not read in
     * this class.
     */
    private List<ZallaNexTipsGuides> tips = new ArrayList<ZallaNexTipsGuides>() {{
        ZallaNexTipsGuides intercityGuide = new ZallaNexTipsGuides();
        intercityGuide.setName("MovingHub.example");
        intercityGuide.setHeader("Moving to a Different City");
        intercityGuide.setImageUrl("https://i2.wp.com/www.movinghub.example/blog/wp-content/uploads/2017/03/Trusted-mnp.jpg?fit=1000%2C667&ssl=1");
        intercityGuide.setUrl("https://www.movinghub.example/blog/packers-and-movers-for-intercity/");
        intercityGuide.setSubtitle("While Packing and Moving is one thing, moving with all the goods and items to a different city is another." +
                " In case you are aware and have stayed in the both the cities of movement life.");
        add(intercityGuide);

        ZallaNexTipsGuides localGuide = new ZallaNexTipsGuides();
        localGuide.setName("MovingHub.example");
        localGuide.setHeader("Moving Within the City");
        localGuide.setImageUrl("https://i0.wp.com/www.movinghub.example/blog/wp-content/uploads/2017/03/right-equipment.jpg?fit=1000%2C667&ssl=1");
        localGuide.setUrl("https://www.movinghub.example/blog/local-shifting-packers-and-movers-in-bangalore/");
        localGuide.setSubtitle("When you look at the vast pool of services provided by the packers and movers you know you have a " +
                " variety to select from. I was talking to this friend of mine and asked him if he had.");
        add(localGuide);

        ZallaNexTipsGuides companyGuide = new ZallaNexTipsGuides();
        companyGuide.setName("MovingHub.example");
        companyGuide.setHeader("How to Choose Your Moving Company");
        companyGuide.setImageUrl("https://i1.wp.com/www.movinghub.example/blog/wp-content/uploads/2017/03/at-home.jpg?fit=1000%2C667&ssl=1");
        companyGuide.setUrl("https://www.movinghub.example/blog/guide-to-choose-best-packers-movers/");
        companyGuide.setSubtitle("Choices for which is the best packers and movers in Bangalore are many. What one should really see the range of facilities required for these services." +
                " Many a times for the smallest of movements.");
        add(companyGuide);

        ZallaNexTipsGuides moveOutGuide = new ZallaNexTipsGuides();
        moveOutGuide.setName("MovingHub.example");
        moveOutGuide.setHeader("Moving Out Guide");
        moveOutGuide.setImageUrl("https://i2.wp.com/www.movinghub.example/blog/wp-content/uploads/2018/07/Guide-to-moving-out-from-Rental-Home.jpg?fit=1000%2C667&ssl=1");
        moveOutGuide.setUrl("https://www.movinghub.example/blog/guide-to-moving-out-from-rental-home/");
        moveOutGuide.setSubtitle("Moving out of an apartment is an exciting, as well as frustrating experience. Exciting as you’re moving on to a new place " +
                "and frustrating because you were so comfortable in the place you called home for months.");
        add(moveOutGuide);
    }};

    /**
     * Must run before onViewCreated, the only place listeners are attached. The arrow views belong
     * to the host layout.
     */
    public void setArrowButtons(ImageView nextButton, ImageView prevButton) {
        this.nextButton = nextButton;
        this.prevButton = prevButton;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_packer_mover_tips, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new TipsPagerAdapter());
        // Keeps up to two pages on each side of the current one built. With four cards, at
        // position 0 pages 1 and 2 exist, and page 3 is created once position 1 is reached.
        viewPager.setOffscreenPageLimit(2);
        // The 50dp side padding with clipToPadding off lets neighbouring cards show inside the
        // padding, and the 20dp page margin separates them. AppUtils.dpToPx converts these sizes
        // to pixels.
        viewPager.setPadding(AppUtils.getInstance().dpToPx(50), 0, AppUtils.getInstance().dpToPx(50), 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(AppUtils.getInstance().dpToPx(20));


        if (nextButton != null && prevButton != null) {
            // Steps forward only while currentPage is below the last index, which is 3 for four
            // guides.
            nextButton.setOnClickListener(v -> {
              if (currentPage < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            });

            prevButton.setOnClickListener(v -> {
              // Steps back only once a selection has moved currentPage past 0.
              if (currentPage > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
              }
            });

            // Update button states based on current page


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // At position 0, previous is disabled and dimmed to 0.3; at position 3, next
                    // is; in between, both are active. Elevation changes apply only on Lollipop
                    // and later.
                    if (position == 0) {
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1.0f);
                        prevButton.setEnabled(false);
                        prevButton.setAlpha(0.3f);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            prevButton.setElevation(0);
                            nextButton.setElevation(8);
                        }
                    } else if (position == viewPager.getAdapter().getCount() - 1) {
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.3f);
                        prevButton.setEnabled(true);
                        prevButton.setAlpha(1.0f);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            nextButton.setElevation(0);
                            prevButton.setElevation(8);
                        }
                    } else {
                        prevButton.setEnabled(true);
                        nextButton.setEnabled(true);
                        prevButton.setAlpha(1.0f);
                        nextButton.setAlpha(1.0f);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            prevButton.setElevation(8);
                            nextButton.setElevation(8);
                        }
                    }
                    // Stored for the arrow click guards.
                    currentPage = position;
                }
            });

        }
    }

    /**
     * Creates cards from the tips list on demand. The card view doubles as the page key, which
     * isViewFromObject checks by identity.
     */
    class TipsPagerAdapter extends PagerAdapter {
        TipsPagerAdapter() {
        }

        public int getCount() {
            return tips.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated unattached and added to container explicitly before being returned,
            // matching the removal in destroyItem.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pnm_tips_guides_item, container, false);

            TextView headerText = view.findViewById(R.id.tv_header);
            TextView nameText = view.findViewById(R.id.tv_name);
            ImageView articalImage = view.findViewById(R.id.image);

            ZallaNexTipsGuides guide = tips.get(position);
            headerText.setText(guide.getHeader());
            // The view found as tv_name receives the guide's subtitle.
            nameText.setText(guide.getSubtitle());
            // Glide ties the request to the activity's lifecycle and center-crops the remote image
            // into the card's image view.
            Glide.with(getActivity()).load(guide.getImageUrl()).apply(RequestOptions.centerCropTransform()).into(articalImage);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking query is appended with '?', which assumes the article URL has
                    // no query string already. The URL travels through
                    // AppController.webPageUrl rather than as an argument.
                    AppController.getInstance().webPageUrl = guide.getUrl() + "?utm_source=PackersnMovers&utm_medium=app";
                    // webPageUrl must be set before this call because the URL is not passed as an
                    // argument. For the moving-out guide, it holds the article URL followed by the
                    // two utm parameters.
                    AppUtils.getInstance().openCustomTab(getActivity(), 0);
                }
            });

            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the card once it falls outside the two-page offscreen window around the
            // current position.
            container.removeView((View) object);
        }
    }

}
