package com.brarelix.eGeeProMaskApp;

/**
 * One eager shared instance; Address and Name stay null until their setters run.
 */
public class DeviceDetails {

    /**This class is used to store the connected devices details into one instance */
    private static final DeviceDetails instance = new DeviceDetails();
    String Address;
    String Name;
    public static DeviceDetails getInstance() {
        return instance;
    }
    public String getAddress() {
        return Address;
    }

    public String getName() {
        return Name;
    }

    public void setAddress(String address) {
        Address = address;
    }
    public void setName(String name) {
        Name = name;
    }
}
