/*
 * Serializable region entry holding its display name and a leaf flag; AreaActivity stops drilling
 * at 1.
 */
package com.syrenex.xuyuanchi.activity.area;

import java.io.Serializable;

public class AreaEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String area = "";
    public int isleaf;

    public AreaEntity(String _area, int _isleaf){
        area = _area;
        isleaf = _isleaf;
    }
}
