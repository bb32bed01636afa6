/*
 * Hearing profile carrying audiometry values for each ear, optional belraro values, which ears
 * were tested, and identity data (UUID, name, icon number, creation time in seconds, device name).
 * Instances come from the factory methods, which use the private constructor, or from a Parcel.
 * addBelraroValues later fills the belraro arrays according to testedEars. The Parcel constructor
 * and writeToParcel must handle fields in the same order, clone copies the arrays, and compareTo
 * sorts newest first.
 */
package com.evnovio.petralex;

import android.os.Parcel;
import android.os.Parcelable;

import app.brararen.AppUtils;

import java.util.Arrays;
import java.util.UUID;

public class Profile implements Parcelable, Comparable<Profile> {


    /**
     * Name of the bluetooth device
     */
    public static final String NAME_BLUETOOTH = "Bluetooth Name";
    /**
     * Standard USB or strength headset and USB-C
     */
    public static final String NAME_HEADSET = "HeadSet Name";

    public enum Type {
        P_35, P_35_55, P_55, CUSTOM
    }

    public enum TestedEars {
        ONLY_LEFT, ONLY_RIGHT, BOTH
    }

    // Data from Audiometry
    private double[] left;
    private double[] right;

    // tests Belraro power
    private double[] leftBelraro;
    private double[] rightBelraro;

    private TestedEars testedEars;
    /**
     * True once belraro arrays for the tested ears are set; createDefault leaves both belraro
     * arrays null when it is false.
     */
    private boolean flagBelraro;
    private String uuid;
    private String name;
    private int imageNumber;
    /**
     * Creation time in whole seconds since the epoch, the key used by compareTo.
     */
    private long dateCreate;

    //----------------------------------------------------------------------------------------------
    // Devices Information
    //----------------------------------------------------------------------------------------------

    /**
     * Used internal constants {@link Profile#NAME_HEADSET} & {@link Profile#NAME_BLUETOOTH}
     */
    private String deviceName;

    private Profile() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field
     * must change both methods together, or values shift into the wrong fields.
     */
    public Profile(Parcel in) {

        left = in.createDoubleArray();
        right = in.createDoubleArray();
        leftBelraro = in.createDoubleArray();
        rightBelraro = in.createDoubleArray();

        String ears = in.readString();
        // testedEars travels as its enum name, with null kept as null; an unknown name makes
        // valueOf throw IllegalArgumentException.
        testedEars = ears == null ? null : TestedEars.valueOf(ears);
        flagBelraro = in.readByte() != 0;

        uuid = in.readString();
        name = in.readString();
        imageNumber = in.readInt();

        dateCreate = in.readLong();
        deviceName = in.readString();
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };




   
    /**
     * Create default profile
     * @param left                  left with random size
     * @param right                 right with random size
     * @param leftBelraro           left belraro values, or null for zeros of left's size
     * @param rightBelraro          right belraro values, or null for zeros of right's size
     * @param flagBelraro           flag belraro
     * @param name                  profile name
     * @return                      profile
     */
    public static Profile createDefault(double[] left,
                                        double[] right,
                                        double[] leftBelraro,
                                        double[] rightBelraro,
                                        boolean flagBelraro,
                                        String name) {
        Profile profile = new Profile();

        profile.left = left;
        profile.right = right;

        // Belraro arrays are stored only when flagBelraro is true, and a null one becomes zeros of
        // the matching ear's length, so that ear's array must then be non-null. With flagBelraro
        // false, both stay null even if arrays were passed.
        if (flagBelraro) {
            if (leftBelraro == null) {
                leftBelraro = new double[left.length];
            }
            if (rightBelraro == null) {
                rightBelraro = new double[right.length];
            }

            profile.leftBelraro = leftBelraro;
            profile.rightBelraro = rightBelraro;
        }

        profile.testedEars = TestedEars.BOTH;
        profile.flagBelraro = flagBelraro;
        // Each call gets a fresh random UUID, so two profiles built from the same values still
        // differ in identity.
        profile.uuid = UUID.randomUUID().toString();
        // An empty name becomes "Custom"; a null name throws NullPointerException at isEmpty.
        profile.name = name.isEmpty() ? "Custom" : name;
        profile.imageNumber = 0;
        // Dividing milliseconds by 1000 gives whole seconds, for example 1500 ms becomes 1.
        profile.dateCreate = System.currentTimeMillis() / 1000L;
        profile.deviceName = NAME_HEADSET;

        return profile;
    }

