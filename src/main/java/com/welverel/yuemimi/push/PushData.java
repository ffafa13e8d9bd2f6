package com.welverel.yuemimi.push;

/**
 * A push that arrived before the page could take it.
 */
public class PushData {

    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
