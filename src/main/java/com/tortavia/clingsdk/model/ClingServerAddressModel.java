/*
 * Parses a server response describing the client's network location and an optional suggested
 * server. The outer map supplies ip, country, province, city and a China flag. A nested
 * suggest_server map, when present, becomes a ClingServerSuggestionModel.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.Map;

public class ClingServerAddressModel {
    public String                   strLocalIp;
    public boolean                  bIsChina;
    public String                   strCountry;
    public String                   strProvince;
    public String                   strCity;

    public ClingServerSuggestionModel cssm;

    public ClingServerAddressModel( Map<String, Object> args ) {
        setContentWithMap( args );
    }

    public void setContentWithMap(Map<String, Object> args) {
        // A null or empty map leaves every field at its default, so cssm stays null.
        if ( args != null && args.size() > 0 ) {
            strLocalIp  = SdkUtils.getStringValue(args,"ip" );
            // Only the value 1 counts as true; any other number, including 2, gives false.
            bIsChina    = SdkUtils.getIntValue(args, "ischina") == 1;
            strCountry  = SdkUtils.getStringValue(args, "country" );
            strProvince = SdkUtils.getStringValue(args, "province" );
            strCity     = SdkUtils.getStringValue(args, "city" );

            Map<String, Object> suggestMap  = SdkUtils.getMapValue(args, "suggest_server" );

            if ( suggestMap != null ) {
                cssm    = new ClingServerSuggestionModel( suggestMap );
            }
        }
    }


    /**
     * A non-static inner class, so each instance keeps a reference to its outer model and can only
     * be created through one.
     */
    public class ClingServerSuggestionModel {
        public boolean                  isHttps;
        public String                   strDomain;
        public String                   strServerIp;

        public ClingServerSuggestionModel( Map<String, Object> args ) {
            setContentWithMap( args );
        }

        public void setContentWithMap(Map<String, Object> args) {
            if ( args != null ) {
                isHttps     = SdkUtils.getIntValue(args, "ishttps") == 1;
                strDomain   = SdkUtils.getStringValue(args, "domain" );
                strServerIp = SdkUtils.getStringValue(args, "ip" );
            }
        }
    }
}
