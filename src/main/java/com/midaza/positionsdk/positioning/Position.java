/*
 * Holds one position result: planar x/y, a floor id, a precision value, a MAC string and a
 * longitude/latitude computed on demand. It can be built from a JSON reply, from explicit
 * coordinates or from a Parcel, and it can be written to a Parcel, serialized or shallow-cloned.
 * getLongAndLat converts x/y from Web Mercator meters to degrees on its first call and caches the
 * resulting LngLat.
 */
package com.midaza.positionsdk.positioning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.midaza.positionsdk.positioning.utils.CLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Position implements Parcelable, Serializable,Cloneable {
    private double mPrecision;
    private String mMacAddress;
    private double mX;
    private double mY;
    private String mFloorId;
    /**
     * Null until getLongAndLat first runs, then reused on later calls.
     */
    private LngLat mLngLat;
    private static final String TAG = Position.class.getSimpleName();
    private static final String TAG_DR = "dr";
    private static final String TAG_USER = "user";
    private static final String TAG_FLOOR = "floor";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";

    /**
     * init resets every field, so a default Position reads as (0, 0, "") with an empty MAC and
     * precision 0.
     */
    public Position() {
        init();
    }

    public Position(String data) {
        // Empty input skips init, which leaves both strings null and every number 0.
        // MidazaPositioning still treats this as invalid, because a null floor id counts as empty
        // and x is 0.
        if (TextUtils.isEmpty(data)) {
            CLog.e(TAG, "json is error, init attributes failed");
        } else {
            try {
                // init runs before parsing, so malformed JSON leaves the empty defaults rather
                // than nulls.
                init();
                JSONObject jsonObject = new JSONObject(data);
                // Missing keys fall back to 0 or "". For example, {"x":12.5,"floor":"F2"} gives x
                // 12.5, y 0, floor "F2", precision 0 and MAC "".
                mPrecision = jsonObject.optDouble(TAG_DR, 0);
                mMacAddress = jsonObject.optString(TAG_USER, "");
                mX = jsonObject.optDouble(TAG_X, 0);
                mY = jsonObject.optDouble(TAG_Y, 0);
                mFloorId = jsonObject.optString(TAG_FLOOR, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Position(double mX, double mY, String mFloorId) {
        init();
        this.mX = mX;
        this.mY = mY;
        this.mFloorId = mFloorId;
    }

    public double getPrecision() {
        return mPrecision;
    }

    public void setPrecision(double mPrecision) {
        this.mPrecision = mPrecision;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public String getFloorId() {
        return mFloorId;
    }

    public void setFloorId(String mFloorId) {
        this.mFloorId = mFloorId;
    }

    public double getX() {
        return mX;
    }

    public void setX(double mX) {
        this.mX = mX;
    }

    public double getY() {
        return mY;
    }

    public void setY(double mY) {
        this.mY = mY;
    }


    /**
     * Reads the fields in exactly the order that writeToParcel writes them; changing one order
     * without the other corrupts every field after the change.
     */
    protected Position(Parcel in) {
        mPrecision = in.readDouble();
        mMacAddress = in.readString();
        mX = in.readDouble();
        mY = in.readDouble();
        mFloorId = in.readString();
        mLngLat = in.readParcelable(LngLat.class.getClassLoader());
    }

    @Override
    public Position clone() throws CloneNotSupportedException {
        return (Position) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPrecision);
        dest.writeString(mMacAddress);
        dest.writeDouble(mX);
        dest.writeDouble(mY);
        dest.writeString(mFloorId);
        dest.writeParcelable(mLngLat, flags);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("偏差半径：").append(mPrecision).append("\n")
                .append("Mac地址：").append(mMacAddress).append("\n")
                .append("X坐标：").append(mX).append("\n")
                .append("Y坐标：").append(mY).append("\n")
                .append("FloorId：").append(mFloorId);
        return builder.toString();
    }

    public LngLat getLongAndLat() {
        // Computed from the current x/y only on the first call; later calls return the cached
        // object.
        if (mLngLat == null) {
            mLngLat = webMercator2lonLat();
        }
        return mLngLat;
    }

    private void init() {
        mPrecision = 0;
        mMacAddress = "";
        mFloorId = "";
        mX = 0;
        mY = 0;
        mLngLat = null;
    }

    private LngLat webMercator2lonLat() {
        // Inverse spherical Web Mercator, where 20037508.34 maps to 180 degrees: x 20037508.34
        // gives longitude 180, and x 0 gives 0.
        double x = this.mX / 20037508.34D * 180.0D;
        double y = this.mY / 20037508.34D * 180.0D;
        // 57.29577... is 180/π, which turns radians into degrees. For example, y 0 gives exp(0) =
        // 1 and atan(1) = π/4, so 2·π/4 − π/2 = 0 and the latitude is 0.
        y = 57.295779513082323D * (2.0D * Math.atan(Math.exp(Math.PI * y / 180.0D)) - Math.PI / 2);
        return new LngLat(x, y);
    }

    /**
     * Longitude/latitude pair in degrees, parcelled as lng then lat to match LngLat(Parcel).
     */
    public static class LngLat implements Parcelable, Serializable ,Cloneable{
        private double mLng;
        private double mLat;

        public LngLat(double lng, double lat) {
            mLng = lng;
            mLat = lat;
        }

        protected LngLat(Parcel in) {
            mLng = in.readDouble();
            mLat = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(mLng);
            dest.writeDouble(mLat);
        }

        public double getLng() {
            return mLng;
        }

        public void setLng(double mLng) {
            this.mLng = mLng;
        }

        public double getLat() {
            return mLat;
        }

        public void setLat(double mLat) {
            this.mLat = mLat;
        }

        public static final Creator<LngLat> CREATOR = new Creator<LngLat>() {
            @Override
            public LngLat createFromParcel(Parcel in) {
                return new LngLat(in);
            }

            @Override
            public LngLat[] newArray(int size) {
                return new LngLat[size];
            }
        };
    }

    /**
     * Lets Android rebuild Position objects from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
