// Stand-in for the maker's common module (com.common.module, not served): AdDataResponse, the
// Gson model of the ad server's answer,
// {"isError":false,"changeStatus":...,"data":[{"adsOfThisCategory":[{...},...]}]}.
package com.common.module.model;

import java.util.List;

public class AdDataResponse {
    private boolean isError;
    /**
     * Only tested against null: present means the status changed.
     */
    private String changeStatus;
    private List<Data> data;

    public boolean getIsError() {
        return isError;
    }

    public String getChangeStatus() {
        return changeStatus;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private List<AdsOfThisCategory> adsOfThisCategory;

        public List<AdsOfThisCategory> getAdsOfThisCategory() {
            return adsOfThisCategory;
        }
    }
}
