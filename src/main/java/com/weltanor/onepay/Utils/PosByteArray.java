/*
 * Carries a byte buffer plus a length across Parcel boundaries. Only the byte array is written.
 * Readers rebuild len from the array's length, so after a round trip len equals the full buffer
 * length.
 */
package com.weltanor.onepay.Utils;

import android.os.Parcel;
import android.os.Parcelable;

public class PosByteArray implements Parcelable {
    public int len;
    public byte[] buffer;

    public PosByteArray()
    {
        len = 0;
        buffer = null;
    }

    public PosByteArray(int cap)
    {
        len = cap;
        buffer = new byte[len];
    }

    public PosByteArray(byte[] inBytes, int length)
    {
        len = length;
        // The caller's array is stored by reference, so later changes the caller makes to it show
        // through here.
        buffer = inBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(buffer);
    }

    public void readFromParcel(Parcel source){
        this.buffer = source.createByteArray();
        this.len = (this.buffer != null)?this.buffer.length:0;
    }

    public static final Parcelable.Creator<PosByteArray> CREATOR
            = new Parcelable.Creator<PosByteArray>() {

        @Override
        public PosByteArray createFromParcel(Parcel source) {
            byte[] buffer = null;
            int len = 0;
            // createByteArray gives null when a null buffer was written, which yields len 0.
            buffer = source.createByteArray();
            len = (buffer != null)?buffer.length:0;
            return new PosByteArray(buffer, len);
        }

        @Override
        public PosByteArray[] newArray(int size) {
            return new PosByteArray[size];
        }

    };

}
