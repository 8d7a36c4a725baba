/*
 * Runs as a bound service that, when created, saves itself and a fused location client in static
 * fields, starts periodic high-accuracy location updates and fetches the last known location. The
 * static requestLocationUpdates lets any code restart updates; each fix is stored in mLocation and
 * passed to the static LocationUpdateListener set through setLocationListener. Because that static
 * method reads context and fusedLocationProviderClient, it works only after onCreate has set them.
 * onDestroy removes both registered callbacks and stops the handler thread.
 */
package com.brarelix.eGeeProMaskApp;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationService extends Service {

    /**
     * The instance request asks for fixes about every 10 s and accepts them as often as every 5 s;
     * the static request uses 5 s and 3 s instead.
     */
    private static final long UPDATE_INTERVAL_IN_MIL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MIL = 5000 ;
    private boolean mChangingConfiguration = false;

    private LocationRequest locationRequest;
    /**
     * Static, so one listener serves every caller; it must be set before a non-null fix arrives,
     * since the update callback calls it without a null check.
     */
    static LocationUpdateListener locationUpdateListener ;
    private LocationCallback locationCallback;
    // The callback that requestLocationUpdates registered last.
    static LocationCallback updatesCallback;
    static FusedLocationProviderClient fusedLocationProviderClient;
    static Context context;

    /**
     * Latest fix, written by getLastLocation and by each update batch; null until one of them
     * delivers.
     */
    static Location mLocation;

    private Handler mServiceHandler;

    public static void setLocationListener(LocationUpdateListener locationListener){
        locationUpdateListener=locationListener;
    }
    /**
     * Clients that bind receive this binder and call getService to reach the running instance.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        LocationService getService() {
            // Return this instance of LocationService so clients can call public methods.
            return LocationService.this;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        mChangingConfiguration = false;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before requestLocationUpdates below, which checks the permission against this
        // context.
        context=this;
        System.out.println("Hello checking the location service !");
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = new LocationRequest()
                .setInterval(UPDATE_INTERVAL_IN_MIL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MIL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Results sent to this callback reach only the superclass method; mLocation and the
        // listener are fed by updatesCallback in requestLocationUpdates.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
            }
        };
        // Must follow the client assignment above, since the static method registers through
        // fusedLocationProviderClient.
        requestLocationUpdates();
        getLastLocation();
        // The handler thread starts after the location requests, and its looper is quit in
        // onDestroy.
        HandlerThread handlerThread = new HandlerThread("eGeeProDev");
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());

    }

    @Override
    public void onDestroy() {
        // The updates this service asked for, and its handler thread, end with it.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        if (updatesCallback != null) fusedLocationProviderClient.removeLocationUpdates(updatesCallback);
        mServiceHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    private void getLastLocation() {
        try {
            System.out.println("Hello checking the getLastLocation()!");
            // The cached fix arrives asynchronously, so mLocation may still be null right after
            // onCreate returns; a failed task or null result leaves mLocation unchanged and only
            // logs.
            fusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            System.out.println("Hello checking the getLastLocation() onComplete!");
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                            } else {
                                Log.e("TrackingService", "Failed to get location");
                            }
                        }
                    });
        } catch (SecurityException e) {
            // Reached when location permission is missing; the error is logged and no last
            // location is stored.
            Log.e("TrackingService", "Lost Location permission. " + e);
        }
    }

    public void requestLocationUpdatesFromUser(){
        // Starting the service by intent keeps it running after all clients unbind, until it is
        // stopped.
        startService(new Intent(getApplicationContext(), LocationService.class));
        try {
            // Delivers to the instance callback on the calling thread's looper; if permission is
            // missing the SecurityException is swallowed and nothing is registered.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
        }
        System.out.println("Hello checking the location request!");
    }

    //This method is triggered from anywhere  to get the location
    public static void requestLocationUpdates(){
        System.out.println("Hello checking the loacation requestLocationUpdates()!");
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without fine location permission nothing new is registered and any earlier
        // updatesCallback stays active.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            System.out.println("Hello checking the permission granted !");
            // Each call removes the callback registered before, so one registration is live.
            if (updatesCallback != null) fusedLocationProviderClient.removeLocationUpdates(updatesCallback);
            updatesCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            System.out.println("Hello checking the onLocationResult()!");
                            // Takes the newest fix of the batch; mLocation is overwritten even
                            // when that fix is null, so a null result clears the stored location.
                            Location location = locationResult.getLastLocation();
                            mLocation=location;
                            if(location!=null){
                                // Only non-null fixes reach the listener.
                                locationUpdateListener.onLocationChange(location);
                                System.out.println("Hello checking the location not null :"+location);
                                Log.d("LocationService", "location Service update " + location);
                            }
                            else {
                                System.out.println("Hello checking the location is null");
                            }
                        }
                    };
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, updatesCallback, null /* Looper */);
        }
        else {
            System.out.println("Hello checking the permission not granted !");

        }
    }

}
