/*
 * Carries a reply's status, error message and rows of key-to-value maps, which are read back only
 * through its getters.
 */
package com.ixrilor.extras;

import java.util.List;
import java.util.Map;

public class GenericClass {
    private String status;
    private String error_msg;
    private List<Map<String, Object>> data;

    public String getStatus() {
        return status;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }
}
