/*
 * Shows a fixed set of customer reviews as swipeable cards in a ViewPager, with a TabLayout acting
 * as the page indicator. The inner adapter builds card i from entry i of four parallel arrays, and
 * the page count comes from the names array. Optional next and previous arrow views come from the
 * host through setArrowButtons, and onViewCreated wires them only when both were set before it
 * runs. A page-change listener keeps the arrows' enabled state, alpha and elevation, and the
 * currentPage field, in step with the selected page.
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
import com.google.android.material.tabs.TabLayout;
import com.selrezo.zallanex.R;

public class CustomerReviewsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView nextButton, prevButton;
    /**
     * Last position reported by onPageSelected. The arrow click guards compare against this value
     * rather than the pager's own position, and it stays 0 until the first selection event.
     */
    private int currentPage = 0;


    /**
     * Entry i of the texts, names, routes and images arrays together form card i. Adding a review
     * means adding to all four arrays at the same index, so their lengths match the count taken
     * from reviewerNames.
     */
    private String[] reviewTexts = {"\"I moved in a new place absolutely hassle free. I got an amazing deal and eminent service from Metro Relocations, which was introduced to me by MovingHub customer helpline. Fabulous service guys!! Keep it up!!\"", "\"I found a house through MovingHub in the perfect location, I was looking for. My RM Rohit even helped me get a very cheap Packers and Movers service. My shifting was also very smoothly done, very efficient.\"", "\"Opted for the packers and movers through MovingHub. Mr.Suresh, the point of contact kept in constant touch with me. Service was impeccable and workers did not create any fuss. Would recommend this service to everyone.\"\n"};
    private String[] reviewerNames = {"Riya Sharma", "Karan Mehta", "Arjun Rao"};
    private String[] reviewRoutes = {"Bangalore > Mysore", "Pune > Mumbai", "Chennai > Gurgaon"};
    private int reviewImages[] = {R.drawable.sheel, R.drawable.daga, R.drawable.bopanna};

    /**
     * Must run before onViewCreated, because that is the only place listeners are attached; a
     * later call stores the views but wires nothing. The arrow views live outside this fragment's
     * layout and belong to the host.
     */
    public void setArrowButtons(ImageView nextButton, ImageView prevButton) {
        this.nextButton = nextButton;
        this.prevButton = prevButton;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_pnm_customer_reviews, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.vp_testimonials);
        tabLayout = view.findViewById(R.id.tab_layout);

        viewPager.setAdapter(new ReviewPagerAdapter());
        // With autoRefresh set to true, the tabs are rebuilt whenever the adapter's data set
        // changes, giving one tab per card.
        tabLayout.setupWithViewPager(viewPager, true);

        // Handle next and previous button clicks
        if (nextButton != null && prevButton != null) {
            // Advances one page only while currentPage is below the last index; with three
            // reviews, clicks stop at index 2.
            nextButton.setOnClickListener(v -> {
               if (currentPage < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            });

            prevButton.setOnClickListener(v -> {
              // Steps back only after a selection has moved currentPage past 0.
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
                    // Picks one of three states. On the first page, previous is disabled and
                    // dimmed to alpha 0.3. On the last page, next gets the same treatment. On any
                    // middle page, both arrows are enabled. On Lollipop and later, the disabled
                    // arrow also drops to elevation 0 while each active arrow gets 8.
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
                    currentPage = position;
                }
            });
        }
    }


    /**
     * Builds each card on demand from the parallel arrays, using the inflated card view itself as
     * the page key returned to the pager.
     */
    class ReviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return reviewerNames.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The identity check works because instantiateItem returns the card view as its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with attachToRoot false and added explicitly below, so the pager controls
            // attaching here and detaching in destroyItem.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pnm_customer_review_card, container, false);

            TextView reviewText = view.findViewById(R.id.tv_testimonial_text);
            TextView reviewerName = view.findViewById(R.id.tv_testimonial_name);
            TextView reviewRoute = view.findViewById(R.id.tv_detail);
            ImageView reviewImage = view.findViewById(R.id.img_icon);

            reviewText.setText(reviewTexts[position]);
            reviewerName.setText(reviewerNames[position]);
            reviewRoute.setText(reviewRoutes[position]);
            // Loads the local drawable through Glide, cropped to a circle.
            Glide.with(getActivity()).load(reviewImages[position]).apply(RequestOptions.circleCropTransform()).into(reviewImage);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the card created for this position. The pager calls this for pages outside
            // its offscreen limit and recreates them later through instantiateItem.
            container.removeView((View) object);
        }
    }
}
