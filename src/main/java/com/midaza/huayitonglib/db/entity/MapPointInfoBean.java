/*
 * greenDAO entity for a searchable map point. MapPointInfoBeanDao maps its fields to the
 * MAP_POINT_INFO_BEAN columns _id, NAME, FLOOR_ID, X and Y.
 */
package com.midaza.huayitonglib.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 地图点位（搜索用），x/y 为 Web Mercator 米，floorId 为楼层 id（如 F1）
 */
@Entity
public class MapPointInfoBean {

    /**
     * A null id means the point is not stored yet: the DAO leaves it unbound on insert so SQLite
     * assigns the row id, then writes that id back into the entity.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String floorId;
    private double x;
    private double y;

    /**
     * Full constructor that the DAO's readEntity uses, taking the fields in column order.
     */
    public MapPointInfoBean(Long id, String name, String floorId, double x, double y) {
        this.id = id;
        this.name = name;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
    }

    public MapPointInfoBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloorId() {
        return this.floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public double getX() {
        return this.x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return this.y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
