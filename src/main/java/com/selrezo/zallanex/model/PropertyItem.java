/*
 * Holds one property listing, built from server values by one of three constructors: one that
 * takes commercial fields plus a caller-given product type, one for PG listings that always sets
 * ProductType.PG, and one for residential rent or sale listings. Several fields keep raw JSON text
 * (amenitiesMap, photos, roomTypes, rules, scores), and getters parse that text again on every
 * call, giving null or an empty result when it does not parse. Most public getters turn stored
 * codes into display strings, and productType decides which branch or field they read. Setters
 * update shortlist, viewing, photo, document and status fields after construction.
 */
package com.selrezo.zallanex.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.CurrencyFormatter;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;
import com.selrezo.zallanex.utilities.RelativeTimeFormatter;
import com.selrezo.zallanex.utilities.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.BooleanUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every field below, including the raw JSON strings, is carried when the object
 * is passed between components.
 */
public class PropertyItem implements Serializable {
    private static final String TAG = PropertyItem.class.getSimpleName();
    /**
     * Set by the third constructor and by setShortListed; the other two constructors leave it
     * false.
     */
    boolean isShortListed;
    private boolean managed;
    /**
     * Not set by any constructor; it stays false until setViewingVisibility is called.
     */
    boolean viewingVisibility = false;
    /**
     * Kept as text and returned unchanged, so callers get "0" until setViewingCount replaces it.
     */
    String viewingCount = "0";
    String propertyID;
    String title;
    /**
     * Starts as "", but each constructor overwrites it with the argument, which may be null.
     */
    String propertyTitle = "";
    double latitude;
    double longitude;
    /**
     * Timestamp passed either to AppUtils.formatDateNumeric or to RelativeTimeFormatter.timeAgo,
     * depending on productType.
     */
    long postedOn;
    private String city;
    boolean isActive;
    String inactiveReason;
    String locality;
    String street;
    String society;
    String localityID;
    String description;
    /**
     * Only the PG constructor sets this; other listings keep 0.
     */
    private int pinCode;
    /**
     * Pre-formatted price text; getFormattedCost only prefixes the currency string and replaces
     * empty or "null" with "0".
     */
    String formattedCost;
    /**
     * Sale price, used by getApplicableLoanAmount and returned raw by getCost.
     */
    long cost;
    String emi;
    String size;
    int bathrooms;
    int balconies;
    /**
     * JSON object text mapping amenity names to booleans; getAmenitiesMap parses it and
     * getAmenitiesAsList keeps the true keys.
     */
    String amenitiesMap;
    /**
     * JSON array text of photo objects, each expected to hold an "imagesMap" object keyed by size
     * ("original", "large", "medium", "thumbnail").
     */
    String photos;
    /**
     * Layout code such as "BHK2" or "RK1", switched on by getBedrooms, getTypeDesc and
     * getTypeDescExtended.
     */
    String type;
    boolean isPropertyVerified;
    boolean isLoanVerified;
    int carpetArea;
    /**
     * Age bucket code: -1 and 0, 1, 3, 5, 10 have labels in getAge; any other value shows "NA".
     */
    int age;
    double maintenanceCost;
    String maintenance;
    int flats;
    /**
     * Decides most display branches (title, price, dates, ownership). The PG constructor forces
     * PG; the other two constructors take it from the caller.
     */
    ProductType productType;
    long rent;
    long deposit;
    String preferredTenant;
    String leaseType;
    String shortUrl;
    String secondaryTitle = "";
    boolean isSharedAccommodation;
    String tenantType;
    String accommodationType;
    /**
     * JSON object text; getCommuteScore reads its "transit" entry and getLivabilityScore its
     * "lifestyle" entry.
     */
    String scores;
    boolean loanAvailable;
    boolean isForLease;
    String ownershipType;
    /**
     * Defaults to "" rather than null so getNonVegAllowed returns text before setNonVegAllowed is
     * called.
     */
    String nonVegAllowed = "";
    String gatedSecurity = "";
    String markedRentedReason;
    /**
     * Compared with the current time in milliseconds, so it is a millisecond timestamp; a past
     * value shows as "Immediately".
     */
    long availableFrom;
    String saleDeed;
    String occupationCertificate;
    String completionCertificate;
    String propertyTax;
    String khataCertificate;
    String parkingAvailable;
    boolean issponsored;
    boolean isPremium;
    String ownerId;
    /**
     * Only set through setPagenumber; no constructor touches it.
     */
    int pagenumber;
    int serialNumber;
    private String accommodation;
    private String gender;
    private String availableFor;
    private boolean foodIncluded;
    private boolean breakfast;
    private boolean lunch;
    private boolean dinner;
    private String gateClosingTime;
    private String rules;
    private String customRules;
    /**
     * JSON array text of room objects with "rent", "deposit", "active" and "occupancy" entries,
     * read by the PG price and room-type getters.
     */
    private String roomTypes;
    private boolean laundry;
    private boolean warden;
    private boolean roomCleaning;
    String detailUrl;
    /**
     * Three-state: null hides maintenance (showMaintenance returns false), while a non-null value
     * lets getMaintenanceAmount decide between "Included" and an amount.
     */
    Boolean hasMaintenance;
    Double maintenanceAmount;
    boolean selfListing;
    boolean promotedB;
    String combineDescription;
    String ownerDescription;
    /**
     * Besides normal floor numbers, -2, -1, 0 and -100 or 100 have special labels in
     * getFloor_TotalFloor.
     */
    int floor;
    int noOfAvailableSlots;
    String defaultEmi;
    String commercialPropertyType;
    String commercialPropertyTypeDesc;
    String localityType;
    String localityTypeDesc;
    String ageOfProperty;
    String ageOfPropertyDesc;
    String commercialPowerBackup;
    String commercialPowerBackupDesc;
    String commercialLift;
    String commercialLiftDesc;
    String commercialParking;
    String commercialParkingDesc;
    String previousOccupancy;
    String previousOccupancyDesc;
    /**
     * Comma-separated feature keys; only ON_MAIN_ROAD and CORNER_PROPERTY are turned into labels.
     */
    String otherFeatures;
    /**
     * Comma-separated commercial space keys, resolved one by one in getIdealFor.
     */
    String idealFor;
    boolean rentNegotiable;
    boolean depositNegotiable;
    boolean maintenanceExtra;
    /**
     * Shown in years by getLeaseAndLockInDetail, which needs both this and lockInPeriod to be
     * non-zero.
     */
    int leaseDuration;
    int lockInPeriod;
    String landmark;
    /**
     * The commercial constructor passes a long here, widened to double; getCommercialPrice formats
     * it.
     */
    double price;
    boolean priceNegotiable;
    int totalFloors;
    String propertyType;
    String furnishing;

    int servantRoom;
    String kitchen;
    int cupboard;
    String buildingType;

    String facing;

    String flooring;

    String powerBackup;
    String waterSupply;

