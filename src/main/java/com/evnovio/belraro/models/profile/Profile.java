/*
 * Holds per-ear value arrays, one value per entry of AppUtils.FREQUENCIES_HZ, along with optional
 * Belraro arrays and descriptive fields. A Profile comes from four sources. createNewProfile
 * validates fresh ProfileData, assigns a new uuid and timestamp and picks a device name from the
 * audio route. createLoadedProfile copies saved LoadedProfile data. Three preset factories build
 * fixed profiles, and a Parcel can rebuild one. addBelraroValues attaches the Belraro arrays
 * afterwards. writeToParcel and the Parcel constructor share one field order, clone copies every
 * array, and compareTo sorts newest first.
 */
package com.evnovio.belraro.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import app.brararen.AppUtils;
import app.audio.route.AudioRouter;

import java.util.Arrays;
import java.util.UUID;

/**
 * Класс для хранения данных Профиля
 */
public class Profile implements Parcelable, Comparable<Profile> {
    /**
     * Per-frequency values for each tested ear, plus optional Belraro arrays. Arrays of an
     * untested ear stay null. The factory methods and addBelraroValues require lengths equal to
     * AppUtils.FREQUENCIES_HZ.length.
     */
    private static final String TAG = "Profile";
    /**
     * Always passed to printProfile, so that method returns at once.
     */
    private static final boolean SHOW_LOG = false;
    private double[] left;
    private double[] right;
    private double[] leftBelraro;
    private double[] rightBelraro;
    public static final String NAME_BLUETOOTH = "Bluetooth Name";
    public static final String NAME_HEADSET = "HeadSet Name";
    public static final String NAME_PARTNER = "Partner Name";
    /**
     * Decides which arrays may be non-null; the array of an untested ear stays null.
     */
    private TestedEars testedEars;
    /**
     * Set to true only by a successful addBelraroValues, by a copied saved flag, or by a copy.
     */
    private boolean flagBelraro;
    private String uuid;
    private String name;
    private int imageNumber;
    private String deviceName;
    /**
     * Seconds since the epoch, taken as currentTimeMillis / 1000. For example, 12,345 ms becomes
     * 12. compareTo orders profiles by this value.
     */
    private long dateCreate;

    public enum TestedEars {
        ONLY_LEFT,
        ONLY_RIGHT,
        BOTH
    }

    /**
     * Validation runs first, so bad arrays throw IllegalArgumentException before a uuid is made. A
     * null testedEars throws NullPointerException from the switch in validateLowLimits.
     */
    public static Profile createNewProfile(final ProfileData test) {

        Profile newProfile = new Profile();
        newProfile.validateLowLimits(test);
        newProfile.testedEars = test.testedEars;
        newProfile.flagBelraro = false;
        newProfile.uuid = java.util.UUID.randomUUID().toString();
        newProfile.name = test.name;
        newProfile.imageNumber = test.imageNumber;
        newProfile.dateCreate = System.currentTimeMillis() / 1000L;

        // device name depends on the current audio route
        int route = AudioRouter.instance.getRoute();
        // Routes 1 or 2 select the headset name and routes 4 or 8 select the Bluetooth name. Any
        // other route leaves deviceName null.
        if (route == 1 || route == 2) {
            newProfile.deviceName = NAME_HEADSET;
        } else if (route == 4 || route == 8) {
            newProfile.deviceName = NAME_BLUETOOTH;
        }

        printProfile(newProfile, SHOW_LOG);
        return newProfile;
    }

    /**
     * Private, so instances come only from the factories, the Parcel constructor or clone.
     */
    private Profile() {
        super();
    }

    /**
     * createDoubleArray returns null where writeToParcel wrote a null array, so an untested ear
     * and absent Belraro arrays stay null.
     */
    public Profile(Parcel parcel) {
        // read order should corresponds to write order
        left = parcel.createDoubleArray();
        right = parcel.createDoubleArray();
        leftBelraro = parcel.createDoubleArray();
        rightBelraro = parcel.createDoubleArray();
        String ears = parcel.readString();
        // valueOf throws IllegalArgumentException if the parcel holds a name that is not a
        // TestedEars constant.
        testedEars = ears == null ? null : TestedEars.valueOf(ears);
        flagBelraro = parcel.readByte() != 0;
        uuid = parcel.readString();
        name = parcel.readString();
        imageNumber = parcel.readInt();
        dateCreate = parcel.readLong();
        deviceName = parcel.readString();
    }

