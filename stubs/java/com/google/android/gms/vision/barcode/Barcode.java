/*
 * Stand-in for Mobile Vision's Barcode (see Frame and BarcodeDetector): a barcode found in a
 * frame, with its format, values and corner points; it travels in intents as a Parcelable.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This stub keeps only format, raw and display values, value format and corner points, while
 * Mobile Vision's Barcode also carries typed values such as e-mail, phone, URL and Wi-Fi fields.
 */
public class Barcode implements Parcelable {

    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;
    public static final int TEXT = 7;

    public int format;
    public String rawValue;
    public String displayValue;
    public int valueFormat;
    public Point[] cornerPoints;

    public Barcode() {
    }

    public Barcode(int format, String rawValue, String displayValue, int valueFormat, Point[] cornerPoints) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.valueFormat = valueFormat;
        this.cornerPoints = cornerPoints;
    }

    public Rect getBoundingBox() {
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(format);
        out.writeString(rawValue);
        out.writeString(displayValue);
        out.writeInt(valueFormat);
        out.writeTypedArray(cornerPoints, flags);
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in.readInt(), in.readString(), in.readString(), in.readInt(),
                    in.createTypedArray(Point.CREATOR));
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
