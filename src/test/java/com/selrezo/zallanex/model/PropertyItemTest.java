package com.selrezo.zallanex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.model.PropertyItem.ProductType;
import com.selrezo.zallanex.utilities.SharedPrefs.CommercialSpaceType;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyItemTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    // Noon UTC, the same date in every time zone the tests may run in.
    private static final long JAN_15_2030 = 1894708800000L;
    private static final long MAR_10_2024 = 1710072000000L;
    private static final String PHOTOS = "[{\"imagesMap\":{\"original\":\"8a1f_orig.jpg\",\"thumbnail\":\"8a1f_th.jpg\"}}]";

    private static PropertyItem commercial(long postedOn) {
        return new PropertyItem("c1", "Office", "Sea-facing office", 0, 4, 12.9, 77.6, true, "Bangalore", "Koramangala",
                "80 Feet Road", "OFFICE", "SEMI_FURNISHED", JAN_15_2030, "loc1", "OFFICE", "Office Space", "MAIN_ROAD", "Main Road",
                "1-3", "1-3 years", "FULL", "Full", "PRIVATE", "Private", "RESERVED", "Reserved", "RENTED", "Rented",
                1200, 2, "ON_MAIN_ROAD,CORNER_PROPERTY", "", "Forum Mall", 85000, 510000, 4000, true, false, false, 3, 1,
                "/detail/c1", "Office in Koramangala", PHOTOS, 0, false, "LEASEHOLD", ProductType.COMMERCIAL_RENT, postedOn,
                true, false, "", "owner-9", false, false, false, "", "");
    }

    private static PropertyItem pg(String roomTypes) {
        return new PropertyItem("p1", "PG", "Rooms near the park", 12.9, 77.6, 560034, true, "PG", "Bangalore", "HSR Layout",
                "27th Main", "green nest", "FEMALE", "Professional", JAN_15_2030, true, true, false, true, "10 PM",
                "{\"NO_SMOKING\":true,\"NO_DRINKING\":false,\"NO_GUARDIAN_STAY\":true}", "", roomTypes, true, false, true, "Bike",
                "{}", PHOTOS, MAR_10_2024, false, null, "Green Nest PG", "HSR Layout", "", "/detail/p1", "loc2", false, false,
                "owner-7", true, 1500.0, false, "", "");
    }

    private static PropertyItem residential(ProductType type, String society, String inactiveReason) {
        return new PropertyItem("r1", "2 BHK Flat", society, "Indiranagar", "12th Main", "Bangalore", "Bright flat",
                "85 Lacs", 8500000, "", "1100", false, PHOTOS, MAR_10_2024, JAN_15_2030, 1, 2, "{\"LIFT\":true}", "AP",
                12.9, 77.6, "BHK2", false, false, 1050, "SEMI_FURNISHED", "East", 3, 5, 1, "FREEHOLD", 2500, "VITRIFIED_TILES",
                40, "Both", "full", "CORP_BORE", type, 25000, 90000, "", "family", "", "/detail/r1", false, "", "",
                "{\"transit\":7.5,\"lifestyle\":8.2}", inactiveReason == null, inactiveReason, false, "", false, "", false,
                "loc3", false, false, "owner-1", false, null, 0, "COVERED_SHELVES", 2, "AP", false, "", "");
    }

    @Test
    public void commercialListingText() {
        PropertyItem item = commercial(System.currentTimeMillis() - 3 * DAY - 60000);

        assertEquals("in Koramangala", item.getTitle());
        assertEquals("80 Feet Road,Koramangala", item.getSubTitle());
        assertEquals("Commercial Property for Rent", item.getTypeDescExtended());
        assertEquals("₹ 85,000", item.getPrice());
        assertEquals("₹ 5.1 L", item.getFormattedDeposit());
        assertEquals("₹71/sq.ft", item.getPerSqFtPriceWithText());
        assertEquals("₹4,000", item.getMaintenanceCost());
        assertEquals("1,200 sq.ft", item.getCarpetArea());
        assertEquals("Ground of 4", item.getFloor_TotalFloor());
        assertEquals("Reserved (2\u00A0slots)", item.getCommercialParkingDesc());
        assertEquals("Private", item.getCommercialLiftDesc());
        assertEquals("Lease Hold", item.getOwnershipType());
        assertEquals(Arrays.asList("On Main Road", "Corner Property"), item.getOtherFeatures());
        assertEquals("3yrs & 1yrs", item.getLeaseAndLockInDetail());
        assertEquals("15 Jan 2030", item.getAvailableFrom());
        assertEquals("3 days ago", item.getPostedOn());
    }

    @Test
    public void pgListingText() {
        PropertyItem item = pg("[{\"occupancy\":\"SINGLE\",\"rent\":12000,\"deposit\":24000,\"active\":true},"
                + "{\"occupancy\":\"DOUBLE\",\"rent\":8000,\"deposit\":16000,\"active\":true},"
                + "{\"occupancy\":\"THREE\",\"rent\":6000,\"deposit\":9000,\"active\":false}]");

        assertEquals("Green Nest PG", item.getTitle());
        assertEquals("at Green nest, 27th Main", item.getSubTitle());
        assertEquals("PG for Female", item.getTypeDesc());
        assertEquals("₹ 8,000+", item.getPrice());
        assertEquals("₹ 9,000+", item.getPGDeposit());
        assertEquals("Single and Shared", item.getRoomTypesAvailable());
        assertEquals("Breakfast, Dinner", item.getFoodFacility());
        assertEquals("No Guardian Stay, No Smoking", item.getRulesAsList().stream().map(rule -> rule.label).sorted().collect(Collectors.joining(", ")));
        assertEquals("₹ 1,500", item.getMaintenanceAmount());
        assertEquals("Professional", item.getAvailableFor());
        assertEquals("Bike", item.getParkingAvailable());
        assertEquals("15/01/2030", item.getAvailableFrom());
        assertEquals("10/03/2024", item.getPostedOn());
        assertEquals(Arrays.asList("http://cdn.example/images/8a1f/8a1f_orig.jpg"), item.getPhotosAsList(PropertyItem.ImageType.ORIGINAL));
    }

    @Test
    public void residentialListingText() {
        AppController.getInstance().userId = "owner-1";
        PropertyItem item = residential(ProductType.RENT, "prestige", null);

        assertEquals("2 BHK Flat in Indiranagar", item.getTitle());
        assertEquals("at Prestige, 12th Main", item.getSubTitle());
        assertEquals("2 BHK for Rent", item.getTypeDescExtended());
        assertEquals("₹ 25,000", item.getPrice());
        assertEquals("₹ 90,000", item.getDeposit());
        assertEquals("2 Bedrooms", item.getBedrooms());
        assertEquals("1 Bathroom", item.getBathrooms());
        assertEquals("2 Balconies", item.getBalconies());
        assertEquals("1100 sq.ft", item.getSize());
        assertEquals("3 of 5", item.getFloor_TotalFloor());
        assertEquals("Semi Furnished", item.getFurnishing());
        assertEquals("1-3 years", item.getAge());
        assertEquals("Family", item.getPreferredTenant());
        assertEquals("Covered Shelves", item.getKitchenString());
        assertEquals("Corporation & Borewell", item.getWaterSupply());
        assertEquals("Car & Bike", item.getParkingAvailable());
        assertEquals("Included", item.getMaintenanceAmount());
        assertEquals(8.2, item.getLivabilityScore(), 0);
        assertEquals("http://cdn.example/images/8a1f/8a1f_th.jpg", item.getThumbnail());
        assertFalse(item.isRentedOut());
        assertTrue(item.isOwnerProperty());

        PropertyItem sold = residential(ProductType.BUY, "prestige", "SOLDOUT by owner");
        assertEquals("₹ 85 Lacs", sold.getPrice());
        assertTrue(sold.isRentedOut());
        assertEquals("Property sold out", sold.getInactiveReason());
    }

    @Test
    public void listingWithoutSocietyLeavesItOutOfTheSubtitle() {
        assertEquals("12th Main, Indiranagar", residential(ProductType.BUY, null, null).getSubTitle());
    }

    @Test
    public void malformedRoomTypesGiveTheDefaultRoomText() {
        assertEquals("Single and Shared", pg("").getRoomTypesAvailable());
    }

    @Test
    public void postedOverAYearAgoReadsAYearAgo() {
        assertEquals("a year ago", commercial(System.currentTimeMillis() - 400 * DAY).getPostedOn());
    }

    @Test
    public void commercialListingWithoutAmenitiesListsNone() {
        assertTrue(commercial(MAR_10_2024).getAmenitiesAsList().isEmpty());
    }

    @Test
    public void unknownCommercialSpaceLeavesTheKeyOfNoneAlone() {
        assertSame(CommercialSpaceType.NULL, CommercialSpaceType.find("Gym"));
        assertEquals("", CommercialSpaceType.NULL.key);
    }
}