    /**
     * Default profile
     *
     * @return profile
     */
    public static Profile getDefaultProfile35() {
        Profile profile = new Profile();

        // The three default profiles share one shape: equal left and right arrays of eight values,
        // zero belraro arrays of the same length, flagBelraro true, and a distinct name and image
        // number (0, 1, 2).
        profile.left = new double[]{-43.2, -55.8, -59.1, -71.2, -69.4, -70.1, -65.1, -72.2};
        profile.right = new double[]{-43.2, -55.8, -59.1, -71.2, -69.4, -70.1, -65.1, -72.2};
        profile.leftBelraro = new double[profile.left.length];
        profile.rightBelraro = new double[profile.right.length];

        profile.testedEars = TestedEars.BOTH;
        profile.flagBelraro = true;
        profile.uuid = UUID.randomUUID().toString();
        profile.name = "35-";
        profile.imageNumber = 0;
        profile.dateCreate = System.currentTimeMillis() / 1000L;
        profile.deviceName = NAME_HEADSET;

        return profile;
    }


    /**
     * Default profile
     *
     * @return profile
     */
    public static Profile getDefaultProfile35_54() {
        Profile profile = new Profile();

        profile.left = new double[]{-40.1, -53.8, -59.0, -68.9, -66.3, -67.9, -59.3, -57.6};
        profile.right = new double[]{-40.1, -53.8, -59.0, -68.9, -66.3, -67.9, -59.3, -57.6};
        profile.leftBelraro = new double[profile.left.length];
        profile.rightBelraro = new double[profile.right.length];

        profile.testedEars = TestedEars.BOTH;
        profile.flagBelraro = true;
        profile.uuid = UUID.randomUUID().toString();
        profile.name = "35-55";
        profile.imageNumber = 1;
        profile.dateCreate = System.currentTimeMillis() / 1000L;
        profile.deviceName = NAME_HEADSET;

        return profile;
    }

    /**
     * Default profile
     *
     * @return profile
     */
    public static Profile getDefaultProfile55() {
        Profile profile = new Profile();

        profile.left = new double[]{-30.2, -42.9, -45.4, -55.2, -49.1, -50.6, -32.3, -34.7};
        profile.right = new double[]{-30.2, -42.9, -45.4, -55.2, -49.1, -50.6, -32.3, -34.7};
        profile.leftBelraro = new double[profile.left.length];
        profile.rightBelraro = new double[profile.right.length];

        profile.testedEars = TestedEars.BOTH;
        profile.flagBelraro = true;
        profile.uuid = UUID.randomUUID().toString();
        profile.name = "55+";
        profile.imageNumber = 2;
        profile.dateCreate = System.currentTimeMillis() / 1000L;
        profile.deviceName = NAME_HEADSET;

        return profile;
    }


