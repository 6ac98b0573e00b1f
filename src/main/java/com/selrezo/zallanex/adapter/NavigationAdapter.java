/*
 * Fills a navigation drawer from a list of NavigationItem, with HeaderItem rows for the user
 * header and NBMenuItem rows for menu entries. getItemViewType maps each item to an enum ordinal,
 * and onCreateViewHolder inflates the matching layout and holder. A menu row with sub actions
 * lists them, sorted by sort order, in an expandable container that its holder toggles. Leaf rows
 * and sub-item taps go through dispatchAction, which calls the ActionListener for the action type
 * and then onNavigationDone. Header binding reads login state and user details from SharedPrefs
 * and AppController each time it runs.
 */
package com.selrezo.zallanex.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.model.HeaderItem;
import com.selrezo.zallanex.model.NBMenuItem;
import com.selrezo.zallanex.model.NavigationItem;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;


import java.util.Collections;
import java.util.List;

import app.util.StringUtils;

public final class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ActionListener actionListener;
    /**
     * Replaced through setNavItems; the click handlers in MenuViewHolder read from it at click
     * time, so they always see the current list.
     */
    private List<? extends NavigationItem> navItems;

    public NavigationAdapter(List<? extends NavigationItem> navItems,
                             ActionListener onActionListener) {

        this.navItems = navItems;
        actionListener = onActionListener;
    }

    /**
     * Routes by action type; DEEPLINK passes only the action string, while the other three cases
     * pass the whole item. onNavigationDone runs after the switch even when the type matches none
     * of the four cases.
     */
    private void dispatchAction(NBMenuItem item) {

        switch (item.getActionType()) {
            case DIRECT:
                actionListener.openDirectItem(item);
                break;
            case WEB:
                actionListener.openWebItem(item);
                break;
            case DEEPLINK:
                actionListener.openDeepLink(item.getAction());
                break;

            case HYBRID:
                actionListener.openHybridItem(item);
                break;
        }
        actionListener.onNavigationDone();
    }

    /**
     * Inflates against the parent for its layout params without attaching, then adds the view
     * explicitly. It returns the title view so the caller can attach the click handler.
     */
    private TextView addExpandedItem(String title, ViewGroup parent) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_drawer_expanded_item, parent, false);

        TextView textView = itemView.findViewById(R.id.tv_item_title);
        textView.setText(title);

        parent.addView(itemView);
        return textView;
    }

    @Override
    public int getItemCount() {
        return navItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only HEADER's ordinal is tested in onCreateViewHolder, so every other value gets a menu
        // holder.
        return navItems.get(position) instanceof HeaderItem
                ? ViewType.HEADER.ordinal()
                : ViewType.NAV_ITEM.ordinal();
    }

    public List<NavigationItem> getNavItems() {
        // Unchecked cast of the same list object, not a copy; changes made through it reach the
        // adapter's rows.
        return (List<NavigationItem>) navItems;
    }

    public ActionListener getActionListener() {

        return actionListener;
    }

    public void setNavItems(List<? extends NavigationItem> navItems) {

        this.navItems = navItems;
        // Rebinds every row. Expanded flags live on the holders and are left as they are.
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            NavigationItem navItem = navItems.get(position);

            if (navItem instanceof HeaderItem) {
                // Logged in shows name and email plus either a photo or initials; logged out shows
                // the dimmed logo and a LOGIN/SIGNUP label with the email hidden.
                if (SharedPrefs.isLoggedIn()) {
                    holder.itemView.findViewById(R.id.tvUserName).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.tvUserEmail).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.tvUserName)).setText(SharedPrefs.getUserName());
                    ((TextView) holder.itemView.findViewById(R.id.tvUserEmail)).setText(SharedPrefs.getUserEmail());
                    // Both logged-in branches reset alpha to 1.0 because the logged-out branch
                    // dims the same view to 0.4 on this holder.
                    if (AppController.getInstance().hasUserImage) {
                        holder.itemView.findViewById(R.id.tvUserInitials).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.imgUserPic).setAlpha(1.0f);
                        // The picture is loaded only when userImageUrl is non empty; otherwise
                        // imgUserPic keeps whatever drawable it already had.
                        if (!TextUtils.isEmpty(AppController.getInstance().userImageUrl))
                            Glide.with((AppCompatImageView) holder.itemView.findViewById(R.id.imgUserPic))
                                    .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_image_white).error(R.drawable.logo_image_white))
                                    .load(AppController.getInstance().userImageUrl)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into((AppCompatImageView) holder.itemView.findViewById(R.id.imgUserPic));
                    } else {
                        holder.itemView.findViewById(R.id.tvUserInitials).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.imgUserPic).setAlpha(1.0f);
                        ((TextView) holder.itemView.findViewById(R.id.tvUserInitials)).setText(AppUtils.getUserInitials());
                    }
                } else {
                    ((AppCompatImageView) holder.itemView.findViewById(R.id.imgUserPic)).setImageResource(R.drawable.logo_image_white);
                    holder.itemView.findViewById(R.id.imgUserPic).setAlpha(0.4f);
                    holder.itemView.findViewById(R.id.tvUserInitials).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.tvUserName).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.tvUserName)).setText("LOGIN/SIGNUP");
                    holder.itemView.findViewById(R.id.tvUserEmail).setVisibility(View.GONE);
                }

            } else if (navItem instanceof NBMenuItem) {
                // Bound fresh on every call, since a recycled row may still show the previous
                // item's icon, tag and sub items.
                NBMenuItem nItem = (NBMenuItem) navItem;

                // Remote icon when a URL is present, otherwise a bundled drawable looked up by
                // resource name; a remote load the recycled row may still have pending is cleared
                // first.
                if (!StringUtils.isBlank(nItem.getIconUrl())) {
                    Glide.with((AppCompatImageView) holder.itemView.findViewById(R.id.imgMenuIcon))
                            .load(nItem.getIconUrl())
                            .into((AppCompatImageView) holder.itemView.findViewById(R.id.imgMenuIcon));
                } else {
                    Glide.with((AppCompatImageView) holder.itemView.findViewById(R.id.imgMenuIcon))
                            .clear((AppCompatImageView) holder.itemView.findViewById(R.id.imgMenuIcon));
                    ((AppCompatImageView) holder.itemView.findViewById(R.id.imgMenuIcon))
                            .setImageResource(AppUtils.getInstance().getDrawerIcon(nItem.getIconResName()));
                }

                ((TextView) holder.itemView.findViewById(R.id.tvMenuText))
                        .setText(HtmlCompat.fromHtml(nItem.getTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY));

                // The "new" badge is set both ways so a recycled row does not keep a badge from
                // another item.
                if (nItem.getNewTag()) {
                    holder.itemView.findViewById(R.id.tvNewTag).setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.findViewById(R.id.tvNewTag).setVisibility(View.GONE);
                }

                ((LinearLayout) holder.itemView.findViewById(R.id.llExpandedContainer)).removeAllViews();
                // The container is emptied and the arrow hidden on every bind;
                // addExpandedItemClick shows the arrow again once at least one child is added. An
                // item whose sub items are all hidden for logged-out users therefore shows no
                // arrow.
                holder.itemView.findViewById(R.id.imgDown).setVisibility(View.GONE);

                boolean isSubActionEmpty = nItem.getSubAction() == null || nItem.getSubAction().isEmpty();
                if (!isSubActionEmpty) {
                    // Sorts the item's own sub action list in place by ascending sort order, once
                    // per bind.
                    Collections.sort(nItem.getSubAction(), new SortOrderComparator());
                    for (final NBMenuItem subItem : nItem.getSubAction()) {
                        // Logged-out users only see sub items flagged for them
                        if (!SharedPrefs.isLoggedIn()) {
                            if (subItem.getShowForLogout())
                                addExpandedItemClick(holder.itemView, subItem);
                        } else
                            addExpandedItemClick(holder.itemView, subItem);
                    }
                }

                // The open or closed look comes from the holder's flag, not from the item, so it
                // follows whichever row this holder last toggled.
                if (holder instanceof MenuViewHolder) {
                    if (((MenuViewHolder) holder).isExpanded()) {
                        holder.itemView.findViewById(R.id.imgDown).setRotation(180f);
                        holder.itemView.findViewById(R.id.llExpandedContainer).setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.findViewById(R.id.imgDown).setRotation(0f);
                        holder.itemView.findViewById(R.id.llExpandedContainer).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any binding failure is logged and swallowed, leaving the row partly bound.
            CrashlyticsLogger.logException(e);
        }
    }


    /**
     * Adds one child row to the container for a sub item; tapping that child dispatches the sub
     * item's own action rather than the parent's.
     */
    private void addExpandedItemClick(View itemView, NBMenuItem subItem) {

        String title = subItem.getTitle();
        TextView textView = addExpandedItem(title, itemView.findViewById(R.id.llExpandedContainer));

        if (textView != null) {
            textView.setOnClickListener(view1 -> dispatchAction(subItem));
        }
        // An arrow is shown only when at least one child was actually added.
        itemView.findViewById(R.id.imgDown).setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Header and menu rows use different layouts, and each holder type sets its own click
        // behaviour.
        if (viewType == ViewType.HEADER.ordinal()) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_navigation_header_item, parent, false);
            viewHolder = new HeaderViewHolder(headerView);

        } else {
            View menuItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_navigation_menu_item, parent, false);
            viewHolder = new MenuViewHolder(menuItemView);
        }

        return viewHolder;
    }

    private enum ViewType {
        HEADER, NAV_ITEM
    }

    /**
     * Implemented by the host. onNavigationDone follows every dispatched action and every header
     * tap.
     */
    public interface ActionListener {

        void openWebItem(NBMenuItem item);

        void openDirectItem(NBMenuItem item);

        void openDeepLink(String link);

        void openHybridItem(NBMenuItem item);

        void onNavigationDone();

        void onHeaderClicked();

    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // A header tap always counts as a finished navigation, whatever the login state.
            itemView.setOnClickListener(view -> {
                actionListener.onHeaderClicked();
                actionListener.onNavigationDone();
            });
        }

    }

    public final class MenuViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept per holder, not per item; it changes only through the row click below.
         */
        private boolean expanded;

        public MenuViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> {
                // Position is read at click time so the current item is used even after list
                // changes; a row with no position (the list is being replaced) does nothing.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                NavigationItem item = navItems.get(getAdapterPosition());

                if (item instanceof NBMenuItem) {
                    NBMenuItem nbMenuItem = (NBMenuItem) item;
                    boolean isSubActionEmpty = nbMenuItem.getSubAction() == null || nbMenuItem.getSubAction().isEmpty();

                    // A row with no sub actions acts as a link; one with sub actions only opens or
                    // closes its list.
                    if (isSubActionEmpty)
                        dispatchAction(nbMenuItem);
                    else {
                        if (isExpanded()) {
                            setExpanded(false);

                            // Animated here, while binding sets the same rotation directly without
                            // animation.
                            itemView.findViewById(R.id.imgDown).animate().rotation(0);
                            itemView.findViewById(R.id.llExpandedContainer).setVisibility(View.GONE);
                        } else {
                            setExpanded(true);

                            itemView.findViewById(R.id.imgDown).animate().rotation(180);
                            itemView.findViewById(R.id.llExpandedContainer).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
