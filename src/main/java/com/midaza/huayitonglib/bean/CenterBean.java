/*
 * Holds a floor centre as a GeoJSON-style point and makes it Parcelable so it can pass between
 * Android components. writeToParcel and the Parcel constructor must write and read the same fields
 * in the same order.
 */
package com.midaza.huayitonglib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层中心点，GeoJSON Point 的形式：type 与 coordinates [经度, 纬度]
 */
public class CenterBean implements Parcelable {

    private String type;
    private List<Double> coordinates;

    public CenterBean() {
    }

    /**
     * Reads type first and then coordinates, matching writeToParcel. coordinates always comes back
     * as a list and never as null, because a fresh ArrayList is filled here.
     */
    protected CenterBean(Parcel in) {
        type = in.readString();
        coordinates = new ArrayList<>();
        in.readList(coordinates, Double.class.getClassLoader());
    }

    public static final Creator<CenterBean> CREATOR = new Creator<CenterBean>() {
        @Override
        public CenterBean createFromParcel(Parcel in) {
            return new CenterBean(in);
        }

        @Override
        public CenterBean[] newArray(int size) {
            return new CenterBean[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeList(coordinates);
    }
}
