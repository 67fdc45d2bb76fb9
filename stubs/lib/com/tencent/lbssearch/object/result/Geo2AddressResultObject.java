/*
 * Stand-in for Tencent LBS search's com.tencent.lbssearch.object.result.Geo2AddressResultObject:
 * the answer of a reverse geocode (an address and its administrative areas).
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {

    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info;
    }

    public static class AdInfo {
        public String adcode;
        public String province;
        public String city;
        public String district;

        @Override
        public String toString() {
            return "AdInfo{adcode='" + adcode + "', province='" + province + "', city='" + city
                    + "', district='" + district + "'}";
        }
    }
}
