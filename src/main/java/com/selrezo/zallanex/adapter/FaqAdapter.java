/*
 * Shows question and answer pairs as collapsible rows in a RecyclerView, with each pair's first
 * string as the title and its second as the hidden answer. Binding always resets a row to
 * collapsed. The arrow button's click handler toggles the answer, recolors the title and icon,
 * rotates the icon and records an analytics event. A tap on the title is forwarded to that button,
 * so both paths share one toggle. Expanded state lives only in the views, so a row that scrolls
 * away and is rebound comes back collapsed.
 */
package com.selrezo.zallanex.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
    /**
     * Held by reference and read directly by getItemCount and binding; the adapter itself never
     * calls a notify method, so the caller must do so after changing the list.
     */
    private List<Pair<String, String>> items;

    public FaqAdapter(List<Pair<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        try {
            // Only the last row shows the footer divider: with 5 items, position 4 shows it and
            // positions 0 to 3 hide it. The else branch is needed because a recycled holder may
            // still show a divider from its last position.
            if (position == items.size() - 1) {
                holder.footerDivider.setVisibility(View.VISIBLE);
            } else
                holder.footerDivider.setVisibility(View.GONE);

            // Each bound item starts collapsed, so a recycled holder does not show a new answer
            // already expanded.
            holder.contentView.setVisibility(View.GONE);
            // The color and the zero rotation match the collapsed branch of the click handler; the
            // rotation is set directly here rather than animated.
            holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_464646));
            holder.moreButton.setRotation(0);
            holder.moreButton.setColorFilter(holder.itemView.getContext().getResources().getColor(R.color.color_464646));
            holder.titleView.setText(items.get(position).first);
            holder.contentView.setText(items.get(position).second);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaqViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_faq_item, parent, false));
    }

    class FaqViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;
        ImageView moreButton;
        View headerDivider, footerDivider;

        public FaqViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_header);
            contentView = itemView.findViewById(R.id.tv_content);
            headerDivider = itemView.findViewById(R.id.view_header_divider);
            footerDivider = itemView.findViewById(R.id.view_footer_divider);
            moreButton = itemView.findViewById(R.id.img_more);

            // The answer's visibility is the only toggle state: visible means collapse it,
            // anything else means expand it.
            moreButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (contentView.getVisibility() == View.VISIBLE) {
                                contentView.setVisibility(View.GONE);
                                titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.color_464646));
                                moreButton.animate().rotation(0);
                                moreButton.setColorFilter(itemView.getContext().getResources().getColor(R.color.color_464646));

                                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "HideFAQ");

                            } else {
                                contentView.setVisibility(View.VISIBLE);
                                titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.color_009587));
                                // An icon rotated 45 degrees and tinted color_009587 marks the
                                // expanded state.
                                moreButton.animate().rotation(45);
                                moreButton.setColorFilter(itemView.getContext().getResources().getColor(R.color.color_009587));
                                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ShowFAQ");
                            }
                        }
                    });

            titleView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // performClick runs the button's listener above, so a title tap also
                            // records the Show or Hide event.
                            moreButton.performClick();
                        }
                    });
        }
    }
}
