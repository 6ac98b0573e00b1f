/*
 * Names four app flavours, each with a string key; setFlavours changes a constant's key for the
 * whole process, because enum constants are shared.
 */
package com.selrezo.zallanex;

public enum AppFlavour {

    PACKERS_AND_MOVERS("packersAndMovers"),
    PAY_RENT("payrent"),
    HOME_SERVICES("homeServices"),
    HOOD_SELLER("noBrokerHoodSeller");

    private String flavours;

    AppFlavour(String flavours) {
        this.flavours = flavours;
    }

    public String getFlavours() {
        return flavours;
    }

    public void setFlavours(String flavours) {
        this.flavours = flavours;
    }
}
