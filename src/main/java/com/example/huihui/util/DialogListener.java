/*
 * Callback receiving an address chosen as province, city, area and street.
 */
package com.example.huihui.util;

public interface DialogListener {
    void getDataAddr(String prvince, String city, String area, String street);
}
