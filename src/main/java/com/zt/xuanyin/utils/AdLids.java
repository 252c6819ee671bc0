/*
 * Serializable store that maps integer keys to lid strings, plus an smAppId value with a plain
 * getter and setter.
 */
package com.zt.xuanyin.utils;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdLids implements Serializable {
    private Map<Integer,String> mapOid;
    private String smAppId;

    @SuppressLint("UseSparseArrays")
    public AdLids() {
        // The field has no initializer, so this check always passes here and each new instance
        // starts with an empty map.
        if (mapOid == null) {
            mapOid = new HashMap<>();
        }
    }

    void putLid(int num,String oid) {
        try {
            mapOid.put(num, oid);
        } catch (Exception e) {
            //no opr
        }
    }

    /**
     * Returns null when no value is stored for num; any exception from the lookup is swallowed and
     * also gives null.
     */
    String getLid(int num) {
        String rs = null;
        try {
            rs = mapOid.get(num);
        } catch (Exception e) {
            //no opr
        }
        return rs;
    }

    public String getSmAppId() {
        return smAppId;
    }

    public void setSmAppId(String smAppId) {
        this.smAppId = smAppId;
    }
}
