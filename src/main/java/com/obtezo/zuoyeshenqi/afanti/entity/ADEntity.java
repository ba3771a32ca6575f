/*
 * Pairs a location with its parsed ADDataEntity list; data is null when the JSON lacks that key.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

import java.util.List;

public class ADEntity {

    private String location;

    private List<ADDataEntity> data;

    public List<ADDataEntity> getData() {
        return data;
    }

    public String getLocation() {
        return location;
    }
}
