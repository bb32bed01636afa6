/*
 * A serializable record of one recording: title, length, date, id, file name, path and a byte
 * array of amplitudes. It also gives a one-line summary string and an ordering by date. Every
 * field starts non-null: empty strings, zeros or an empty array.
 */
package com.evnovio.belraro.models;

import java.io.Serializable;

public class MicRecord implements Comparable<MicRecord>, Serializable {

    private String mTitle = "";
    private long mLength = 0;
    private long mDate = 0;
    private String mUID = "";

    private String mFileName = "";
    private String mPath = "";

    /**
     * The empty array lets toString print an amplitude count of 0 before setAmplitudes is called.
     */
    private byte[] mAmplitudes = new byte[0];

    public long getLength() {
        return mLength;
    }

    public long getDate() {
        return mDate;
    }

    public String getUID() {
        return mUID;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this record.
     */
    public byte[] getAmplitudes() {
        return mAmplitudes;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setUID(String UID) {
        mUID = UID;
    }

    public void setAmplitudes(byte[] amplitudes) {
        mAmplitudes = amplitudes;
    }



    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getPath() {
        return mPath;
    }


    @Override
    public String toString() {
        return "Record{" +
                "Title='" + mTitle + '\'' +
                ", Length=" + mLength +
                ", Date=" + mDate +
                ", UID='" + mUID + '\'' +
                ", FileName='" + mFileName + '\'' +
                ", Path='" + mPath + '\'' +
                ", Amplitudes = " + mAmplitudes.length + '}' ;
    }

    /**
     * Records with equal dates compare as 0 even when other fields differ. For example, dates 5
     * and 9 give -1, so the record dated 5 sorts first.
     */
    @Override
    public int compareTo(MicRecord o) {
        // ascending order by date
        if ( this.getDate() < o.getDate() ) {
            return -1;
        } else if (  this.getDate() == o.getDate() ) {
            return 0;
        } else {
            return 1;
        }
    }
}
