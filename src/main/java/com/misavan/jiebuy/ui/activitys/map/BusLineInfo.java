/*
 * Holds one bus line's id, name, direction, distance and start and end coordinates, and flattens
 * them into an Android Parcel so the object can travel in intents and bundles. writeToParcel and
 * the Parcel constructor must handle the fields in the same order. CREATOR rebuilds instances
 * through that constructor.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class BusLineInfo implements Parcelable {

    public BusLineInfo() {
    }

    public BusLineInfo(int lineId, String lineName, String direction, float distance, LatLonPoint startPoint, LatLonPoint endPoint) {

        this.lineName = lineName;
        this.direction = direction;
        this.distance = distance;
        this.lineId = lineId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;

    }

    public String getDirection() {
        return direction;
    }
    public int getLineId() {
        return lineId;
    }
    public LatLonPoint getStartPoint() {
        return startPoint;
    }
    public LatLonPoint getEndPoint() {
        return endPoint;
    }
    @Override
    public int describeContents() {
        // Zero means the flattened content holds no file descriptors.
        return 0;
    }
    public String getLineName() {
        return lineName;
    }
    public float getDistance() {
        return distance;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here (int, two strings, float, two points) is the order the Parcel constructor
        // reads back; changing one side alone shifts values into the wrong fields or misreads
        // types.
        out.writeInt(lineId);
        out.writeString(lineName);
        out.writeString(direction);
        out.writeFloat(distance);
        out.writeParcelable(startPoint, flags);
        out.writeParcelable(endPoint, flags);
    }

    public BusLineInfo(Parcel in) {
        lineId = in.readInt();
        lineName = in.readString();
        direction = in.readString();
        distance = in.readFloat();
        // LatLonPoint's own class loader is passed so the unmarshalling can find that class.
        startPoint = (LatLonPoint) in.readParcelable(LatLonPoint.class
                .getClassLoader());
        endPoint = (LatLonPoint) in.readParcelable(LatLonPoint.class
                .getClassLoader());
    }
    /**
     * The Creator is raw, so createFromParcel and newArray return Object and Object[] and delegate
     * to the typed helpers above.
     */
    public static final Creator<BusLineInfo> CREATOR = new Creator() {
        public BusLineInfo createBusLine(Parcel in) {
            return new BusLineInfo(in);
        }

        public BusLineInfo[] newBusLineArray(int size) {
            return new BusLineInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return createBusLine(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newBusLineArray(size);
        }
    };

    String lineName;
    float distance;
    String direction;
    int lineId;
    LatLonPoint startPoint;
    LatLonPoint endPoint;
}