    public static Profile createLoadedProfile(LoadedProfile test) {
        // Returns null for null input, and also at the else branch when testedEars is null.
        if (test == null) return null;

        Profile newProfile = new Profile();

        newProfile.testedEars = test.testedEars;
        newProfile.flagBelraro = test.flagBelraro;

        // Arrays are cloned, so the saved data and the profile do not share storage. Lengths are
        // not checked here. A null array for a tested ear, or a null Belraro array while
        // flagBelraro is true, throws NullPointerException.
        if (test.testedEars == TestedEars.BOTH) {
            newProfile.left = test.left.clone();
            newProfile.right = test.right.clone();
            // Belraro arrays are copied only when the flag is set; otherwise they stay null.
            if ( test.flagBelraro ) {
                newProfile.leftBelraro = test.leftBelraro.clone();
                newProfile.rightBelraro = test.rightBelraro.clone();
            }
        } else if (test.testedEars == TestedEars.ONLY_LEFT) {
            newProfile.left = test.left.clone();
            if ( test.flagBelraro ) {
                newProfile.leftBelraro = test.leftBelraro.clone();
            }
        } else if (test.testedEars == TestedEars.ONLY_RIGHT) {
            newProfile.right = test.right.clone();
            if ( test.flagBelraro ) {
                newProfile.rightBelraro = test.rightBelraro.clone();
            }
        } else {
            return null;
        }

        newProfile.name = test.name;
        // uuid and dateCreate are kept from the saved data instead of being regenerated, so
        // identity and sort order survive a reload.
        newProfile.uuid = test.uuid;
        newProfile.imageNumber = test.imageNumber;

        newProfile.dateCreate = test.dateCreate;
        newProfile.deviceName = test.deviceName;

        printProfile(newProfile, SHOW_LOG);
        return newProfile;
    }

    /**
     * Создание профиля для 35 лет.
     *
     * @return Profile with default data
     */
    public static Profile getDefaultProfile35() {

        Profile newProfile = new Profile();

        // Eight fixed values, the same for both ears. Unlike createNewProfile, these preset arrays
        // are not checked against AppUtils.FREQUENCIES_HZ.length.
        newProfile.left = new double[]{-43.2, -55.8, -59.1, -71.2, -69.4, -70.1, -65.1, -72.2};
        newProfile.right = new double[]{-43.2, -55.8, -59.1, -71.2, -69.4, -70.1, -65.1, -72.2};
        newProfile.testedEars = TestedEars.BOTH;
        newProfile.flagBelraro = false;
        newProfile.uuid = UUID.randomUUID().toString();
        newProfile.name = "35-";
        // The presets use image numbers 100, 101 and 102.
        newProfile.imageNumber = 100;

        // Each call produces a distinct profile, with a fresh uuid and the current time in
        // seconds.
        newProfile.dateCreate = System.currentTimeMillis() / 1000L;
        newProfile.deviceName = NAME_HEADSET;
        return newProfile;
    }

    /**
     * Создание профиля для 35-55 лет.
     *
     * @return Profile with default data
     */
    public static Profile getDefaultProfile35_54() {

        Profile newProfile = new Profile();

        newProfile.left = new double[]{-40.1, -53.8, -59.0, -68.9, -66.3, -67.9, -59.3, -57.6};
        newProfile.right = new double[]{-40.1, -53.8, -59.0, -68.9, -66.3, -67.9, -59.3, -57.6};
        newProfile.testedEars = TestedEars.BOTH;
        newProfile.flagBelraro = false;
        newProfile.uuid = UUID.randomUUID().toString();
        newProfile.name = "35-55";
        newProfile.imageNumber = 101;


        newProfile.dateCreate = System.currentTimeMillis() / 1000L;
        newProfile.deviceName = NAME_HEADSET;
        return newProfile;
    }


