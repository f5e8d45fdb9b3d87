/*
 * Holds a location-service permission name as a string constant under a nested permission class.
 */
package com.example.huihui.ui;

public final class Manifest {
    public static final class permission {
        /**
         * baidu location service
         */
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }

}