    /**
     * Builds a listing from commercial fields; productType comes from the caller, so the same
     * shape can hold COMMERCIAL_RENT or COMMERCIAL_BUY. Only the fields wrapped in filterNull are
     * normalised: a null or literal "null" becomes "", which is why several commercial Desc
     * getters also test for the "null" text. Fields this constructor does not take (pinCode,
     * managed, type, cost and others) keep their Java defaults or initialisers.
     */
    public PropertyItem(String propertyID, String title, String description,int floor,int totalFloors,double latitude,double longitude,boolean isActive,String city,String locality,String street,String propertyType,String furnishing
                            ,long availableFrom, String localityID,
                        String commercialPropertyType,String commercialPropertyTypeDesc,
                        String localityType,String localityTypeDesc,
                        String ageOfProperty,String ageOfPropertyDesc,
                        String commercialPowerBackup,String commercialPowerBackupDesc,
                        String commercialLift,String commercialLiftDesc,
                        String commercialParking,String commercialParkingDesc,
                        String previousOccupancy,String previousOccupancyDesc,
                        int carpetArea,int noOfAvailableSlots,
                        String otherFeatures,String idealFor,String landmark,long rent,
                        long deposit,double maintenanceCost, boolean rentNegotiable,
                        boolean depositNegotiable,boolean maintenanceExtra,int leaseDuration,
                        int lockInPeriod, String detailUrl, String propertyTitle, String photos,
                        long price,boolean priceNegotiable,String ownershipType, ProductType productType, long postedOn,
                        boolean isListingActive, boolean isShortListed,String defaultEmi, String owner, boolean
                                issponsored, boolean isPremium, boolean promotedB, String combineDescription, String ownerDescription
                        ) {

        this.propertyID = propertyID;
        this.title = title;
        // filterNull turns null or any casing of "null" into "", so getDescription later shows
        // "NA" for it.
        this.description = filterNull(description);
        this.floor = floor;
        this.totalFloors = totalFloors;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isActive = isActive;

        this.city = filterNull(city);
        this.locality = filterNull(locality);
        this.street = filterNull(street);
        this.propertyType = propertyType;
        this.furnishing = furnishing;
        this.availableFrom = availableFrom;
        this.localityID = localityID;
        this.commercialPropertyType = commercialPropertyType;
        this.commercialPropertyTypeDesc = filterNull(commercialPropertyTypeDesc);
        this.localityType = localityType;
        this.localityTypeDesc = filterNull(localityTypeDesc);
        this.ageOfProperty = ageOfProperty;
        this.ageOfPropertyDesc = filterNull(ageOfPropertyDesc);
        this.commercialPowerBackup = commercialPowerBackup;
        this.commercialPowerBackupDesc = filterNull(commercialPowerBackupDesc);
        this.commercialLift = commercialLift;
        this.commercialLiftDesc = filterNull(commercialLiftDesc);
        this.commercialParking = commercialParking;
        this.commercialParkingDesc = filterNull(commercialParkingDesc);
        this.previousOccupancy = previousOccupancy;
        this.previousOccupancyDesc = filterNull(previousOccupancyDesc);
        this.carpetArea = carpetArea;
        this.noOfAvailableSlots = noOfAvailableSlots;
        this.otherFeatures = filterNull(otherFeatures);
        this.idealFor = filterNull(idealFor);
        // Stored without filterNull, so getLandmark can return null.
        this.landmark = landmark ;
        this.rent = rent;
        this.deposit = deposit;
        this.maintenanceCost = maintenanceCost;
        this.rentNegotiable = rentNegotiable;
        this.depositNegotiable = depositNegotiable;
        this.maintenanceExtra = maintenanceExtra;
        this.leaseDuration = leaseDuration;
        this.lockInPeriod = lockInPeriod;
        this.detailUrl = detailUrl;
        this.propertyTitle = propertyTitle;
        this.photos = photos;
        // Widening conversion from long; values beyond 2^53 would lose precision in the double.
        this.price = price;
        this.priceNegotiable = priceNegotiable;
        this.ownershipType = ownershipType;
        this.productType = productType;
        this.postedOn = postedOn;
        // This overwrites the value assigned from isActive earlier in the constructor, so the
        // stored flag is isListingActive.
        this.isActive = isListingActive;
        this.isShortListed = isShortListed;
        this.defaultEmi = defaultEmi;
        this.ownerId = owner;
        this.promotedB = promotedB;
        this.issponsored = issponsored;
        this.isPremium = isPremium;
        this.combineDescription = combineDescription;
        this.ownerDescription = ownerDescription;

    }

    /**
     * Returns the input unless it is null or equals "null" ignoring case, in which case it returns
     * ""; for example "NULL" gives "" and "Nullah" is kept.
     */
    private String filterNull(String value){
        if(value!=null && !value.equalsIgnoreCase("null")){
            return value;
        }else{
            return "";
        }
    }

    /**
     * Formats the raw rent through CurrencyFormatter; getPrice uses it for COMMERCIAL_RENT.
     */
    private String getCommercialRent() {
        return CurrencyFormatter.format(rent);
    }

    /**
     * Builds a PG listing; productType is fixed to PG whatever the data, so getPrice and getTitle
     * take their PG branches. Strings are stored as given, without filterNull, and rent, deposit,
     * type, floor and other flat fields stay at their defaults. PG pricing comes from roomTypes
     * instead.
     */
    public PropertyItem(String propertyID, String title, String description, double latitude, double longitude,
                        int pinCode, boolean isActive, String accommodation, String city, String locality, String street, String society, String gender,
                        String availableFor, long availableFrom, boolean foodIncluded, boolean breakfast, boolean lunch, boolean dinner, String gateClosingTime,
                        String rules, String customRules, String roomTypes, boolean laundry, boolean warden, boolean roomCleaning, String parkingAvailable,
                        String amenitiesMap, String photos, long postedOn, boolean managed, String inactiveReason, String propertyTitle, String secondaryTitle, String shortUrl, String detailsUrl, String localityID,
                        boolean issponsored, boolean isPremium, String ownerId, final Boolean hasMaintenance, Double maintenanceAmount, boolean promotedB,
                        String combineDescription, String ownerDescription)

    {

        this.propertyID = propertyID;
        this.title = title;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pinCode = pinCode;
        this.isActive = isActive;
        this.accommodation = accommodation;
        this.city = city;
        this.locality = locality;
        this.street = street;
        this.society = society;
        this.gender = gender;
        this.availableFor = availableFor;
        this.availableFrom = availableFrom;
        this.foodIncluded = foodIncluded;
        this.breakfast = breakfast;
        this.lunch = lunch;
        this.dinner = dinner;
        this.gateClosingTime = gateClosingTime;
        this.rules = rules;
        this.customRules = customRules;
        this.roomTypes = roomTypes;
        this.laundry = laundry;
        this.warden = warden;
        this.roomCleaning = roomCleaning;
        this.parkingAvailable = parkingAvailable;
        this.amenitiesMap = amenitiesMap;
        this.photos = photos;
        this.postedOn = postedOn;
        this.localityID = localityID;
        // Forced here rather than taken as an argument, so a PG object can never report another
        // product type.
        this.productType = ProductType.PG;
        this.managed = managed;
        this.propertyTitle = propertyTitle;
        this.inactiveReason = inactiveReason;
        this.secondaryTitle = secondaryTitle;
        this.shortUrl = shortUrl;
        // The argument is named detailsUrl but is stored in detailUrl, read by getDetailUrl.
        this.detailUrl = detailsUrl;
        this.issponsored = issponsored;
        this.hasMaintenance = hasMaintenance;
        this.maintenanceAmount = maintenanceAmount;
        this.isPremium = isPremium;
        this.ownerId = ownerId;
        this.promotedB = promotedB;
        this.combineDescription = combineDescription;
        this.ownerDescription = ownerDescription;

    }

    /**
     * Builds a residential rent, sale or flatmate listing with layout, floor, utilities and
     * tenancy fields. Values are stored as given, without filterNull, so the getters below do
     * their own empty and "null" checks.
     */
    public PropertyItem(String propertyID, String title, String society, String locality, String street,
            String city, String description, String formattedCost, long cost, String emi, String size, boolean isShortListed, String photos,
            long postedOn, long availableFrom, int bathrooms, int balconies, String amenitiesMap, String propertyType, double latitude, double longitude, String type, boolean isPropertyVerified, boolean isLoanVerified, int carpetArea, String furnishing, String facing, int floor, int totalFloors, int age, String ownershipType, double maintenanceCost, String flooring, int flats, String parkingAvailable, String powerBackup, String waterSupply, ProductType productType, long rent, long deposit, String preferredTenant, String leaseType, String shortUrl, String detailsUrl, boolean isSharedAccommodation, String tenantType, String accommodationType, String scores, boolean isListingActive,
            String inactiveReason, boolean managed, String property_title, boolean loanAvailable, String secondaryTitle, boolean isForLease,
            String localityID, boolean issponsored, boolean isPremium, String ownerId, final Boolean hasMaintenance, Double maintenanceAmount,
                        int servantRoom, String kitchen, int cupboard, String buildingType, boolean promotedB, String combineDescription, String ownerDescription) {

        this.propertyID = propertyID;
        this.localityID = localityID;
        this.title = title;
        this.society = society;
        this.city = city;
        this.locality = locality;
        this.street = street;
        this.description = description;
        this.formattedCost = formattedCost;
        this.cost = cost;
        this.emi = emi;
        this.size = size;
        this.isShortListed = isShortListed;
        this.photos = photos;
        this.postedOn = postedOn;
        this.availableFrom = availableFrom;
        this.bathrooms = bathrooms;
        this.balconies = balconies;
        this.amenitiesMap = amenitiesMap;
        this.propertyType = propertyType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.isPropertyVerified = isPropertyVerified;
        this.isLoanVerified = isLoanVerified;
        this.carpetArea = carpetArea;
        this.furnishing = furnishing;
        this.facing = facing;
        this.floor = floor;
        this.totalFloors = totalFloors;
        this.age = age;
        this.ownershipType = ownershipType;
        this.maintenanceCost = maintenanceCost;
        this.flooring = flooring;
        this.flats = flats;
        this.parkingAvailable = parkingAvailable;
        this.powerBackup = powerBackup;
        this.waterSupply = waterSupply;
        // The String parameter named type holds the BHK/RK layout code read by getType.
        this.productType = productType;
        this.rent = rent;
        this.deposit = deposit;
        this.preferredTenant = preferredTenant;
        this.leaseType = leaseType;
        this.shortUrl = shortUrl;
        this.detailUrl = detailsUrl;
        this.isSharedAccommodation = isSharedAccommodation;
        this.tenantType = tenantType;
        this.accommodationType = accommodationType;
        this.scores = scores;
        this.inactiveReason = inactiveReason;
        // isListingActive feeds isActive; getInactiveReason and isRentedOut read inactiveReason
        // separately.
        this.isActive = isListingActive;
        this.managed = managed;
        // The argument property_title feeds propertyTitle, which getTitle returns for managed and
        // PG listings.
        this.propertyTitle = property_title;
        this.loanAvailable = loanAvailable;
        this.secondaryTitle = secondaryTitle;
        this.isForLease = isForLease;
        this.issponsored = issponsored;
        this.hasMaintenance = hasMaintenance;
        this.maintenanceAmount = maintenanceAmount;
        this.isPremium = isPremium;
        this.ownerId = ownerId;
        this.servantRoom = servantRoom;
        this.kitchen = kitchen;
        this.cupboard = cupboard;
        this.buildingType = buildingType;
        this.promotedB = promotedB;
        this.combineDescription = combineDescription;
        this.ownerDescription = ownerDescription;

    }