    /**
     * Создание профиля для 55+ лет.
     *
     * @return Profile with default data
     */
    public static Profile getDefaultProfile55() {

        Profile newProfile = new Profile();

        newProfile.left = new double[]{-30.2, -42.9, -45.4, -55.2, -49.1, -50.6, -32.3, -34.7};
        newProfile.right = new double[]{-30.2, -42.9, -45.4, -55.2, -49.1, -50.6, -32.3, -34.7};
        newProfile.testedEars = TestedEars.BOTH;
        newProfile.flagBelraro = false;
        newProfile.uuid = UUID.randomUUID().toString();
        newProfile.name = "55+";
        newProfile.imageNumber = 102;

        newProfile.dateCreate = System.currentTimeMillis() / 1000L;
        newProfile.deviceName = NAME_HEADSET;
        return newProfile;
    }

    /**
     * Returns immediately unless isShow is true. The two calls in this class pass SHOW_LOG.
     */
    public static void printProfile(Profile profile, boolean isShow) {
        if (!isShow) return;

        Arrays.toString(profile.left);
        Arrays.toString(profile.right);
        Arrays.toString(profile.leftBelraro);
        Arrays.toString(profile.rightBelraro);
        profile.getTestEar().name();
        profile.getName();
        profile.getUuid();
        profile.getImageNumber();
        profile.getDateCreate();
        profile.getDeviceName();
    }

    /**
     * Copies the tested ear arrays from the input and sets the untested one to null, even if the
     * input held data for it. For example, ONLY_LEFT with a right array present still gives right
     * = null. ProfileData arrays are pre-sized with zeros, so untouched defaults pass the length
     * check.
     */
    private void validateLowLimits( final ProfileData test ) {
        boolean flagOk = true;
        switch (test.testedEars) {
            case ONLY_LEFT:
                if (test.left != null && test.left.length == AppUtils.FREQUENCIES_HZ.length) {
                    left = test.left.clone();
                    right = null;
                } else {
                    flagOk = false;
                }
                break;
            case ONLY_RIGHT:
                if (test.right != null && test.right.length == AppUtils.FREQUENCIES_HZ.length) {
                    left = null;
                    right = test.right.clone();
                } else {
                    flagOk = false;
                }
                break;
            case BOTH:
                if (test.left != null && test.left.length == AppUtils.FREQUENCIES_HZ.length) {
                    if (test.right != null && test.right.length == AppUtils.FREQUENCIES_HZ.length) {
                        left = test.left.clone();
                        right = test.right.clone();
                    } else {
                        flagOk = false;
                    }
                } else {
                    flagOk = false;
                }
                break;
            default:
                flagOk = false;
        }
        // Reached when a required array is null, has the wrong length, or testedEars matches no
        // case.
        if ( ! flagOk ) throw new IllegalArgumentException("Filed to create Low Limits arrays");
    }

    /**
     * Adds Belraro values for the tested ears,
     * throws if they do not match the frequencies count
     */
    public void addBelraroValues(final double[] leftValues,
                                 final double[] rightValues) {
        // The flag is reset before the checks. A failed call therefore leaves flagBelraro false
        // and throws, while Belraro arrays stored by an earlier successful call remain set.
        flagBelraro = false;
        // A null testedEars throws NullPointerException here. This cannot happen for profiles from
        // createNewProfile, because validateLowLimits would already have thrown.
        switch (testedEars) {
            case ONLY_LEFT:
                if (leftValues != null && leftValues.length == AppUtils.FREQUENCIES_HZ.length) {
                    leftBelraro = leftValues.clone();
                    flagBelraro = true;
                }
                break;
            case ONLY_RIGHT:
                if (rightValues != null && rightValues.length == AppUtils.FREQUENCIES_HZ.length) {
                    rightBelraro = rightValues.clone();
                    flagBelraro = true;
                }
                break;
            case BOTH:
                // For BOTH, both arrays must be valid. If only one is, neither is stored.
                if (leftValues != null && leftValues.length == AppUtils.FREQUENCIES_HZ.length) {
                    if (rightValues != null && (rightValues.length == AppUtils.FREQUENCIES_HZ.length)) {
                        leftBelraro = leftValues.clone();
                        rightBelraro = rightValues.clone();
                        flagBelraro = true;
                    }
                }
                break;
            default:
                break;
        }
        if ( ! flagBelraro ) throw new IllegalArgumentException("Filed to create Belraro arrays");
    }

