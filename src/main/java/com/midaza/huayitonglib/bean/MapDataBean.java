/*
 * Describes a map: its identifiers, URLs, display name, location port, show type, default floor
 * and the list of its floors. It can be passed through an Android Parcel, and each floor is
 * written and rebuilt by FloorDtoListBean's own parcel code. Getters and setters store and return
 * values without checks or copies.
 */
package com.midaza.huayitonglib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MapDataBean implements Parcelable {

    private int id;
    private String infoUrl;
    private String logoPath;
    private String showName;
    private String styleUrl;
    private String bdId;
    private int locationPort;
    private String wxSign;
    private int showType;
    private String defaultFloorId;
    /**
     * Floors as parcelable beans, each carrying its own name, zoom levels and bounds.
     */
    private List<FloorDtoListBean> floorDtoList;

    public MapDataBean() {
    }

    /**
     * Reads in the same order writeToParcel writes; defaultFloorId comes last, after the floor
     * list, on both sides.
     */
    protected MapDataBean(Parcel in) {
        id = in.readInt();
        infoUrl = in.readString();
        logoPath = in.readString();
        showName = in.readString();
        styleUrl = in.readString();
        bdId = in.readString();
        locationPort = in.readInt();
        wxSign = in.readString();
        showType = in.readInt();
        // Rebuilds each floor through FloorDtoListBean.CREATOR. A null list is written as a
        // negative count and read back as null, so null survives the round trip.
        floorDtoList = in.createTypedArrayList(FloorDtoListBean.CREATOR);
        defaultFloorId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(infoUrl);
        dest.writeString(logoPath);
        dest.writeString(showName);
        dest.writeString(styleUrl);
        dest.writeString(bdId);
        dest.writeInt(locationPort);
        dest.writeString(wxSign);
        dest.writeInt(showType);
        // Each floor writes itself with writeToParcel, so only its bound arrays travel, not its
        // bounds list.
        dest.writeTypedList(floorDtoList);
        dest.writeString(defaultFloorId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static field by name to turn parcel data back into
     * MapDataBean objects and arrays.
     */
    public static final Creator<MapDataBean> CREATOR = new Creator<MapDataBean>() {
        @Override
        public MapDataBean createFromParcel(Parcel in) {
            return new MapDataBean(in);
        }

        @Override
        public MapDataBean[] newArray(int size) {
            return new MapDataBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public int getLocationPort() {
        return locationPort;
    }

    public void setLocationPort(int locationPort) {
        this.locationPort = locationPort;
    }

    public String getWxSign() {
        return wxSign;
    }

    public void setWxSign(String wxSign) {
        this.wxSign = wxSign;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<FloorDtoListBean> getFloorDtoList() {
        return floorDtoList;
    }

    public void setFloorDtoList(List<FloorDtoListBean> floorDtoList) {
        this.floorDtoList = floorDtoList;
    }

    public String getDefaultFloorId() {
        return defaultFloorId;
    }

    public void setDefaultFloorId(String defaultFloorId) {
        this.defaultFloorId = defaultFloorId;
    }

}
