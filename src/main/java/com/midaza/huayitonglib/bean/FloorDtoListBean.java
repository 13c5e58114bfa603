/*
 * Describes one floor of a map and can be passed through an Android Parcel. The bounds are stored
 * twice: as a list of two coordinate pairs for callers, and as two two-element arrays that are the
 * only form written to the parcel. setBounds copies the list into the arrays, writeToParcel writes
 * the arrays, and the parcel constructor rebuilds the list from them. Field reads in the
 * constructor must stay in the same order as the writes in writeToParcel.
 */
package com.midaza.huayitonglib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FloorDtoListBean implements Parcelable{

    private String floorAddress;
    private String name;
    private String style;
    private int seq;
    private String flId;
    private String nameEn;
    private String mapId;
    private int altitude;
    private String bdId;
    private CenterBean center;
    private double maxZoom;
    private double minZoom;
    private double zoom;
    /**
     * Both arrays start as two zeros, so a floor whose bounds were never set with exactly two
     * pairs comes back from a parcel with bounds [[0.0, 0.0], [0.0, 0.0]].
     */
    private double[] boundss1 = new double[2];
    private double[] boundss2 = new double[2];
    /**
     * Null until setBounds is called or the parcel constructor rebuilds it from the two arrays.
     */
    private List<List<Double>> bounds;

    public FloorDtoListBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * one field on either side shifts every later read.
     */
    protected FloorDtoListBean(Parcel in) {
        floorAddress = in.readString();
        name = in.readString();
        style = in.readString();
        seq = in.readInt();
        flId = in.readString();
        nameEn = in.readString();
        mapId = in.readString();
        altitude = in.readInt();
        bdId = in.readString();
        center = in.readParcelable(CenterBean.class.getClassLoader());
        maxZoom = in.readDouble();
        minZoom = in.readDouble();
        zoom = in.readDouble();

        // The parceled arrays replace the default ones; they were written from the two-element
        // fields, so indices 0 and 1 below exist.
        boundss1 = in.createDoubleArray();
        boundss2 = in.createDoubleArray();

        // Rebuilds the list form, e.g. arrays {1.5, 2.5} and {3.5, 4.5} become [[1.5, 2.5], [3.5,
        // 4.5]].
        List<Double> boundsDouble1 = new ArrayList<>();
        boundsDouble1.add(boundss1[0]) ;
        boundsDouble1.add(boundss1[1]) ;

        List<Double> boundsDouble2 = new ArrayList<>();
        boundsDouble2.add(boundss2[0]) ;
        boundsDouble2.add(boundss2[1]) ;

        // The field has no initializer, so it is always null at this point in a new object and a
        // fresh list is created.
        if (bounds == null){
            bounds = new ArrayList<>();
        }

        bounds.add(boundsDouble1);
        bounds.add(boundsDouble2);
    }

    public static final Creator<FloorDtoListBean> CREATOR = new Creator<FloorDtoListBean>() {
        @Override
        public FloorDtoListBean createFromParcel(Parcel in) {
            return new FloorDtoListBean(in);
        }

        @Override
        public FloorDtoListBean[] newArray(int size) {
            return new FloorDtoListBean[size];
        }
    };

    public String getFloorAddress() {
        return floorAddress;
    }

    public void setFloorAddress(String floorAddress) {
        this.floorAddress = floorAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getFlId() {
        return flId;
    }

    public void setFlId(String flId) {
        this.flId = flId;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public CenterBean getCenter() {
        return center;
    }

    public void setCenter(CenterBean center) {
        this.center = center;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(double minZoom) {
        this.minZoom = minZoom;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public List<List<Double>> getBounds() {
        return bounds;
    }

    /**
     * Keeps the given list as is and copies it into the arrays only when it holds exactly two
     * pairs. Each pair needs at least two non-null numbers, or the index or unboxing throws. Any
     * other size leaves the arrays at their previous values, and those values are what
     * writeToParcel sends.
     */
    public void setBounds(List<List<Double>> bounds) {
        this.bounds = bounds;
        if (bounds!=null && bounds.size()==2){
            boundss1[0] = bounds.get(0).get(0);
            boundss1[1] = bounds.get(0).get(1);
            boundss2[0] = bounds.get(1).get(0);
            boundss2[1] = bounds.get(1).get(1);
        }
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(floorAddress);
        dest.writeString(name);
        dest.writeString(style);
        dest.writeInt(seq);
        dest.writeString(flId);
        dest.writeString(nameEn);
        dest.writeString(mapId);
        dest.writeInt(altitude);
        dest.writeString(bdId);
        // The center is written as a nested parcelable, and flags are forwarded to it unchanged.
        dest.writeParcelable(center,flags);
        dest.writeDouble(maxZoom);
        dest.writeDouble(minZoom);
        dest.writeDouble(zoom);
        // Only the arrays are written; the bounds list itself never goes into the parcel.
        dest.writeDoubleArray(boundss1);
        dest.writeDoubleArray(boundss2);
    }
}
