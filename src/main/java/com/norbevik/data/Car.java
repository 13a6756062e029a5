/*
 * Holds one car's settings: a fixed name and id, plus a changeable comment, floor, saving type,
 * two colours, and the name and address of the Bluetooth device it is tied to. Ids for new cars
 * come from giveIdPlease, which draws on a counter shared by the whole class.
 */
package com.norbevik.data;

import java.io.Serializable;

/**
 * One of the user's cars. Serializable because it travels in an intent extra.
 */
public class Car implements Serializable {

    /**
     * Static, so it is not serialized with a car and starts at 0 in each process; only
     * giveIdPlease changes it, under the class lock.
     */
    private static int lastId;

    private final String name;
    private final int id;
    /**
     * Strings start empty instead of null, so their getters return null only after a setter was
     * given null.
     */
    private String comment = "";
    private int floor;
    private int savingType;
    private int uiColor = 0xff00ddff;
    private int markerColor = 0xff21bcff;
    private String deviceName = "";
    private String deviceAddress = "";

    public Car(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * @return a new car id, taken from the clock and never the same twice in one run
     */
    public static synchronized int giveIdPlease() {
        // currentTimeMillis is not negative, and the remainder keeps it below Integer.MAX_VALUE,
        // so the cast to int gives a value from 0 to Integer.MAX_VALUE - 1.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        // Covers two calls in the same millisecond, or a clock set back: with lastId 1000 and a
        // clock value of 1000 the result is 1001, and a second such call gives 1002.
        lastId = id > lastId ? id : lastId + 1;
        return lastId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getSavingType() {
        return savingType;
    }

    public void setSavingType(int savingType) {
        this.savingType = savingType;
    }

    public int getUIColor() {
        return uiColor;
    }

    public void setUIColor(int uiColor) {
        this.uiColor = uiColor;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
