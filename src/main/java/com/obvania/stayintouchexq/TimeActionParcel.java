/*
 * Wraps a TimeAction so it can travel as an Intent extra. writeToParcel writes the target time,
 * action code and argument, and the Parcel constructor reads them back in that same order. A null
 * Parcel yields a placeholder action, which taToParcel can then replace.
 */
package com.obvania.stayintouchexq;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class TimeActionParcel implements Parcelable {
    private TimeAction ta;

    public TimeActionParcel(Parcel in){
        if (in != null) {
            // The read order (long, int, String) must match writeToParcel exactly, or the fields
            // are read back misaligned.
            ta = new TimeAction(in.readLong(), in.readInt(), in.readString());
        } else {
            ta = new TimeAction(0, 0, "start of empty");
        }
    }

    public static final Parcelable.Creator<TimeActionParcel> CREATOR = new Parcelable.Creator<TimeActionParcel>() {
        @Override
        public TimeActionParcel createFromParcel(Parcel in) {
            return new TimeActionParcel(in);
        }

        @Override
        public TimeActionParcel[] newArray(int size) {
            return new TimeActionParcel[size];
        }

    };


    @Override
    public int describeContents() {
        return 0;
    }

    public void taToParcel(TimeAction ta_in){
        ta = ta_in;
    }

    /**
     * The intent argument is not used; this returns whatever action the wrapper currently holds.
     */
    public TimeAction taFromParcel(Intent intent){
        return ta;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(ta.getTargetTime());
        out.writeInt(ta.getAction());
        out.writeString(ta.getArg());
    }
}
