package com.tortavia.clingsdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The day time nodes of a sports data download request.
 */
public class DaysTimenodesForNetworkreq {
    private List<Map<String, Object>> timenodes = new ArrayList<>();

    /**
     * Returns the field itself, so callers add time nodes to it directly.
     */
    public List<Map<String, Object>> gettimenodes() {
        return timenodes;
    }
}