    // Методы для получения данных *******************************************************************

    public double[] getLeft() {
        // The getters return the internal arrays, not copies, so changes made by a caller alter
        // this profile.
        return left;
    }

    public double[] getRight() {
        return right;
    }

    public double[] getLeftBelraro() {
        return leftBelraro;
    }

    public double[] getRightBelraro() {
        return rightBelraro;
    }

    public TestedEars getTestEar() {
        return testedEars;
    }

    public boolean getFlagBelraro() {
        return flagBelraro;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getImageNumber() {
        return imageNumber;
    }

    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Stores into imageNumber, the same field read by getImageNumber.
     */
    public void setIconNumber( int iconNumber ) {
        this.imageNumber = iconNumber;
    }

    public long getDateCreate() {
        return dateCreate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    // Parcelable implementation ********************************************************************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // write order should corresponds to read order
        parcel.writeDoubleArray(left);
        parcel.writeDoubleArray(right);
        parcel.writeDoubleArray(leftBelraro);
        parcel.writeDoubleArray(rightBelraro);
        // The tested ears travel by name, null as null.
        parcel.writeString(testedEars == null ? null : testedEars.name());
        // The boolean travels as byte 1 or 0 and is read back as non-zero.
        parcel.writeByte((byte) (flagBelraro ? 1 : 0));
        parcel.writeString(uuid);
        parcel.writeString(name);
        parcel.writeInt(imageNumber);
        parcel.writeLong(dateCreate);
        parcel.writeString(deviceName);
    }

    /**
     * Lets Android rebuild a Profile through the Parcel constructor.
     */
    public static final Parcelable.Creator<Profile> CREATOR
            = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel parcel) {
            return new Profile(parcel);
        }
        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    @Override
    public int compareTo(Profile profile) {
        // The order is descending by creation time. For example, dateCreate 200 against 100 gives
        // -1, so the newer profile comes first.
        if ( dateCreate > profile.dateCreate ) {
            return -1;
        } else if (  dateCreate < profile.dateCreate  ) {
            return 1;
        }
        return 0;
    }

    /**
     * Implemented deep copy of current object
     * @return profile clone to be returned to caller
     */
    @Override
    public Profile clone() {
        // Built from the private constructor, not super.clone. Each non-null array is copied,
        // while the strings and the enum are shared.
        Profile clone = new Profile();
        clone.left = left != null ? left.clone() : null;
        clone.right = right != null ? right.clone() : null;
        clone.leftBelraro = leftBelraro != null ? leftBelraro.clone() : null;
        clone.rightBelraro = rightBelraro != null ? rightBelraro.clone() : null;
        clone.testedEars = testedEars;
        clone.flagBelraro = flagBelraro;
        clone.uuid = uuid;
        clone.name = name;
        clone.imageNumber = imageNumber;
        clone.dateCreate = dateCreate;
        clone.deviceName = deviceName;
        return clone;
    }

    // ********************* Other Classes ************************************

    public static class ProfileData  {

        /**
         * Pre-sized with zeros to the frequency count, so they pass the length checks unless
         * replaced.
         */
        public double[] left = new double[AppUtils.FREQUENCIES_HZ.length];
        public double[] right = new double[AppUtils.FREQUENCIES_HZ.length];
        /**
         * Null by default. It must be set before createNewProfile, which otherwise throws
         * NullPointerException.
         */
        public TestedEars testedEars;
        public String name;
        public int imageNumber;

    }

    /**
     * Saved profile data used by createLoadedProfile
     */
    public static class LoadedProfile extends ProfileData {

        /**
         * Only copied by createLoadedProfile when flagBelraro is true.
         */
        public double[] leftBelraro = new double[AppUtils.FREQUENCIES_HZ.length];
        /**
         * Like leftBelraro, only copied when flagBelraro is true.
         */
        public double[] rightBelraro = new double[AppUtils.FREQUENCIES_HZ.length];

        // is it is available or not
        public boolean flagBelraro = false;

        /**
         * Copied as-is by createLoadedProfile.
         */
        public String uuid;
        // Data Create of Profile
        public long dateCreate;
        // Bluetooth Name or Headset Name of saved Profile
        public String deviceName;
    }
}
