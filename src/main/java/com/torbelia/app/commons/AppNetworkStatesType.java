/*
 * Network connection states, each tied to the int code 0, 1 or 2; the from methods map a code back
 * to its state.
 */
package com.torbelia.app.commons;

public enum AppNetworkStatesType {

    DATA_CONNECTED(0), WIFI_CONNECTED(1), DIS_CONNECTED(2);

    private int value;

    private AppNetworkStatesType(int val) {
        this.value = val;
    }

    /**
     * Linear search over values(); an unknown code such as 5 returns null, so callers must check.
     */
    public static AppNetworkStatesType from(int value) {
        for (AppNetworkStatesType ns : AppNetworkStatesType.values()) {
            if (ns.getValue() == value) {
                return ns;
            }
        }
        return null;
    }

    public static AppNetworkStatesType from(String value) {
        // Integer.parseInt throws NumberFormatException on text such as "wifi", while "1" yields
        // WIFI_CONNECTED.
        return AppNetworkStatesType.from(Integer.parseInt(value));
    }

    public int getValue() {
        return this.value;
    }

}
