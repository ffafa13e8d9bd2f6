/*
 * Holds the wallet and phone strings of the profile answer; it has no setters.
 */
package com.welverel.yuemimi.bean;

/**
 * The profile answer of HttpAPI.MY_INFO.
 */
public class MyInfo {

    private String wallet;
    private String phone;

    public String getWallet() {
        return wallet;
    }

    public String getPhone() {
        return phone;
    }
}
