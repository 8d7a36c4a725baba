/*
 * Holds app-wide state in one eagerly created object: login and user details, Bluetooth scan and
 * connection flags, mask battery and firmware data, sensor readings, volume and LED values, and
 * the last location. Callers reach it through getInstance and read or write plain fields through
 * getters and setters that store values as given. The one derived value is the address:
 * setCurrentLocation stores the location, then reverse-geocodes it into a locality name, using the
 * context that setContext stored.
 */
package com.brarelix.eGeeProMaskApp;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Locale;

/**
 * No setter checks or transforms its value; each one replaces the field, so readers see whatever
 * was stored most recently.
 */
public class GlobalInstance {
    /**This class act as a global class to access the details from any part of the app.*/

    private static final GlobalInstance globalInstance = new GlobalInstance();

    //user details
    boolean isLogin;String emailId;String userName;String address;

    //Bluetooth details
    boolean isDeviceFound;boolean isScanningStopped;Context context;
    /**
     * Starts at 0 and changes only through setBLEConnectionState.
     */
    int BLEConnectionState=0;

    //battery and device details
    String maskName;String firmwareVersion;int battery_level;boolean isUSB_Detected;
    /**
     * Held separately from currentVolume and currentLED below; each pair has its own setters, so
     * storing one never changes the other.
     */
    boolean isPasswordVerified;int updateVolume;int updateLED;

    /**
     * Stored as whole numbers; no unit or range is checked on set.
     */
    int temperature;int humidity;

    //Current READ values from the device status
    int currentVolume;int currentLED;

    //Color changes values.
    int lightFrequency=0;
    /**
     * Both stay 0 until setLightFrequency or setLightMode is called.
     */
    int lightMode =0;

    //LED related status values
    /*Note : These status has be updated together for Light Mode and Turn on/off*/
    boolean isLedOn=false;
    boolean isBlinking=false;

    //Location details
    Location currentLocation;

    /**
     * The instance is built once when the class loads, so every caller gets the same object and
     * shares its fields.
     */
    public static GlobalInstance getInstance() {
        return globalInstance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * Stores the text as given without geocoding; a later setCurrentLocation call overwrites it
     * with the looked-up locality.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public boolean isScanningStopped() {
        return isScanningStopped;
    }
    public void setScanningStopped(boolean scanningStopped) {
        isScanningStopped = scanningStopped;
    }
    public boolean isDeviceFound() {
        return isDeviceFound;
    }

    public void setDeviceFound(boolean deviceFound) {
        isDeviceFound = deviceFound;
    }


    public String getMaskName() { return maskName; }
    public void setMaskName(String name) {maskName = name;}

    public String getFirmwareVersion() {return firmwareVersion; }
    public void setFirmwareVersion(String version) {firmwareVersion = version; }

    public int getBattery_level() {
        return battery_level;
    }
    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public boolean isUSB_Detected() {
        return isUSB_Detected;
    }
    public void setUSB_Detected(boolean USB_Detected) {
        isUSB_Detected = USB_Detected;
    }

    public boolean isPasswordVerified() {
        return isPasswordVerified;
    }
    public void setPasswordVerified(boolean passwordVerified) {isPasswordVerified = passwordVerified; }
    public int getUpdateVolume() {return updateVolume;}
    public void setUpdateVolume(int updateVolume) {this.updateVolume = updateVolume; }
    public int getUpdateLED() {return updateLED;}
    public void setUpdateLED(int updateLED) {
        // Logs each requested LED value to standard output before storing it.
        System.out.println("Hello data LED update value :"+updateLED);
        this.updateLED = updateLED;
    }
    public int getTemperature() {
        return temperature;
    }
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
    public int getHumidity() {
        return humidity;
    }
    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }
    public int getCurrentVolume() {
        return currentVolume;
    }
    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }
    public int getCurrentLED() {
        return currentLED;
    }
    public void setCurrentLED(int currentLED) {
        this.currentLED = currentLED;
    }
    public boolean isLedOn() { return isLedOn; }
    public void setLedOn(boolean ledOn) { isLedOn = ledOn; }
    public boolean isBlinking() {
        return isBlinking;
    }
    public void setBlinking(boolean blinking) {
        isBlinking = blinking;
    }
    public int getLightFrequency() {
        return lightFrequency;
    }
    public void setLightFrequency(int lightFrequency) {
        this.lightFrequency = lightFrequency;
    }
    public int getLightMode() {
        return lightMode;
    }
    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }
    public int getBLEConnectionState() {return BLEConnectionState;}
    public void setBLEConnectionState(int BLEConnectionState) {this.BLEConnectionState = BLEConnectionState;}

    public Location getCurrentLocation() {
        return currentLocation;
    }
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
        // The address is refreshed within this same call, so getAddress reflects this location as
        // soon as setCurrentLocation returns.
        setAddress(currentLocation);
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(Location currentLocation) {
        /**It is a synchronous call, to fetch the address from the current location*/
        String addressName="Address not found";
        // Built from the context stored by setContext and placed outside the try, so setContext
        // should run before any location is stored.
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        try {
            // Asks for at most one match at the location's latitude and longitude; a null location
            // fails here inside the try and so leaves the default text.
            List<android.location.Address> addresses = geocoder.getFromLocation(
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    1);
            // With a null or empty list the default "Address not found" stays; otherwise only the
            // locality of the first match is kept, not the full street address.
            if (null != addresses && addresses.size() > 0) {
                addressName=addresses.get(0).getLocality();
            }
        } catch (Exception e) { }
        // Any exception from the lookup also ends with the default text, so every call replaces
        // address and never leaves the value from before.
        this.address = addressName;
    }


}
