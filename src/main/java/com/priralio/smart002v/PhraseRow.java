/*
 * Holds one phrase row (its id plus both texts) and can write itself to and rebuild itself from a
 * Parcel, so it can be passed wherever Android expects a Parcelable.
 */
package com.priralio.smart002v;

import android.os.Parcel;
import android.os.Parcelable;

public class PhraseRow implements Parcelable {
    int id;
    String foreign;
    String korean;

    public PhraseRow(int id, String foreign, String korean) {
        this.id = id;
        this.foreign = foreign;
        this.korean = korean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel: the int first, then
        // foreign, then korean.
        dest.writeInt(id);
        dest.writeString(foreign);
        dest.writeString(korean);
    }

    public static final Parcelable.Creator<PhraseRow> CREATOR = new Parcelable.Creator<PhraseRow>() {

        @Override
        public PhraseRow[] newArray(int size) {
            return new PhraseRow[size];
        }

        @Override
        public PhraseRow createFromParcel(Parcel source) {
            // Reads happen in the exact order they were written; swapping the two readString calls
            // would silently exchange the texts.
            int id = source.readInt();
            String foreign = source.readString();
            String korean = source.readString();
            return new PhraseRow(id, foreign, korean);
        }
    };
}