    public String getAccommodation() {
        return accommodation;
    }

    public String getAccommodationType() {
        return accommodationType;
    }

    /**
     * -1 is tested before the switch; other codes must match exactly, so age 3 gives "3-5 years"
     * and age 2 falls through to "NA".
     */
    public String getAge() {
        if (age == -1) return "Under Construction";
        switch (age) {
            case 0:
                return "Less than 1 year";
            case 1:
                return "1-3 years";
            case 3:
                return "3-5 years";
            case 5:
                return "5-10 years";
            case 10:
                return ">10 years";
        }
        return "NA";
    }

    public String getAgeOfProperty() {
        return ageOfProperty;
    }

    public String getAgeOfPropertyDesc() {
        return ageOfPropertyDesc;
    }

    public List<String> getAmenitiesAsList() {
        List<String> amenitiesList = new ArrayList<>();
        // Keys whose value is true are listed. Keys that are false or not boolean are omitted, and
        // a missing or unparseable amenitiesMap lists none.
        if (getAmenitiesMap() == null) {
            return amenitiesList;
        }
        // getAmenitiesMap parses amenitiesMap afresh on every call; the key iterator and each
        // optBoolean lookup use separate parses of the same text, so keys still line up.
        Iterator<String> iterator = getAmenitiesMap().keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (getAmenitiesMap().optBoolean(key)) {
                amenitiesList.add(key);
            }
        }
        return amenitiesList;
    }

    /**
     * Returns a new JSONObject per call, or null after printing the stack trace when amenitiesMap
     * is null or not valid JSON; callers must check for null.
     */
    public JSONObject getAmenitiesMap() {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(amenitiesMap);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * For RENT the loan amount is the deposit; for every other product type it is 80% of cost, for
     * example cost 5,000,000 gives 4,000,000.0.
     */
    public double getApplicableLoanAmount() {
        if (productType.equals(ProductType.RENT)) {
            return deposit;
        } else {
            return (double) cost * 0.8;
        }
    }

    /**
     * Matches availableFor ignoring case and returns a fixed spelling, so "STUDENT" shows
     * "Student"; anything else shows "NA". availableFor is only set by the PG constructor.
     */
    public String getAvailableFor() {
        String display = "NA";
        if (availableFor.equalsIgnoreCase("Student")) {
            display = "Student";
        } else if (availableFor.equalsIgnoreCase("Professional")) {
            display = "Professional";
        }
        return display;
    }

    /**
     * Commercial listings are formatted by getCommercialAvailableFrom with AppUtils.formatDate,
     * others with AppUtils.formatDateNumeric; a date already past shows "Immediately" in both
     * paths.
     */
    public String getAvailableFrom() {
        if (productType == ProductType.COMMERCIAL_BUY || productType == ProductType.COMMERCIAL_RENT) {
            return getCommercialAvailableFrom();
        }
        if (new Date().getTime() > availableFrom) {
            return "Immediately";
        }
        return AppUtils.formatDateNumeric(availableFrom);
    }

    /**
     * Chooses the singular resource only for exactly 1, then replaces the "_no" placeholder with
     * the count; 0 and 2 both use the plural text.
     */
    public String getBalconies() {
        final AppController appController = AppController.getInstance();
        String string = appController.getString(balconies == 1 ? R.string._no_balcony : R.string._no_balconies);
        return string.replace("_no", balconies + "");
    }

    public String getBathrooms() {
        String string = AppController.getInstance().getString(bathrooms == 1 ? R.string._no_bathroom : R.string._no_bathrooms);
        return string.replace("_no", bathrooms + "");
    }

    /**
     * Maps the layout code to a room count, keeping "0" for an empty or unknown code; "4+" and "0"
     * take the plural resource and only "1" takes the singular one.
     */
    public String getBedrooms() {
        String noOfRoom = "0";
        if (!TextUtils.isEmpty(getType())) {
            switch (getType()) {
                case "RK1":
                    noOfRoom = "1";
                    break;
                case "BHK1":
                    noOfRoom = "1";
                    break;
                case "BHK2":
                    noOfRoom = "2";
                    break;
                case "BHK3":
                    noOfRoom = "3";
                    break;
                case "BHK4":
                    noOfRoom = "4";
                    break;
                case "BHK4PLUS":
                    noOfRoom = "4+";
                    break;
            }
        }
        String string = noOfRoom.equals("1") ? AppController.getInstance().getString(R.string._no_bedroom) : AppController.getInstance().getString(R.string._no_bedrooms);
        return string.replace("_no", noOfRoom);
    }

    public String getCarpetArea() {
        // Formats with the grouping pattern "###,##,###" and appends the R.string.sq_ft text after
        // a space.
        return new DecimalFormat("###,##,###").format(carpetArea) + " " + AppController.getInstance().getString(R.string.sq_ft);
    }

    public String getCity() {
        return city;
    }

    public String getCombineDescription() {
        return combineDescription;
    }

    /**
     * A timestamp earlier than now gives "Immediately"; a timestamp equal to or after now is
     * formatted with AppUtils.formatDate.
     */
    public String getCommercialAvailableFrom() {
        if (availableFrom < System.currentTimeMillis()) {
            return "Immediately";
        } else {
            return AppUtils.formatDate(availableFrom);
        }
    }

    /**
     * Resolves the raw lift key through SharedPrefs.OwnershipScope.findByKey; the raw text is kept
     * in commercialLift.
     */
    public SharedPrefs.OwnershipScope getCommercialLift() {
        return SharedPrefs.OwnershipScope.findByKey(commercialLift);
    }

    public String getCommercialLiftDesc() {
        // Treats empty and any casing of "null" as missing and shows "NA".
        return TextUtils.isEmpty(commercialLiftDesc) || commercialLiftDesc.equalsIgnoreCase("null") ? "NA" : commercialLiftDesc;
    }

    public SharedPrefs.ParkingType getCommercialParking() {
        return SharedPrefs.ParkingType.findByKey(commercialParking);
    }

    /**
     * Returns "NA" for missing text; for RESERVED and PUBLIC_RESERVED parking it appends the slot
     * count joined by AppUtils.getNoBreakSpace, choosing "slots" only for counts above 1, so 2
     * gives "(2 slots)" while 0 and 1 give "slot".
     */
    public String getCommercialParkingDesc() {
        if (TextUtils.isEmpty(commercialParkingDesc) || commercialParkingDesc.equalsIgnoreCase("null"))
            return "NA";
        SharedPrefs.ParkingType parkingType = SharedPrefs.ParkingType.findByKey(commercialParking);
        if (parkingType == SharedPrefs.ParkingType.RESERVED || parkingType == SharedPrefs.ParkingType.PUBLIC_RESERVED) {
            int noOfAvailableSlots = getNoOfAvailableSlots();
            return commercialParkingDesc + " (" + noOfAvailableSlots + AppUtils.getNoBreakSpace() +
                    ((noOfAvailableSlots > 1) ? "slots)" : "slot)");
        }
        return commercialParkingDesc;
    }

    /**
     * Shows how long ago postedOn was, through a new RelativeTimeFormatter each call.
     */
    public String getCommercialPostedOn() {
        return new RelativeTimeFormatter().timeAgo(postedOn);
    }

    public SharedPrefs.PowerBackupType getCommercialPowerBackup() {
        return SharedPrefs.PowerBackupType.findByKey(commercialPowerBackup);
    }

    public String getCommercialPowerBackupDesc() {
        return TextUtils.isEmpty(commercialPowerBackupDesc) || commercialPowerBackupDesc.equalsIgnoreCase("null") ? "NA" : commercialPowerBackupDesc;
    }

    public String getCommercialPrice() {
        return CurrencyFormatter.format(price);
    }

    /**
     * COMMERCIAL_RENT reads rent (the Long is unboxed to double); every other type reads price.
     * getPerSqFtPrice divides this by carpetArea.
     */
    public double getCommercialPriceAccordingToType() {
        if (getProductType() == ProductType.COMMERCIAL_RENT) {
            return getRentLong();
        } else {
            return getPriceDouble();
        }
    }

    public SharedPrefs.PropertyUsageType getCommercialPropertyType() {
        return SharedPrefs.PropertyUsageType.findByKey(commercialPropertyType);
    }

    public String getCommercialPropertyTypeDesc() {
        return commercialPropertyTypeDesc;
    }

    /**
     * Starts at 0 and keeps it when scores is null or not valid JSON; when the JSON parses but has
     * no "transit" entry, optDouble returns NaN rather than 0.
     */
    public double getCommuteScore() {
        double score = 0;
        try {
            JSONObject scoreObject = new JSONObject(getScores());
            score = scoreObject.optDouble("transit");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return score;
    }

    public String getCompletionCertificate() {
        return completionCertificate;
    }

    public long getCost() {
        return cost;
    }

    public int getCupboard() {
        return cupboard;
    }

    public String getCustomRules() {
        return customRules;
    }

    public String getDefaultEmi() {
        return defaultEmi;
    }

    /**
     * Prefixes the R.string.Rs text and a space to the grouped deposit figure.
     */
    public String getDeposit() {
        DecimalFormat formatter = new DecimalFormat("###,##,###");
        return AppController.getInstance().getString(R.string.Rs) + " " + formatter.format(deposit);
    }

    public long getDepositLong() {
        return deposit;
    }

    public String getDescription() {
        String description = this.description;
        // Strip the marker appended to system-generated descriptions
        if (description != null) {
            description = description.replaceAll("-- generated by system \\(SIA\\)", "");
        }
        // The marker is removed first, so a description made only of the marker ends up empty and
        // shows "NA".
        return TextUtils.isEmpty(description) || description.equalsIgnoreCase("null") ? "NA" : description;
    }

    /**
     * combineDescription wins when it has real text; otherwise falls back to getDescription with
     * its marker stripping and "NA" default.
     */
    public String getDescriptionForPropertyDetail() {
        return (TextUtils.isEmpty(getCombineDescription()) || getCombineDescription().equalsIgnoreCase("null")) ? getDescription() : getCombineDescription();
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getEmi() {
        return emi;
    }

    public String getFacing() {
        return (TextUtils.isEmpty(facing)  || facing.equalsIgnoreCase("null")) ? "NA" : facing;
    }

    public int getFlats() {
        return flats;
    }

    public int getFloor() {
        return floor;
    }

    /**
     * Plain numbers with no special floor labels, for example floor 3 of 10 gives "Floor 3/10".
     */
    public String getFloorDetail() {
        return "Floor " + getFloor() + "/" + getTotalFloors();
    }

    /**
     * Special floor codes get labels and any other value prints as a number; a totalFloors of 0
     * prints "Ground". For example floor 0 with totalFloors 4 gives "Ground of 4", and floor 100
     * with totalFloors 0 gives "Full Building of Ground".
     */
    public String getFloor_TotalFloor() {
        String displayString = "";
        if (getFloor() == -2) {
            displayString = "Lower Basement";
        } else if (getFloor() == -1) {
            displayString = "Upper Basement";
        }  else if (getFloor() == -100 || getFloor() == 100) {
            displayString = "Full Building";
        } else if (getFloor() == 0) {
            displayString = "Ground";
        } else {
            displayString = getFloor() + "";
        }
        displayString += " of ";
        if (getTotalFloors() != 0) {
            displayString+= getTotalFloors();
        } else {
            displayString+="Ground";
        }
        return displayString;
    }

    /**
     * Maps the five known flooring codes to labels; an empty or unknown code gives "NA".
     */
    public String getFlooring() {
        String floor = "NA";
        if (!TextUtils.isEmpty(flooring)) {
            switch (flooring) {
                case "MOSAIC":
                    floor = "Mosaic";
                    break;
                case "VITRIFIED_TILES":
                    floor = "Vitrified Tiles";
                    break;
                case "WOODEN":
                    floor = "Wooden";
                    break;
                case "MARBLE_GRANITE":
                    floor = "Marble/Granite";
                    break;
                case "CEMENT":
                    floor = "Cement";
                    break;
            }
        }
        return floor;
    }

    /**
     * Builds the list in meal order and strips the brackets from List.toString, so breakfast and
     * dinner give "Breakfast, Dinner"; with no meal flags set it returns "None".
     */
    public String getFoodFacility() {
        List<String> foodFacility = new ArrayList<>();
        if (breakfast) foodFacility.add("Breakfast");
        if (lunch) foodFacility.add("Lunch");
        if (dinner) foodFacility.add("Dinner");
        return foodFacility.size() > 0 ? foodFacility.toString().replace("[", "").replace("]", "") : "None";
    }

    public String getFormattedCost() {
        // Empty or "null" formattedCost shows as "0" after the currency text; getPrice uses this
        // for BUY.
        return AppController.getInstance().getString(R.string.Rs) + " " + (TextUtils.isEmpty(formattedCost)||"null".equals(formattedCost)?"0":formattedCost);
    }

    public String getFormattedDeposit() {
        return CurrencyFormatter.format(deposit);
    }

    public String getFormattedTitle() {
        return getPropertyTitle() + ", " + getSecondaryTitle();
    }

    /**
     * A managed listing always shows "Full Furnished" whatever furnishing holds; otherwise the
     * three known codes map to labels and anything else gives "NA".
     */
    public String getFurnishing() {
        String furnished = "Full Furnished";
        if (!isManaged()) {
            furnished = "NA";
            if (!TextUtils.isEmpty(furnishing)) {
                switch (furnishing) {
                    case "NOT_FURNISHED":
                        furnished = "Not Furnished";
                        break;
                    case "SEMI_FURNISHED":
                        furnished = "Semi Furnished";
                        break;
                    case "FULLY_FURNISHED":
                        furnished = "Full Furnished";
                        break;
                }
            }
        }
        return furnished;
    }

    public String getGateClosingTime() {
        // Empty or "null" closing time shows "NA".
        return TextUtils.isEmpty(gateClosingTime) || gateClosingTime.equalsIgnoreCase("null") ? "NA" : gateClosingTime;
    }

    public String getGatedSecurity() {
        return gatedSecurity;
    }

    public String getGender() {
        // Missing gender defaults to "Male", so getTypeDesc can take its first character without
        // an empty-string check.
        return (TextUtils.isEmpty(gender)||"null".equals(gender)) ? "Male" : gender;
    }

    /**
     * Each key is looked up through CommercialSpaceType.findByKey; when the lookup returns the
     * NULL constant the raw key is shown instead. Keys are not trimmed, so "A, B" passes " B" with
     * a leading space.
     */
    public List<String> getIdealFor() {
        List<String> idealUseAsList = new ArrayList<>();
        if (!TextUtils.isEmpty(idealFor)) {
            for (String key : getIdealForKeys()) {
                SharedPrefs.CommercialSpaceType byKey = SharedPrefs.CommercialSpaceType.findByKey(key);
                idealUseAsList.add(byKey != SharedPrefs.CommercialSpaceType.NULL ? byKey.displayValue : key);
            }
        }
        return idealUseAsList;
    }

    /**
     * An empty or null idealFor gives an empty array; String.split drops trailing empty pieces, so
     * "A,B," gives two keys.
     */
    public String[] getIdealForKeys() {
        String[] idealForKeys = new String[0];
        if (!TextUtils.isEmpty(idealFor)) {
            idealForKeys = idealFor.split(",");
        }
        return idealForKeys;
    }

    /**
     * Any reason lacking LETOUT or SOLDOUT (case-sensitive) gives the generic text; otherwise the
     * wording follows productType only, so a SOLDOUT reason on a RENT listing still reads
     * "Property rented out".
     */
    public String getInactiveReason() {
        if(TextUtils.isEmpty(inactiveReason) || !(inactiveReason.contains("LETOUT") || inactiveReason.contains("SOLDOUT"))){
            return "Property Inactive";
        }
        return productType.equals(ProductType.RENT) ?
                "Property rented out" : "Property sold out" ;
    }

    public String getInactiveReasonRaw() {
        return inactiveReason;
    }

    public String getKhataCertificate() {
        return khataCertificate;
    }

    public String getKitchen() {
        return kitchen;
    }

    public String getKitchenString() {
        // Missing kitchen text shows "NA"; otherwise the label comes from
        // AppUtils.getShelfTypeLabel.
        return (TextUtils.isEmpty(kitchen) || kitchen.equalsIgnoreCase("null")) ? "NA" : AppUtils.getShelfTypeLabel(kitchen);
    }

    public String getLandmark() {
        return landmark;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Shows both values only when both are non-zero, for example 3 and 1 give "3yrs & 1yrs"; if
     * either is 0 it shows "NA".
     */
    public String getLeaseAndLockInDetail() {
        if (leaseDuration != 0 && lockInPeriod != 0) {
            return leaseDuration + "yrs & " + lockInPeriod + "yrs";
        }
        return "NA";
    }

    /**
     * Returns 0 for empty scores, a missing "lifestyle" entry, or a parse failure; JSON errors are
     * sent to CrashlyticsLogger.logException while a null pointer only prints its trace.
     */
    public double getLivabilityScore() {
        try {
            if (TextUtils.isEmpty(getScores())) {
                return 0;
            }
            JSONObject scoreObject = new JSONObject(getScores());
            if (scoreObject.has("lifestyle")) {
                return scoreObject.optDouble("lifestyle");
            }
            return 0;
        } catch (JSONException e) {
            CrashlyticsLogger.logException(e);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public String getLocality() {
        // Reads the raw locality field; empty or "null" shows "NA".
        return TextUtils.isEmpty(locality) || locality.equalsIgnoreCase("null") ? "NA" : locality;
    }

    public String getLocalityID() {
        // Never returns null: an empty or null ID becomes "".
        return TextUtils.isEmpty(localityID) ? "" : localityID;
    }

    public SharedPrefs.LocationType getLocalityType() {
        return SharedPrefs.LocationType.findByKey(localityType);
    }

    public String getLocalityTypeDesc() {
        // Only emptiness is checked here; the commercial constructor already turns a literal
        // "null" into "".
        return TextUtils.isEmpty(localityTypeDesc) ? "NA" : localityTypeDesc;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Appends the per-square-foot unit only when maintenance has text other than "null"; otherwise
     * "NA".
     */
    public String getMaintenance() {
        if (!TextUtils.isEmpty(maintenance) && maintenance != null && !maintenance.equals("null")) {
            return maintenance + " per sq.ft/m";
        } else {
            return "NA";
        }
    }

    public String getMaintenanceAmount() {
        // Returns "Included" when no amount is stored or BooleanUtils.isNotTrue accepts
        // hasMaintenance; otherwise the grouped amount is placed into the R.string.formatted_price
        // template.
        if (maintenanceAmount == null || BooleanUtils.isNotTrue(hasMaintenance())) {
            return "Included";
        } else {
            DecimalFormat formatter = new DecimalFormat("###,##,###");
            return AppController.getInstance().getString(R.string.formatted_price, formatter.format(maintenanceAmount));
        }

    }

    public String getMaintenanceCost() {
        // Formats the double through AppUtils.formatRupees; getMaintenanceCostDouble gives the raw
        // number.
        return AppUtils.formatRupees(maintenanceCost);
    }

    public double getMaintenanceCostDouble() {
        return maintenanceCost;
    }

    public String getMarkedRentedReason() {
        return markedRentedReason;
    }

    public int getNoOfAvailableSlots() {
        return noOfAvailableSlots;
    }

    public String getNonVegAllowed() {
        return nonVegAllowed;
    }

    public String getOccupationCertificate() {
        return occupationCertificate;
    }

    /**
     * Unlike getIdealFor, unknown keys are dropped: "ON_MAIN_ROAD,LIFT" gives only "On Main Road",
     * and no features gives an empty list.
     */
    public List<String> getOtherFeatures() {
        List<String> otherFeatureList = new ArrayList<>();
        for (String key : getOtherFeaturesKeys()) {
            if (key.equals("ON_MAIN_ROAD")) {
                otherFeatureList.add("On Main Road");
            } else if (key.equals("CORNER_PROPERTY")) {
                otherFeatureList.add("Corner Property");
            }
        }
        return otherFeatureList;
    }

    public String[] getOtherFeaturesKeys() {
        String[] otherFeaturesKeys = new String[0];
        try {
            if (!TextUtils.isEmpty(otherFeatures)) {
                otherFeaturesKeys = otherFeatures.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return otherFeaturesKeys;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Commercial listings use the TenureType display value for the key; residential ones map
     * FREEHOLD and LEASEHOLD to labels. An empty key, or an unmatched residential code, gives
     * "NA".
     */
    public String getOwnershipType() {
        if (!TextUtils.isEmpty(ownershipType)) {
            if ((getProductType() == ProductType.COMMERCIAL_RENT || getProductType() == ProductType.COMMERCIAL_BUY)) {
                return SharedPrefs.TenureType.findByKey(ownershipType).displayValue;
            } else {
                switch (ownershipType) {
                    case "FREEHOLD":
                        return "Self Owned";
                    case "LEASEHOLD":
                        return "On Lease";
                }
            }
        }
        return "NA";
    }

    /**
     * Takes the smallest deposit over every room type, active or not, and appends "+"; deposits
     * 10000 and 8000 give the Rs text then "8,000+". With no rooms, or roomTypes that do not
     * parse, the result is "0+". Each getRoomTypes call parses the JSON again.
     */
    public String getPGDeposit() {
        DecimalFormat formatter = new DecimalFormat("###,##,###");
        long lowest = 0;
        List<Long> deposits = new ArrayList<>();
        if (getRoomTypes() != null && getRoomTypes().length() > 0) {
            for (int i = 0; i < getRoomTypes().length(); i++) {
                JSONObject roomTypeObject = getRoomTypes().optJSONObject(i);
                if (roomTypeObject != null) {
                    deposits.add(roomTypeObject.optLong("deposit"));
                }
            }
        }

        if (deposits.size() > 0) {
            lowest = Collections.min(deposits);
        }
        return AppController.getInstance().getString(R.string.Rs) + " " + formatter.format(lowest) + "+";
    }

    /**
     * Only rooms flagged "active" count; rents 6500 and 5000 active with 4000 inactive give
     * "5,000+". An active room with no "rent" entry adds 0 through optLong, which then becomes the
     * lowest.
     */
    public String getPGRent() {
        DecimalFormat formatter = new DecimalFormat("###,##,###");

        long lowest = 0;
        List<Long> rents = new ArrayList<>();
        if (getRoomTypes() != null && getRoomTypes().length() > 0) {
            for (int i = 0; i < getRoomTypes().length(); i++) {
                JSONObject roomTypeObject = getRoomTypes().optJSONObject(i);
                if (roomTypeObject != null && roomTypeObject.optBoolean("active")) {
                    rents.add(roomTypeObject.optLong("rent"));
                }
            }
        }

        if (rents.size() > 0) {
            lowest = Collections.min(rents);
        }
        return AppController.getInstance().getString(R.string.Rs) + " " + formatter.format(lowest) + "+";
    }

    public int getPagenumber() {
        return pagenumber;
    }

    public String getParkingAvailable() {
        // Logs the raw value and the result under the "DEVTAG" debug tag through
        // CrashlyticsLogger.
        CrashlyticsLogger.logDebug("DEVTAG", "getParkingAvailable parkingAvailable "+parkingAvailable);
        String parkingAvailableString="Car";
        // Matching ignores case; "Both" and "Bike and Car" both map to "Car & Bike", and null or
        // any other text ends as "None".
        if ("Car".equalsIgnoreCase(parkingAvailable)) {
            parkingAvailableString = "Car";
        }
        else if ("Bike".equalsIgnoreCase(parkingAvailable)) {
            parkingAvailableString = "Bike";
        }
        else if ("Both".equalsIgnoreCase(parkingAvailable)||"Bike and Car".equalsIgnoreCase(parkingAvailable)) {
            parkingAvailableString = "Car & Bike";
        } else {
            parkingAvailableString = "None";
        }
        CrashlyticsLogger.logDebug("DEVTAG", "getParkingAvailable result "+parkingAvailableString);
        return parkingAvailableString;
    }

    public String getPerSqFtPrice() {
        // A carpet area of 0 gives 0 instead of dividing; rent 50000 over 1000 sq ft gives 50.0. A
        // zero result is returned as "".
        double price = carpetArea != 0 ? getCommercialPriceAccordingToType() / (double) carpetArea : 0;
        return price != 0 ? AppUtils.formatRupees(price) : "";
    }

    public String getPerSqFtPriceWithText() {
        // An empty per-area price stays empty so no bare "/sq.ft" is shown; otherwise the unit is
        // appended.
        return (TextUtils.isEmpty(getPerSqFtPrice())) ? getPerSqFtPrice() : getPerSqFtPrice().concat("/sq.ft");
    }

    /**
     * Collects the "original" image ID of each photo that has an imagesMap; a photo whose map
     * lacks "original" adds "" because optString defaults to it.
     */
    public List<String> getPhotoIDsAsList() {
        List<String> photoIDs = new ArrayList<>();
        for (int i = 0; i < getPhotos().length(); i++) {
            JSONObject photo = getPhotos().optJSONObject(i);
            if (photo != null) {
                JSONObject imagesMap = photo.optJSONObject("imagesMap");
                if (imagesMap != null) {
                    photoIDs.add(imagesMap.optString("original"));
                }
            }
        }
        return photoIDs;
    }

    /**
     * Parses photos into a new JSONArray each call; invalid JSON prints the trace and returns
     * null.
     */
    public JSONArray getPhotos() {
        JSONArray photosJSON = null;
        try {
            photosJSON = new JSONArray(photos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photosJSON;
    }

    public List<String> getPhotosAsList(ImageType type) {
        List<String> photoList = new ArrayList<>();
        for (int i = 0; i < getPhotos().length(); i++) {
            JSONObject photo = getPhotos().optJSONObject(i);
            if (photo != null) {
                JSONObject imagesMap = photo.optJSONObject("imagesMap");
                if (imagesMap != null) {
                    // THUMBNAIL has no case, so it keeps this default key.
                    String key = "thumbnail";
                    switch (type) {
                        case ORIGINAL:
                            key = "original";
                            break;
                        case LARGE:
                            key = "large";
                            break;
                        case MEDIUM:
                            key = "medium";
                            break;
                    }
                    String imageID = imagesMap.optString(key);
                    // The folder part is the text before the first underscore of the image ID, so
                    // an ID "ab12_cd" gives "ab12/ab12_cd" after the prefix; an ID without an
                    // underscore uses the whole ID as its folder.
                    photoList.add("http://cdn.example/images/" + imageID.split("_")[0] + "/" + imageID);
                }
            }
        }
        return photoList;
    }

    public int getPinCode() {
        return pinCode;
    }

    /**
     * Builds a new LatLng for map markers from the stored coordinates on each call.
     */
    public LatLng getPosition() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Commercial listings show a relative time; all others a numeric date from
     * AppUtils.formatDateNumeric.
     */
    public String getPostedOn() {
        if (productType == ProductType.COMMERCIAL_BUY || productType == ProductType.COMMERCIAL_RENT) {
            return getCommercialPostedOn();
        }
        return AppUtils.formatDateNumeric(postedOn);
    }

    public String getPowerBackup() {
        // Capitalises only the first character and keeps the rest as stored, so "inverter" gives
        // "Inverter" and "DG set" stays "DG set"; missing text gives "NA".
        return (TextUtils.isEmpty(powerBackup) || powerBackup.equalsIgnoreCase("null")) ? "NA" : powerBackup.substring(0, 1).toUpperCase() + powerBackup.substring(1);
    }

    /**
     * Shared accommodation shows preferredTenant; other listings show leaseType. Blank text, after
     * trimming, shows "Anyone".
     */
    public String getPreferredTenant() {
        if (isSharedAccommodation()) {
            if (TextUtils.isEmpty(preferredTenant.trim())) {
                return "Anyone";
            }
            return preferredTenant;
        }
        if (TextUtils.isEmpty(leaseType.trim())) {
            return "Anyone";
        }
        // This assignment changes the stored field to upper case before the title-case result is
        // built, so "family" is kept as "FAMILY" and returned as "Family".
        leaseType = leaseType.toUpperCase();
        String start = leaseType.substring(0, 1);
        String end = leaseType.substring(1, leaseType.length()).toLowerCase();
        return start + end;
    }

    public SharedPrefs.RentalStatus getPreviousOccupancy() {
        return SharedPrefs.RentalStatus.findByKey(previousOccupancy);
    }

    public String getPreviousOccupancyDesc() {
        return TextUtils.isEmpty(previousOccupancyDesc) || previousOccupancyDesc.equalsIgnoreCase("null") ? "NA" : previousOccupancyDesc;
    }

    /**
     * Dispatches on productType: BUY uses the pre-formatted cost, PG the lowest active room rent,
     * the two commercial types CurrencyFormatter, and RENT or FLATMATE fall through to getRent.
     */
    public String getPrice() {
        if (ProductType.BUY.equals(getProductType())) {
            return getFormattedCost();
        } else if (ProductType.PG.equals(getProductType())) {
            return getPGRent();
        } else if (getProductType() == ProductType.COMMERCIAL_RENT) {
            return getCommercialRent();
        } else if (getProductType() == ProductType.COMMERCIAL_BUY) {
            return getCommercialPrice();
        } else {
            return getRent();
        }
    }

    public double getPriceDouble() {
        return price;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getProductTypeInString() {
        // A RENT listing marked as shared accommodation reports the FLATMATE name instead of RENT.
        if (productType == ProductType.RENT && isSharedAccommodation) {
            return ProductType.FLATMATE.getName();
        } else {
            return productType.getName();
        }
    }

    public String getPropertyID() {
        return propertyID;
    }

    /**
     * Uses only the first photo; returns "" when photos is null, does not parse, or the first
     * entry has no imagesMap. The size key and URL rules match getPhotosAsList.
     */
    public String getPropertyImage(ImageType type) {
        if (photos != null) {
            JSONArray photoJSONArray = getPhotos();
            if (photoJSONArray != null) {
                JSONObject photoJSONObject = photoJSONArray.optJSONObject(0);
                if (photoJSONObject != null) {
                    JSONObject imagesMap = photoJSONObject.optJSONObject("imagesMap");
                    if (imagesMap != null) {
                        String key = "thumbnail";
                        switch (type) {
                            case ORIGINAL:
                                key = "original";
                                break;
                            case LARGE:
                                key = "large";
                                break;
                            case MEDIUM:
                                key = "medium";
                                break;
                        }
                        String imageID = imagesMap.optString(key);
                        return "http://cdn.example/images/" + imageID.split("_")[0] + "/" + imageID;
                    }
                }
            }
        }
        return "";
    }

    public String getPropertyTax() {
        return propertyTax;
    }

    public String getPropertyTitle() {
        return propertyTitle;
    }

    public String getPropertyType() {
        String propType = "";
        try {
            // BUY listings read propertyType and all others buildingType; a null key makes the
            // String switch throw, which is caught and logged, leaving "".
            String key = productType == ProductType.BUY ? propertyType : buildingType;
            switch (key) {
                case "IH":
                    propType = "Independent House/Villa";
                    break;
                case "AP":
                    propType = "Apartment";
                    break;
                case "IF":
                    propType = "Independent Floor/Builder Floor";
                    break;
            }
        }
        catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
        }

        return propType;
    }

    public String getRent() {
        // Lease listings show the R.string.only_deposit text instead of an amount; see isForLease
        // for the rent threshold.
        if (isForLease()) {
            return AppController.getInstance().getString(R.string.only_deposit);
        }
        DecimalFormat formatter = new DecimalFormat("###,##,###");
        return AppController.getInstance().getString(R.string.Rs) + " " + formatter.format(rent).trim();
    }

    public Long getRentLong() {
        return rent;
    }

    /**
     * Parses roomTypes afresh on each call; JSON that does not parse prints the trace and returns
     * null, which the callers check.
     */
    public JSONArray getRoomTypes() {
        JSONArray roomType = null;
        try {
            roomType = new JSONArray(roomTypes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roomType;
    }

    /**
     * Gathers the active occupancy codes it knows (SINGLE, DOUBLE, THREE, FOUR) into a set, so
     * duplicates count once.
     */
    public String getRoomTypesAvailable() {
        Set<String> tenantsTypeList = new HashSet<String>();
        String result = "Single and Shared";
        if (getRoomTypes() != null && getRoomTypes().length() > 0) {
            for (int i = 0; i < getRoomTypes().length(); i++) {
                JSONObject roomTypeObject = getRoomTypes().optJSONObject(i);
                if (roomTypeObject != null) {
                    String occupancy = roomTypeObject.optString("occupancy");
                    boolean active = roomTypeObject.optBoolean("active");
                    if (occupancy.equalsIgnoreCase("SINGLE") && active)
                        tenantsTypeList.add("SINGLE");
                    if (occupancy.equalsIgnoreCase("DOUBLE") && active)
                        tenantsTypeList.add("DOUBLE");
                    if (occupancy.equalsIgnoreCase("THREE") && active)
                        tenantsTypeList.add("THREE");
                    if (occupancy.equalsIgnoreCase("FOUR") && active)
                        tenantsTypeList.add("FOUR");
                }
            }
            // Only SINGLE gives "Single"; any active codes without SINGLE give "Shared"; SINGLE
            // together with another code, or no active codes, keeps "Single and Shared".
            if (tenantsTypeList.size() == 1 && tenantsTypeList.contains("SINGLE")) {
                result = "Single";
            }
            if (tenantsTypeList.size() > 0 && !tenantsTypeList.contains("SINGLE")) {
                result = "Shared";
            }
        }
        return result;
    }

    /**
     * Parses rules into a JSON object of rule keys to booleans; invalid or missing text prints the
     * trace and returns null.
     */
    public JSONObject getRules() {
        JSONObject rulesJSON = null;
        try {
            rulesJSON = new JSONObject(rules);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rulesJSON;
    }

    /**
     * Keys set to true become RestrictionItem entries via AppUtils.getRestrictionInfo; false or
     * non-boolean values are skipped, and unparseable rules give an empty list.
     */
    public List<AppUtils.RestrictionItem> getRulesAsList() {
        List<AppUtils.RestrictionItem> restrictions = new ArrayList<>();
        if (getRules() != null) {
            Iterator<String> iterator = getRules().keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (getRules().optBoolean(key)) {
                    restrictions.add(AppUtils.getRestrictionInfo(key));
                }
            }

        }
        return restrictions;
    }

    public String getSaleDeed() {
        return saleDeed;
    }

    public String getScores() {
        return scores;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getServantRoom() {
        return servantRoom;
    }

    public String getShortDescription() {
        // Cuts to the first 500 characters; a description of exactly 500 is returned whole. The
        // "NA" default from getDescription applies first.
        if (getDescription().length() > 500) {
            return getDescription().substring(0, 500);
        }
        return getDescription();
    }

    public String getShortDescriptionForPropertyDetail() {
        // Same 500-character cut, applied to the combined or plain detail description.
        if (getDescriptionForPropertyDetail().length() > 500) {
            return getDescriptionForPropertyDetail().substring(0, 500);
        }
        return getDescriptionForPropertyDetail();
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getSize() {
        // Appends the R.string.sq_ft text after a space to size as stored, with no number
        // formatting.
        return size + " " + AppController.getInstance().getString(R.string.sq_ft);
    }

    public String getSociety() {
        // Capitalises the first character of the society name; empty or "null" gives "NA", which
        // getSubTitle tests for.
        if(!TextUtils.isEmpty(society) && !society.equalsIgnoreCase("null")) {
            return society.substring(0, 1).toUpperCase() + society.substring(1);
        } else {
            return "NA";
        }
    }

    public String getStreet() {
        return TextUtils.isEmpty(street) ||  street.equalsIgnoreCase("null") ? "NA" : street;
    }

    /**
     * RENT and PG read "at Society, Street"; commercial joins street and locality with a comma and
     * no space; other types leave out the society when it is "NA".
     */
    public String getSubTitle() {
        if (ProductType.RENT.equals(productType) || ProductType.PG.equals(productType)) {
            return "at " + getSociety() + ", " + getStreet();
        }
        if (ProductType.COMMERCIAL_RENT == productType || ProductType.COMMERCIAL_BUY == productType) {
            return getStreet() + "," + getLocality();
        }

        return "NA".equals(getSociety()) ? getStreet() + ", " + getLocality() : getSociety() + ", " + getStreet() + ", " + getLocality();
    }

    public String getTenantType() {
        return tenantType;
    }

    /**
     * Same lookup as getPropertyImage with THUMBNAIL: the first photo's "thumbnail" ID, with its
     * folder taken from the part before the first underscore.
     */
    public String getThumbnail() {
        if (photos != null) {
            JSONArray photoJSONArray = getPhotos();
            if (photoJSONArray != null) {
                JSONObject photoJSONObject = photoJSONArray.optJSONObject(0);
                if (photoJSONObject != null) {
                    JSONObject imagesMap = photoJSONObject.optJSONObject("imagesMap");
                    if (imagesMap != null) {
                        String thumbnail = imagesMap.optString("thumbnail");
                        return "http://cdn.example/images/" + thumbnail.split("_")[0] + "/" + thumbnail;
                    }
                }
            }
        }
        return "";
    }

    public String getTitle() {
        // The order of checks matters: managed listings use propertyTitle first, and shared
        // accommodation is checked before RENT, so a shared rental gets the accommodation form.
        if (isManaged()) {
            return getPropertyTitle();
        }
        if (isSharedAccommodation()) {
            return getAccommodationType() + " for " + getTenantType() + ", " + getLocality();
        } else if (ProductType.RENT.equals(productType)) {
            // Reads the raw locality field here, not getLocality, so there is no "NA"
            // substitution.
            return title + " in " + locality;
        }
        if (ProductType.COMMERCIAL_RENT == productType) {
            return "in " + locality;
        } else if (ProductType.COMMERCIAL_BUY == productType) {
            return "in " + locality;
        }
        if (ProductType.PG.equals(productType)) {
            // Logs the gender at info level each time a PG title is built.
            CrashlyticsLogger.logInfo(TAG,"Gender: " + getGender());
            return propertyTitle;
        }
        // Reached for BUY and FLATMATE listings that are neither managed nor shared, for example
        // "3 BHK Flat in Green Park" style output of title and society.
        return title + " in " + getSociety();
    }

    public String getTitlePlain() {
        return title;
    }

    public int getTotalFloors() {
        return totalFloors;
    }

    public String getType() {
        return type;
    }

    public String getTypeDesc() {
        String result = "";

        if (getProductType().equals(ProductType.PG)) {
            // getGender never returns an empty string, so the first-character split is safe here;
            // "FEMALE" becomes "PG for Female".
            result = "PG for " + getGender().substring(0, 1).toUpperCase() + getGender().substring(1, getGender().length()).toLowerCase();
            return result;
        }
        if (!TextUtils.isEmpty(getType())) {

            switch (getType()) {
                case "RK1":
                    result = "1 RK";
                    break;
                case "BHK1":
                    result = "1 BHK";
                    break;
                case "BHK2":
                    result = "2 BHK";
                    break;
                case "BHK3":
                    result = "3 BHK";
                    break;
                case "BHK4":
                    result = "4 BHK";
                    break;
                case "BHK4PLUS":
                    result = "4+ BHK";
                    break;
            }
        }

        // An empty or unknown layout code falls back to "1 BHK".
        if(TextUtils.isEmpty(result)) {
            result = "1 BHK";
        }
        return result;
    }

    public String getTypeDescExtended() {
        String result;

        if (ProductType.PG.equals(getProductType())) {
            result = "PG for " + getGender().substring(0, 1).toUpperCase() + getGender().substring(1, getGender().length()).toLowerCase();
            return result;
        }
        else if (ProductType.FLATMATE.equals(getProductType())) {
            // The gender is title-cased the same way as for PG, so "male" gives "Shared Room for
            // Male".
            result = "Shared Room for " + getGender().substring(0, 1).toUpperCase() + getGender().substring(1, getGender().length()).toLowerCase();
            return result;
        }
        if (getProductType() == ProductType.COMMERCIAL_RENT) {
            return "Commercial Property for Rent";
        } else if (getProductType() == ProductType.COMMERCIAL_BUY) {
            return "Commercial Property for Sale";
        }
        // Unknown and empty codes both default to "1 BHK", then the product-type suffix is added;
        // BHK2 on a RENT listing gives "2 BHK for Rent".
        if (!TextUtils.isEmpty(getType())) {
            switch (getType()) {
                case "RK1":
                    result = "1 RK";
                    break;
                case "BHK1":
                    result = "1 BHK";
                    break;
                case "BHK2":
                    result = "2 BHK";
                    break;
                case "BHK3":
                    result = "3 BHK";
                    break;
                case "BHK4":
                    result = "4 BHK";
                    break;
                case "BHK4PLUS":
                    result = "4+ BHK";
                    break;
                default:
                    result = "1 BHK";
                    break;
            }
        } else {
            result = "1 BHK";
        }
        if (ProductType.RENT.equals(productType)) {
            result = result + " for Rent";
        }
        if (ProductType.BUY.equals(productType)) {
            result = result + " for Sale";
        }
        if (ProductType.FLATMATE.equals(productType)) {
            result = result + " for Rent";
        }

        return result;

    }

    public int getTypeImage() {
        int ids = R.drawable.ic_no_image_2bhk;
        if (!TextUtils.isEmpty(getType()))
            switch (getType()) {
                case "RK1":
                    break;
                case "BHK1":
                    break;
                case "BHK2":
                    ids = R.drawable.ic_no_image_2bhk;
                    break;
                case "BHK3":
                    break;
                case "BHK4":
                    break;
                case "BHK4PLUS":
                    break;
            }
        return ids;
    }

    public String getViewingCount() {
        return viewingCount;
    }

    public String getWaterSupply() {
        String water = "NA";
        if (!TextUtils.isEmpty(waterSupply)) {
            switch (waterSupply) {
                case "CORPORATION":
                    water = "Corporation";
                    break;
                case "BOREWELL":
                    water = "Borewell";
                    break;
                case "CORP_BORE":
                    water = "Corporation & Borewell";
                    break;
            }
        }
        return water;
    }

    /**
     * Returns the boxed value, which may be null; showMaintenance and getMaintenanceAmount treat
     * null separately from false.
     */
    public Boolean hasMaintenance() {
        return hasMaintenance;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isCommercialProperty() {
        return productType == ProductType.COMMERCIAL_BUY || productType == ProductType.COMMERCIAL_RENT;
    }

    public boolean isDepositNegotiable() {
        return depositNegotiable;
    }

    public boolean isForLease() {
        // A rent of 10 or less is treated as a lease even when the flag is false, so rent 0 or 5
        // makes getRent show the deposit-only text.
        return rent <= 10 || isForLease;
    }

    public boolean isIssponsored() {
        return issponsored;
    }

    public boolean isLoanAvailable() {
        return loanAvailable;
    }

    public boolean isLoanVerified() {
        return isLoanVerified;
    }

    public boolean isMaintenanceExtra() {
        return maintenanceExtra;
    }

    public boolean isManaged() {
        return managed;
    }

    /**
     * COMMERCIAL_RENT uses the rent flag; every other product type uses the price flag.
     */
    public boolean isNegotiable() {
        if (productType == ProductType.COMMERCIAL_RENT) {
            return isRentNegotiable();
        }
        return isPriceNegotiable();
    }

    public boolean isOwnerProperty() {
        // True only when both IDs are non-empty and equal; a missing ID on either side gives
        // false.
        if(!TextUtils.isEmpty(getOwnerId())
                && !TextUtils.isEmpty(AppController.getInstance().userId)
                && getOwnerId().equals(AppController.getInstance().userId))
            return true;
        return false;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public boolean isPriceNegotiable() {
        return priceNegotiable;
    }

    public boolean isPromotedB() {
        return promotedB;
    }

    public boolean isPropertyVerified() {
        return isPropertyVerified;
    }

    public boolean isRentNegotiable() {
        return rentNegotiable;
    }

    public boolean isRentedOut() {
        // A null reason means not rented out; LETOUT is matched with plain contains while SOLDOUT
        // goes through AppUtils.containsIgnoreCase.
        if (inactiveReason == null) return false;
        return inactiveReason.contains("LETOUT") || AppUtils.containsIgnoreCase(inactiveReason, "SOLDOUT");
    }

    public boolean isSharedAccommodation() {
        return isSharedAccommodation;
    }

    public boolean isShortListed() {
        return isShortListed;
    }

    public boolean isViewingVisibility() {
        return viewingVisibility;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCompletionCertificate(String completionCertificate) {
        this.completionCertificate = completionCertificate;
    }

    public void setGatedSecurity(String gatedSecurity) {
        this.gatedSecurity = gatedSecurity;
    }

    public void setInactiveReason(String inactiveReason) {
        this.inactiveReason = inactiveReason;
    }

    public void setKhataCertificate(String khataCertificate) {
        this.khataCertificate = khataCertificate;
    }

    public void setMarkedRentedReason(String markedRentedReason) {
        this.markedRentedReason = markedRentedReason;
    }

    public void setNonVegAllowed(String nonVegAllowed) {
        this.nonVegAllowed = nonVegAllowed;
    }

    public void setOccupationCertificate(String occupationCertificate) {
        this.occupationCertificate = occupationCertificate;
    }

    public void setPagenumber(int pagenumber) {
        this.pagenumber = pagenumber;
    }

    public void setPhotos(String photos) {
        // Logs the new photo JSON under the "delete_photo" debug tag before storing it; later
        // photo getters parse the new text.
        CrashlyticsLogger.logDebug("delete_photo","setPhoto:"+photos);
        this.photos = photos;
    }

    public void setPropertyTax(String propertyTax) {
        this.propertyTax = propertyTax;
    }

    public void setSaleDeed(String saleDeed) {
        this.saleDeed = saleDeed;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShortListed(boolean shortListed) {
        isShortListed = shortListed;
    }

    public void setViewingCount(String viewingCount) {
        this.viewingCount = viewingCount;
    }

    public void setViewingVisibility(boolean viewingVisibility) {
        this.viewingVisibility = viewingVisibility;
    }

    /**
     * Maintenance is shown whenever hasMaintenance is non-null, even when it is false.
     */
    public boolean showMaintenance() {
        return hasMaintenance != null;
    }

    @Override
    public String toString() {
        // Joins the computed title and subtitle with "-", so it follows the same productType
        // branches.
        return getTitle() + "-" + getSubTitle();
    }

    /**
     * Chooses the size key in imagesMap; THUMBNAIL maps to "thumbnail" through the switch default.
     */
    public enum ImageType {
        THUMBNAIL,
        ORIGINAL,
        LARGE,
        MEDIUM
    }

    /**
     * Listing categories; FLATMATE is also reported by getProductTypeInString for shared RENT
     * listings.
     */
    public enum ProductType {
        RENT, BUY,PG, FLATMATE, COMMERCIAL_RENT, COMMERCIAL_BUY;

        /**
         * The two commercial types get readable names; the others return their constant name, so
         * RENT gives "RENT".
         */
        public final String getName() {
            if (this == ProductType.COMMERCIAL_BUY) {
                return "Commercial Sale";
            } else if (this == ProductType.COMMERCIAL_RENT) {
                return "Commercial Rent";
            }
            return this.name();
        }
    }
}
