/*
 * Holds one contact entry and moves it between three forms: a server map, an upload map, and a
 * single preference string. The preference string joins fields with a fixed separator and carries
 * only id, phone, comment and enabled. Avatar, relation and name are lost on that round trip.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class ContactInfoModel {
    private  final String logTag = ContactInfoModel.class.getSimpleName();

    public int          mnId        = 0;    // contact slot id, valid range 1..4
    public String       mstrPhone;          // phonenumber of contact.
    public String       mstrMyName;         // chosen name in current device.
    public String       mstrAvatar;         // avatar data.
    public String       mstrRelation;       // relation with device owner
    public String       mstrComment;        // comment to this contact. user could specific it.
    public boolean      mbEnabled;           // is this contact enabled.


    public ContactInfoModel() {

    }

    public ContactInfoModel(Map<String, Object> args) {
        setContentWithMap( args );
    }

    public ContactInfoModel(String strLines) {
        setContentWithString( strLines );
    }

    /**
     * Slots 1 through 4 are valid; the default 0 is not.
     */
    public boolean isValidId() {
        return ( mnId >0 && mnId <= 4 );
    }

    public void setContentWithMap(Map<String, Object> args) {
        mnId        = SdkUtils.getIntValue(args, "id");

        mstrAvatar  = SdkUtils.getStringValue(args, "avatar");

        mstrPhone   = SdkUtils.getStringValue(args, "number");

        mstrRelation= SdkUtils.getStringValue(args, "related");

        mstrMyName  = SdkUtils.getStringValue(args, "name");

        mstrComment = SdkUtils.getStringValue(args, "comment");

        // Any non-zero on_off counts as enabled; toUploadMap writes it back as 1 or 0.
        mbEnabled   = SdkUtils.getIntValue(args, "on_off") != 0;
    }

    public void setContentWithString(String strInfo) {
        if ( strInfo != null && strInfo.length() > 0) {
            String[] arrTemp    = strInfo.split( "_CLING_0924_" );

            // Strings that do not split into exactly four parts are ignored, for instance when the
            // phone or comment contains the separator. Integer.valueOf throws
            // NumberFormatException on a non-numeric first part. Boolean.valueOf yields true only
            // for the text true, in any case.
            if ( arrTemp.length == 4 ) {
                mnId        = Integer.valueOf(arrTemp[0]);
                mstrPhone   = arrTemp[1];
                mstrComment = arrTemp[2];
                mbEnabled   = Boolean.valueOf(arrTemp[3]);
            }
        }
    }

    /**
     * For id 2, phone 555, comment home and enabled true this gives
     * 2_CLING_0924_555_CLING_0924_home_CLING_0924_true. A null phone or comment is written as the
     * text null.
     */
    public String toPrefString() {
        String strRetval   = String.format("%d",mnId) + "_CLING_0924_" + mstrPhone + "_CLING_0924_" + mstrComment
                                + "_CLING_0924_" + mbEnabled;
        return strRetval;
    }

    // translate self info to map mode. and then, we could upload it to server.
    public Map<String,Object> toUploadMap() {
        Map<String,Object> retval = null;

        // Null is returned when the phone is null or empty, so a contact without a number is never
        // uploaded.
        if ( mstrPhone != null && mstrPhone.length() > 0 ) {
            retval  = new HashMap<>();

            retval.put("id", mnId);
            if (mstrPhone != null)
                retval.put("number", mstrPhone);
            if (mstrComment != null)
                retval.put("comment", mstrComment);
            if (mstrAvatar != null)
                retval.put("avatar",  mstrAvatar);
            if (mstrRelation != null)
                retval.put("related", mstrRelation);
            if (mstrMyName != null)
                retval.put("name", mstrMyName);

            retval.put("on_off", mbEnabled? 1:0);
        }

        return retval;
    }
}