    /**
     * Setup belraro values by type of test ears.
     * If {@link Profile#getTestEar()} equals ONLY_RIGHT, left attribute can be null or old value.
     * The same if equals ONLY_LEFT right array can be null or old value.
     * If BOTH, all arrays should be set.
     *
     * @param left  left belraro values
     * @param right right belraro values
     */
    public void addBelraroValues(double[] left, double[] right) {
        // The flag is cleared first so that it ends true only if the branch for testedEars
        // accepted its arrays.
        flagBelraro = false;

        // A null testedEars makes this switch throw NullPointerException; the factories shown
        // always set BOTH, but a Parcel can carry null.
        switch (testedEars) {
            case BOTH:
                // Arrays must match AppUtils.FREQUENCIES_HZ in length, and they are cloned so that
                // later changes by the caller do not reach the profile.
                if (left != null && left.length == AppUtils.FREQUENCIES_HZ.length &&
                        right != null && right.length == AppUtils.FREQUENCIES_HZ.length) {
                    leftBelraro = left.clone();
                    rightBelraro = right.clone();
                    flagBelraro = true;
                }
                break;
            // With one tested ear, only that side is replaced, and the other belraro array keeps
            // its previous value, possibly null.
            case ONLY_LEFT:
                if (left != null && left.length == AppUtils.FREQUENCIES_HZ.length) {
                    leftBelraro = left.clone();
                    flagBelraro = true;
                }
                break;
            case ONLY_RIGHT:
                if (right != null && right.length == AppUtils.FREQUENCIES_HZ.length) {
                    rightBelraro = right.clone();
                    flagBelraro = true;
                }
                break;
        }

        // Example: with testedEars BOTH and a right array of the wrong length, nothing is stored
        // and this throws; the earlier belraro arrays remain, but flagBelraro is now false.
        if (!flagBelraro) {
            throw new IllegalArgumentException("Filed to create Belraro arrays");
        }
    }


    @Override
    public Profile clone() {
        // Arrays are copied so the clone can be edited on its own; strings and the enum are
        // shared, since they are immutable.
        Profile profile = new Profile();

        profile.left = left != null ? left.clone() : null;
        profile.right = right != null ? right.clone() : null;
        profile.leftBelraro = leftBelraro != null ? leftBelraro.clone() : null;
        profile.rightBelraro = rightBelraro != null ? rightBelraro.clone() : null;
        profile.testedEars = testedEars;
        profile.flagBelraro = flagBelraro;
        profile.uuid = uuid;
        profile.name = name;
        profile.imageNumber = imageNumber;
        profile.dateCreate = dateCreate;
        profile.deviceName = deviceName;

        return profile;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "left=" + Arrays.toString(left) +
                ", right=" + Arrays.toString(right) +
                ", leftBelraro=" + Arrays.toString(leftBelraro) +
                ", rightBelraro=" + Arrays.toString(rightBelraro) +
                ", testedEars=" + testedEars +
                ", flagBelraro=" + flagBelraro +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", imageNumber=" + imageNumber +
                ", dateCreate=" + dateCreate +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }

    /**
     * Getters hand out the stored arrays themselves, so a caller writing into them changes this
     * profile; clone gives a separate copy.
     */
    public double[] getLeft() {
        return left;
    }

    public double[] getRight() {
        return right;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean getFlagBelraro() {
        return flagBelraro;
    }

    public String getName() {
        return name;
    }

    public long getDateCreate() {
        return dateCreate;
    }

    public double[] getLeftBelraro() {
        return leftBelraro;
    }

    public double[] getRightBelraro() {
        return rightBelraro;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public TestedEars getTestEar() {
        return testedEars;
    }

    public int getImageNumber() {
        return imageNumber;
    }

    /**
     * Unlike createDefault, this makes no substitution for an empty name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setIconNumber(int number) {
        this.imageNumber = number;
    }

    /**
     * The arguments are swapped to sort newest first: a profile created at 200, compared with one
     * created at 100, gives Long.compare(100, 200) = -1, so it sorts first.
     */
    @Override
    public int compareTo(Profile profile) {
        // Date in reversed order
        return Long.compare(profile.dateCreate, dateCreate);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeDoubleArray also records a null array, and createDoubleArray then restores it as
        // null.
        dest.writeDoubleArray(left);
        dest.writeDoubleArray(right);
        dest.writeDoubleArray(leftBelraro);
        dest.writeDoubleArray(rightBelraro);

        // Written by name, matching valueOf in the Parcel constructor.
        dest.writeString(testedEars == null ? null : testedEars.name());
        // The flag travels as byte 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte((byte) (flagBelraro ? 1 : 0));

        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(imageNumber);

        dest.writeLong(dateCreate);
        dest.writeString(deviceName);
    }
}
