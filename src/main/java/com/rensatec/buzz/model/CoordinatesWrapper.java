/*
 * Carries four strings, a coordinate position, a coordinate card number, a distributed session id
 * and an identification, and makes them Parcelable so they can travel between Android components
 * in a Bundle or Intent. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: position, card number, session id, identification. Any reordering on
 * one side must be matched on the other, or the values land in the wrong fields.
 */
package com.rensatec.buzz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoordinatesWrapper implements Parcelable {

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to create typed arrays of
     * them.
     */
    public static final Creator<CoordinatesWrapper> CREATOR = new Creator<CoordinatesWrapper>() {
        @Override
        public CoordinatesWrapper createFromParcel(final Parcel in) {
            return new CoordinatesWrapper(in);
        }

        @Override
        public CoordinatesWrapper[] newArray(final int size) {
            return new CoordinatesWrapper[size];
        }
    };

    private String coordinatePosition;
    private String coordinateCardNumber;
    private String distributedSessionId;
    private String identification;

    /**
     * Takes the card number first and the position second, the reverse of the field and parcel
     * order, so callers must follow this parameter order.
     */
    public CoordinatesWrapper(String coordinateCardNumber, String coordinatePosition, String distributedSessionId, String identification) {
        this.coordinatePosition = coordinatePosition;
        this.coordinateCardNumber = coordinateCardNumber;
        this.distributedSessionId = distributedSessionId;
        this.identification = identification;
    }

    public String getCoordinatePosition() {
        return coordinatePosition;
    }

    public String getCoordinateCardNumber() {
        return coordinateCardNumber;
    }

    public String getDistributedSessionId() {
        return distributedSessionId;
    }

    public String getIdentification() {
        return identification;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected CoordinatesWrapper(final Parcel in) {
        coordinatePosition = in.readString();
        coordinateCardNumber = in.readString();
        distributedSessionId = in.readString();
        identification = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(coordinatePosition);
        dest.writeString(coordinateCardNumber);
        dest.writeString(distributedSessionId);
        dest.writeString(identification);
    }
}
