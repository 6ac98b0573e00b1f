package com.selrezo.zallanex.utilities;

import com.selrezo.zallanex.R;

/**
 * The screen that asks for a login (also known as LoginSingupEnums): AppUtils.startSignupByVersion
 * hands it on as "NBLoginSignupEnum", and the login screen shows its heading, sub-heading, button
 * text and image (-1: none, then imageUrl). A page asks for it by "from" ("login-<from>").
 */
public enum HybridScreen {
    /**
     * from values must stay unique, since a page picks the constant by its from.
     */
    DEFAULT("default", R.string.login_heading, R.string.login_subheading, R.string.login_call_to_action, -1, null),
    HOOD_SELLER("hood_seller", R.string.login_heading, R.string.login_subheading, R.string.login_call_to_action, -1, null);

    private final String from;
    private final int heading;
    private final int subHeading;
    private final int callToAction;
    /**
     * Both constants carry -1 and a null imageUrl, so the login screen gets no image from either.
     */
    private final int imageId;
    private final String imageUrl;

    HybridScreen(String from, int heading, int subHeading, int callToAction, int imageId, String imageUrl) {
        this.from = from;
        this.heading = heading;
        this.subHeading = subHeading;
        this.callToAction = callToAction;
        this.imageId = imageId;
        this.imageUrl = imageUrl;
    }

    public String getFrom() {
        return from;
    }

    public int getHeading() {
        return heading;
    }

    public int getSubHeading() {
        return subHeading;
    }

    public int getCallToAction() {
        return callToAction;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
