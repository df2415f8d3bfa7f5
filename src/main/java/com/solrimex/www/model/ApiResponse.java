/*
 * Holds a name and a JSON object; each setter returns this, so both values can be set in one
 * chained expression.
 */
package com.solrimex.www.model;

import org.json.JSONObject;

public class ApiResponse {
    private String name;
    private JSONObject json;

    public String getName() {
        return name;
    }

    public ApiResponse setName(String name) {
        this.name = name;
        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public ApiResponse setJson(JSONObject json) {
        this.json = json;
        return this;
    }
}
