/*
 * Shows three customer testimonials as swipeable cards with a tab indicator. Three parallel arrays
 * hold the quote, the name-and-route line and the photo drawable. TestimonialsPagerAdapter reads
 * all three at the same position, but takes the page count from testimonialNames alone.
 * onViewCreated sets the adapter on the pager, then links the TabLayout, which creates one tab per
 * page. No auto-scroll is set up, so pages change only by swipe or by tab selection.
 */
package com.selrezo.zallanex.ui.fragment;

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

public class TestimonialsFragment extends Fragment {

    /**
     * The surrounding double quotes are escaped characters inside each string, so they appear on
     * screen as part of the text.
     */
    private String[] testimonialTexts = {
            "\"I moved in a new place absolutely hassle free. I got an amazing deal and eminent service from SMS packers and movers, which was introduced to me by HomeFinder customer helpline. Fabulous service guys!! Keep it up!!\"",
            "\"I found a house through HomeFinder in the perfect location, I was looking for. My RM Rohan even helped me get a very cheap Packers and Movers service. My shifting was also very smoothly done, very efficient.\"",
            "\"Opted for the packers and movers through HomeFinder. Mr.Arjun, the point of contact kept in constant touch with me. Service was impeccable and workers did not create any fuss. Would recommend this service to everyone.\"\n"
    };

    /**
     * Its length is the page count. With three names, positions 0 to 2 are requested, so
     * testimonialTexts and testimonialImages each need at least three entries, or instantiateItem
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] testimonialNames = {
            "Asha Rao : Bangalore to Mysore",
            "Kiran Mehta : Pune to Mumbai",
            "Ravi Kumar : Chennai to Gurgaon"
    };

    /**
     * Drawable resource ids passed to Glide as load sources rather than set directly on the image
     * view.
     */
    private int[] testimonialImages = {
            R.drawable.sheel,
            R.drawable.daga,
            R.drawable.bopanna
    };

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_testimonials, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.vp_testimonials);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager.setAdapter(new TestimonialsPagerAdapter());
        // Called after setAdapter so the tabs are created from the adapter's count. The true
        // argument makes the tabs repopulate if the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    class TestimonialsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Only the names array decides how many pages exist.
            return testimonialNames.length;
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
            // Inflated without attaching to the container, because the page is added to the
            // container explicitly below.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_testimonial_card, container, false);
            TextView testimonialText = view.findViewById(R.id.tv_testimonial_text);
            TextView testimonialName = view.findViewById(R.id.tv_testimonial_name);
            ImageView imageView = view.findViewById(R.id.img_icon);

            testimonialText.setText(testimonialTexts[position]);
            testimonialName.setText(testimonialNames[position]);

            // The image is a local drawable id, loaded through Glide into the card's icon view
            // cropped to a circle.
            Glide
                    .with(getContext())
                    .load(testimonialImages[position])
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
            // The pager gets back the same view that was added to the container. That is what lets
            // isViewFromObject match it by identity and lets destroyItem remove it later.
            container.addView(view);
            return view;
        }
    }
}
