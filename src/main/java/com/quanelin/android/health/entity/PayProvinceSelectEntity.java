/*
 * Serializable province entry for a selection list: an id, a display text and the province's
 * cities as PayCitySelectEntity objects.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayProvinceSelectEntity implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the class remains compatible.
     */
    private static final long serialVersionUID = 7233786495102687960L;
    /**
     * These three constants spell out the field names id, text and citys as strings.
     */
    public static final String ID = "id";
    public static final String TEXT = "text";
    public static final String CITYS = "citys";

    /**
     * Fields start as empty strings and an empty list, so the no-argument constructor never leaves
     * them null. The three-argument constructor stores whatever it is given, null included.
     */
    private String id = "";
    private String text = "";
    private List<PayCitySelectEntity> citys = new ArrayList<PayCitySelectEntity>();

    public PayProvinceSelectEntity(String id, String text,
                                   List<PayCitySelectEntity> citys) {
        super();
        this.id = id;
        this.text = text;
        this.citys = citys;
    }

    public PayProvinceSelectEntity() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<PayCitySelectEntity> getCitys() {
        return citys;
    }

    public void setCitys(List<PayCitySelectEntity> citys) {
        this.citys = citys;
    }
}
