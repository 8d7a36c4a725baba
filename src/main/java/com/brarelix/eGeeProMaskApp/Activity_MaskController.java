/*
 * Android screen for controlling a connected mask over Bluetooth LE. It shows temperature,
 * humidity, battery, connection state and address, and lets the user change speaker volume, LED
 * colour and a timed light mode, or disconnect, shut down and log out. Requests go out as integer
 * codes written into the static BLEService.Ble_Mode field, while shared state lives in the
 * GlobalInstance singleton. Updates come back through the BLE_UpdateListener and
 * LocationUpdateListener callbacks, which are registered in onCreate and repaint the views from
 * GlobalInstance. A 600 ms start-up task writes code 7 and then starts a 3-second polling loop;
 * that loop raises a disconnect dialog once the connection state reads 0, and every exit path
 * removes it before finish.
 */
package com.brarelix.eGeeProMaskApp;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_MaskController extends AppCompatActivity implements LocationUpdateListener, BLE_UpdateListener {
    TextView tv_humidity, tv_tem, tv_volume, tv_maskName, tv_location, tv_firmVersion, tv_chargingTime, tv_selectedColor, tv_selectColor;
    public static Context controllerContext;
    ImageView img_BT_status, img_Battery, image_mute, img_maskLight, im_playBlinking;
    IndicatorSeekBar sb_volumeCus;
    CardView cd_maskLight;
    GlobalInstance globalInstance;
    SweetAlertDialog sw_discon_dialog;
    static Spinner spinner_LED;
    ArrayAdapter<String> adapter_LED;
    /**
     * Static list filled in onCreate so that index 0 is "OFF" and indices 1 to 7 are GREEN to
     * WHITE, the same colour codes that updateLED, changeTick and both colour dialogs use.
     */
    public static List<String> LED_colorList = new ArrayList<>();
    /**
     * CurrentVolume follows the seek bar's progress, from 0 (mute) to 4. selectedColor holds the
     * colour code last picked in the LED picker dialog, or 0 for off.
     */
    int CurrentVolume, selectedColor;
    int lastUpdateVolume = 0, rollingColorCounter = 1;
    SharedPreferences sharedPref;
    /**
     * Each Handler is built in onCreate with no arguments, so it posts to the main thread.
     * Runnables that touch views can therefore run on it directly.
     */
    Handler mHandler, mHandlerSensor, mHandlerChar3, handlerRolling;
    LocationService mLocationService;
    /**
     * isRollingColourOn records whether a light-mode run was started from this screen. It decides
     * the play icon and whether Update in the settings dialog starts a run or re-sends the
     * settings of the current one.
     */
    boolean isRollingColourOn = false, spinnerClicked = false, isBlinkingOn = false, isBlink = false;
    private String lightMode = "";
    /**
     * Working copies for the light settings dialog: showSettings reloads them from preferences
     * each time it opens, and they are written back only when Update is tapped.
     */
    private int freq_speed = 0, blink_colorCode = 1;
    /**
     * Tick images for whichever colour dialog opened last. btn_clickLED and showSettings both
     * rebind these fields, so changeTick always acts on the newest dialog's views.
     */
    ImageView im_tick_green, im_tick_red, im_tick_yellow, im_tick_blue, im_tick_cyan, im_tick_magenta, im_tick_white, im_tick_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_controller2);
        getSupportActionBar().setTitle("Mask Controller");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hardware acceleration and fullscreen are requested as window flags before any views are
        // drawn.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Singleton that holds the last known sensor, battery, LED, volume and connection values.
        // Every update* method reads from it instead of from callback arguments.
        globalInstance = GlobalInstance.getInstance();
        mHandler = new Handler();
        mHandlerSensor = new Handler();
        mHandlerChar3 = new Handler();
        handlerRolling = new Handler();
        // Static reference to this activity, replaced on every creation and cleared in onDestroy.
        controllerContext = this;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sw_discon_dialog = new SweetAlertDialog(Activity_MaskController.this, SweetAlertDialog.NORMAL_TYPE);
        tv_location = findViewById(R.id.tv_location);
        tv_tem = findViewById(R.id.tv_temp);
        tv_humidity = findViewById(R.id.tv_humidity);
        tv_maskName = findViewById(R.id.tv_maskName);
        tv_firmVersion = findViewById(R.id.tv_firmVersion);
        tv_volume = findViewById(R.id.tv_volumeLevel);
        tv_chargingTime = findViewById(R.id.tv_charing_time);
        img_BT_status = findViewById(R.id.img_BLE_status);
        img_Battery = findViewById(R.id.imView_battery);
        image_mute = findViewById(R.id.img_mute2);
        img_maskLight = findViewById(R.id.img_masklight);
        im_playBlinking = findViewById(R.id.im_playBlinking);
        cd_maskLight = findViewById(R.id.cd_maskLight);
        sb_volumeCus = findViewById(R.id.seekbar_volumeCustom);

        // Fills temperature and humidity from the cached values at once, so the screen is not
        // blank until the first sensor callback arrives.
        updateSensor();

        LED_colorList.add(0, "OFF");
        LED_colorList.add(1, "GREEN");
        LED_colorList.add(2, "RED");
        LED_colorList.add(3, "YELLOW");
        LED_colorList.add(4, "BLUE");
        LED_colorList.add(5, "CYAN");
        LED_colorList.add(6, "MAGENTA");
        LED_colorList.add(7, "WHITE");

        // One pulse animation, fading between full and 30% opacity once per second, reversing and
        // repeating forever. It is shared by the Bluetooth icon and by the mute icon at volume 0.
        Animation aAnim = new AlphaAnimation(1, 0.3f);
        aAnim.setRepeatMode(Animation.REVERSE);
        aAnim.setDuration(1000);
        aAnim.setInterpolator(new LinearInterpolator());
        aAnim.setRepeatCount(Animation.INFINITE);
        img_BT_status.startAnimation(aAnim);

        // Paints connection, battery, firmware and name from the cached state before any callbacks
        // arrive.
        updateBLE_status();
        UI_battery_level();
        tv_firmVersion.setText("v" + globalInstance.getFirmwareVersion());
        tv_maskName.setText(globalInstance.getMaskName());

        // Spinner element
        adapter_LED = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LED_colorList);
        adapter_LED.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Each static setter holds one listener, so registering here replaces any earlier screen's
        // listener.
        BLEService.setBLE_updateListener(this);
        LocationService.setLocationListener(this);
        bindService(new Intent(this, LocationService.class), locationConnection, BIND_AUTO_CREATE);

        // Writes code 7 at once; task_requestSettings writes the same code again 600 ms later,
        // just before polling starts.
        BLEService.Ble_Mode = 7;

        // The volume buttons, the mute toggle and onVolumeChange only move this bar. The label,
        // the icon and the volume code sent to the mask all come from this listener.
        sb_volumeCus.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int volume_level = seekParams.progress;
                CurrentVolume = volume_level;
                globalInstance.setUpdateVolume(volume_level);
                // Levels 1 to 4 show "Level n" with the low-volume icon, 0 shows the mute text
                // with the pulsing off icon, and any other value shows only the plain label.
                switch (volume_level) {
                    case 1:
                        tv_volume.setText(getString(R.string.speaker_volume) + " : Level 1");
                        image_mute.setBackground(getResources().getDrawable(R.drawable.volume_min));
                        image_mute.clearAnimation();
                        break;
                    case 2:
                        tv_volume.setText(getString(R.string.speaker_volume) + " : Level 2");
                        image_mute.setBackground(getResources().getDrawable(R.drawable.volume_min));
                        image_mute.clearAnimation();
                        break;
                    case 3:
                        tv_volume.setText(getString(R.string.speaker_volume) + " : Level 3");
                        image_mute.setBackground(getResources().getDrawable(R.drawable.volume_min));
                        image_mute.clearAnimation();
                        break;
                    case 4:
                        tv_volume.setText(getString(R.string.speaker_volume) + " : Level 4");
                        image_mute.setBackground(getResources().getDrawable(R.drawable.volume_min));
                        image_mute.clearAnimation();
                        break;
                    case 0:
                        tv_volume.setText(getString(R.string.speaker_volume) + " : " + getString(R.string.mute));
                        image_mute.setBackground(getResources().getDrawable(R.drawable.volume_off));
                        image_mute.startAnimation(aAnim);
                        break;
                    default:
                        tv_volume.setText(getString(R.string.speaker_volume));
                        image_mute.setBackground(getResources().getDrawable(R.drawable.volume_off));
                        image_mute.clearAnimation();
                }//switch

                // A code is sent only when the requested level differs from the current one.
                // Example: current volume 2, user drags to 3, update becomes 3, 3 ≠ 2, so code 119
                // is written; dragging back to 2 writes nothing.
                if (globalInstance.getCurrentVolume() != globalInstance.getUpdateVolume()) {
                    System.out.println("Hello data checking the progress on change value 1 : " + volume_level + " Current: " + globalInstance.getCurrentVolume());
                    BLEService.Ble_Mode = 119;
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        mHandlerSensor.postDelayed(task_requestSettings, 600);
    }

    /**
     * commit clears the remembered name, email and password synchronously before sign-out and
     * finish; the polling loop stops with the screen.
     */
    public void btn_logout(View view) {
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("rmbMe_name", "");
        editor.putString("rmbMe_email", "");
        editor.putString("rmbMe_password", "");
        editor.commit();

        FirebaseAuth.getInstance().signOut();
        mHandlerSensor.removeCallbacks(task_sensorData);
        finish();
    }

    public void btn_increaseVolume(View view) {
        // Steps up by one and stops at 4: level 3 becomes 4, and 4 stays 4.
        if (CurrentVolume <= 3) {
            CurrentVolume = CurrentVolume + 1;
        } else {
            CurrentVolume = 4;
        }
        sb_volumeCus.setProgress(CurrentVolume);
    }

    public void btn_decreaseVolume(View view) {
        // Not a step down but a toggle: 0 goes to 1, and any other level, such as 3, drops
        // straight to 0.
        if (CurrentVolume == 0) {
            CurrentVolume = 1;
        } else CurrentVolume = 0;
        sb_volumeCus.setProgress(CurrentVolume);
    }

    private void off_LED() {
        // Sets the requested LED to 0, greys the icon and writes code 118. It runs only through
        // task_LEDChanges.
        globalInstance.setUpdateLED(0);
        img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.dark_grey));
        BLEService.Ble_Mode = 118;
    }

    public void LED_switch(View view) {
        // Toggles the requested LED between off and the current colour. Example: update 4 becomes
        // 0; with update 0 and current 5, update becomes 5. OnLED then picks the code to write.
        if (globalInstance.getUpdateLED() != 0) {
            globalInstance.setUpdateLED(0);
        } else globalInstance.setUpdateLED(globalInstance.getCurrentLED());
        System.out.println("Hello checking the Blink 1: " + globalInstance.isBlinking());

        OnLED();
    }

    @Override
    public void onLocationChange(Location location) {
        System.out.println("Hello checking the location value in Mask:" + location);
        // The Location is stored first; the label then shows globalInstance.getAddress(), not the
        // raw coordinates.
        globalInstance.setCurrentLocation(location);
        updateLocation();
    }

    public void btn_getLocation(View view) {
        System.out.println("Hello checking the onClick current Location!");
        // Only starts a request; the result comes back through onLocationChange.
        LocationService.requestLocationUpdates();
    }

    private void updateLocation() {
        tv_location.setText(globalInstance.getAddress());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activity_Settings takes both listener slots while it is open, so register again here.
        BLEService.setBLE_updateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the bindService from onCreate and clears the BLE listener slot so callbacks stop
        // reaching this finished screen.
        unbindService(locationConnection);
        BLEService.setBLE_updateListener(null);
        controllerContext = null;
        super.onDestroy();
    }

    // Binding creates LocationService, whose onCreate readies requestLocationUpdates.
    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the bound service instance; it is set back to null when the service
            // disconnects.
            mLocationService = ((LocationService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLocationService = null;
        }
    };

    @Override
    public void onSensorChange(int temperature, int humidity) {
        System.out.println("Hello checking the BLE onSensorChange temp: " + temperature + " hum: " + humidity);
        // The temperature and humidity arguments are only logged; updateSensor reads the values
        // again from globalInstance.
        updateSensor();
    }

    @Override
    public void onVolumeChange(int volumeLevel) {
        System.out.println("Hello checking the BLE onVolumeChange : " + volumeLevel);
        System.out.println("Hello process_income onVolumeChange(): ----------" + globalInstance.getCurrentVolume());
        // Only moves the bar; the seek listener then updates the label and icon and decides
        // whether to write code 119.
        sb_volumeCus.setProgress(volumeLevel);
    }

    @Override
    public void onLEDChange(int colorCode) {
        System.out.println("Hello process_income UUID_5 checking the BLE onLEDChange : " + colorCode);
        // colorCode carries the LED on/off status
        if(colorCode == 0) globalInstance.setLedOn(false);
        else globalInstance.setLedOn(true);
        // Repaints the light icon and card from the current colour and the requested LED held in
        // globalInstance.
        updateLED();
    }

    @Override
    public void onBlinkModeChange(int colorCode) {
        // colorCode carries the blinking status
        if(colorCode == 0) {
            globalInstance.setBlinking(false);
            // Only the stop case resets the play icon to grey; a nonzero code sets the flag and
            // leaves the icon as it is.
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));
        }
        else globalInstance.setBlinking(true);
    }

    @Override
    public void onSettingsChange(int volumeLevel, int colorCode) {
        // Only logs; nothing on screen changes here.
        System.out.println("Hello checking the BLE onSettingsChange volume : " + volumeLevel + "  LED : " + colorCode);
        System.out.println("Hello checking the settings data: " + globalInstance.getCurrentLED());
    }

    @Override
    public void onBLE_statusChange(int connectionStatus) {
        System.out.println("Hello checking the BLE onBLE_statusChange : " + connectionStatus);
        updateBLE_status();
    }

    @Override
    public void onBatteryStatusChange(int status, boolean isCharging, int time, int extra) {
        System.out.println("Hello checking the BLE onBatteryStatusChange battery: " + status + " isCharging: " + isCharging);
        if (isCharging) {
            // Integer division, shown with an "m" suffix. Example: time 125 gives 2, shown as "2m
            // in full Charge"; time 45 gives 0, which shows "Charge Full" only when status is
            // nonzero and otherwise leaves the old text in place.
            int timer = time / 60;
            if (timer == 0) {
                if (status != 0)
                    tv_chargingTime.setText("Charge Full");
            } else {
                tv_chargingTime.setText(timer + "m in full Charge");
            }
            tv_chargingTime.setVisibility(View.VISIBLE);
        } else {
            // When not charging the label is hidden but keeps its space in the layout; the battery
            // icon is refreshed either way.
            tv_chargingTime.setVisibility(View.INVISIBLE);
        }
        UI_battery_level();
    }

    private void updateBLE_status() {
        System.out.println("Hello checking the BLE updateBLE_status: " + globalInstance.getBLEConnectionState());
        // Only state 2 shows the connected icon; states 1, 0 and any other value all show the
        // disconnect icon.
        if (globalInstance.getBLEConnectionState() == 2)
            img_BT_status.setImageResource(R.drawable.bluetooth_connected);
        else if (globalInstance.getBLEConnectionState() == 1)
            img_BT_status.setImageResource(R.drawable.bluetooth_disconnect);
        else img_BT_status.setImageResource(R.drawable.bluetooth_disconnect);
    }

    private void updateLED() {
        System.out.println("Hello process_income UUID_5 checking the selected color!" + globalInstance.getCurrentLED());
        // For white (7) the card is tinted light grey so a white icon is not drawn on a white
        // card; every other code gets a white card.
        if(globalInstance.getCurrentLED() == 7)
            cd_maskLight.getBackground().setTint(getResources().getColor(R.color.light_grey));
        else cd_maskLight.getBackground().setTint(getResources().getColor(R.color.white));

        // Codes 1 to 7 tint the icon with SRC_IN. Code 0 or any other value leaves the previous
        // filter in place.
        switch (globalInstance.getCurrentLED()) {
            case 1:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
                break;
            case 4:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.SRC_IN);
                break;
            case 5:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.cyan), PorterDuff.Mode.SRC_IN);
                break;
            case 6:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.magenta), PorterDuff.Mode.SRC_IN);
                break;
            case 7:
                img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
        }//switch
        // A requested LED of 0 overrides the colour set above: the icon turns dark grey and the
        // card white, whatever the current colour is.
        if (globalInstance.getUpdateLED() == 0) {
            img_maskLight.setColorFilter(ContextCompat.getColor(this, R.color.dark_grey), PorterDuff.Mode.SRC_IN);
            cd_maskLight.getBackground().setTint(getResources().getColor(R.color.white));
        }
    }

    private void updateSensor() {
        // Cached values are in hundredths. Example: 2356 becomes 23.56, which is formatted to
        // "23.6" and shown as 23.6°C; humidity 4550 becomes 45.5, which "%.0f" rounds half-up to
        // 46, shown as 46%.
        float temperature = ((float)globalInstance.getTemperature()) / 100;
        float humidity = ((float)globalInstance.getHumidity()) / 100;
        // Locale.ENGLISH makes the decimal separator a dot; in a locale that uses a comma,
        // Float.valueOf would throw on text such as "23,6".
        float tem = Float.valueOf(String.format(Locale.ENGLISH, "%.1f", temperature));
        float hum = Float.valueOf(String.format(Locale.ENGLISH, "%.0f", humidity));
        int humidity_int = (int) hum;
        // Humidity above 100 skips both labels, so the temperature is not refreshed either and
        // both keep their old text.
        if (hum <= 100) {
            tv_tem.setText(tem + "°C");
            tv_humidity.setText(humidity_int + "%");
        }
    }

    public void btn_disconnect(View view) {
        new SweetAlertDialog(Activity_MaskController.this)
                .setTitleText(getString(R.string.disconnect))
                .setContentText(getString(R.string.are_you_sure_you_want_to_disconnect))
                .setConfirmText(getString(R.string.yes_bt))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirm writes code 188, marks the connection as 0 and the password as
                        // unverified, stops polling, then finishes the screen. No cancel listener
                        // is set.
                        BLEService.Ble_Mode = 188;
                        globalInstance.setBLEConnectionState(0);
                        globalInstance.setPasswordVerified(false);
                        mHandlerSensor.removeCallbacks(task_sensorData);
                        finish();
                        sDialog.dismiss();
                    }
                }).setCancelText(getString(R.string.no_bt)).show();
    }

    public void btn_clickLED(View view) {
        // LED picker dialog where each colour tap is sent at once as a live change; Cancel undoes
        // it and Update only closes the dialog.
        final Dialog customDialog = new Dialog(Activity_MaskController.this);
        customDialog.setContentView(R.layout.color_picker_pop_up);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.show();
        TextView tvUpdate = customDialog.findViewById(R.id.tvUpdate);
        TextView tvCancel = customDialog.findViewById(R.id.tvCancel);

        // Rebinds the shared tick fields to this dialog's views, which changeTick needs before its
        // first call below.
        im_tick_green = customDialog.findViewById(R.id.im_tick_green);
        im_tick_red = customDialog.findViewById(R.id.im_tick_red);
        im_tick_yellow = customDialog.findViewById(R.id.im_tick_yellow);
        im_tick_blue = customDialog.findViewById(R.id.im_tick_blue);
        im_tick_cyan = customDialog.findViewById(R.id.im_tick_cyan);
        im_tick_magenta = customDialog.findViewById(R.id.im_tick_magenta);
        im_tick_white = customDialog.findViewById(R.id.im_tick_white);
        im_tick_off = customDialog.findViewById(R.id.im_tick_off);

        tv_selectedColor = customDialog.findViewById(R.id.tv_selectedColor);
        tv_selectColor = customDialog.findViewById(R.id.tv_selectColor);

        ImageButton im_bt_green = customDialog.findViewById(R.id.im_bt_green);
        ImageButton im_bt_red = customDialog.findViewById(R.id.im_bt_red);
        ImageButton im_bt_yellow = customDialog.findViewById(R.id.im_bt_yellow);
        ImageButton im_bt_blue = customDialog.findViewById(R.id.im_bt_blue);
        ImageButton im_bt_cyan = customDialog.findViewById(R.id.im_bt_cyan);
        ImageButton im_bt_magenta = customDialog.findViewById(R.id.im_bt_magenta);
        ImageButton im_bt_white = customDialog.findViewById(R.id.im_bt_white);
        ImageButton im_bt_off = customDialog.findViewById(R.id.im_bt_off);

        // Both values are taken as the dialog opens; beforeUpdate is the light's state, its colour
        // or 0 for off, that Cancel restores.
        selectedColor = globalInstance.getCurrentLED();
        int beforeUpdate = globalInstance.getUpdateLED();
        changeTick(selectedColor);

        // Restores the requested LED held when the dialog opened and writes 118. It always writes
        // 118, even when blinking is on, whereas OnLED would choose 13.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                globalInstance.setUpdateLED(beforeUpdate);
                BLEService.Ble_Mode = 118;
            }
        });

        // The choice was already sent by the colour button, so Update has nothing left to do but
        // close.
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        // Each colour button repeats one pattern: record the code, move the tick, set it as the
        // requested LED and send it through OnLED. Green is 1, and the buttons below run up to
        // white 7.
        im_bt_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 1;
                changeTick(1);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        im_bt_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 2;
                changeTick(2);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        im_bt_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 3;
                changeTick(3);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        im_bt_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 4;
                changeTick(4);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        im_bt_cyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 5;
                changeTick(5);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        im_bt_magenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 6;
                changeTick(6);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        im_bt_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 7;
                changeTick(7);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

        // Off uses code 0, which updateLED draws as a dark-grey icon.
        im_bt_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = 0;
                changeTick(0);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });
    }

    /**
     * Hides all eight ticks and shows both labels, then shows the tick and name for code i. A code
     * outside 0 to 7 leaves every tick hidden and the name unchanged. The tick fields must already
     * be bound by btn_clickLED or showSettings.
     */
    private void changeTick(int i) {
        im_tick_green.setVisibility(View.INVISIBLE);
        im_tick_red.setVisibility(View.INVISIBLE);
        im_tick_yellow.setVisibility(View.INVISIBLE);
        im_tick_blue.setVisibility(View.INVISIBLE);
        im_tick_cyan.setVisibility(View.INVISIBLE);
        im_tick_magenta.setVisibility(View.INVISIBLE);
        im_tick_white.setVisibility(View.INVISIBLE);
        im_tick_off.setVisibility(View.INVISIBLE);
        tv_selectedColor.setVisibility(View.VISIBLE);
        tv_selectColor.setVisibility(View.VISIBLE);
        switch (i) {
            case 1:
                im_tick_green.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("Green");
                break;
            case 2:
                im_tick_red.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("Red");
                break;
            case 3:
                im_tick_yellow.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("Yellow");
                break;
            case 4:
                im_tick_blue.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("Blue");
                break;
            case 5:
                im_tick_cyan.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("Cyan");
                break;
            case 6:
                im_tick_magenta.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("Magenta");
                break;
            case 7:
                im_tick_white.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("White");
                break;
            case 0:
                im_tick_off.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("No color");
                break;
        }
    }

    private void UI_battery_level() {
        int battery_level = globalInstance.getBattery_level();
        // The icon becomes visible once a nonzero level is seen, and nothing in this method hides
        // it again.
        if (battery_level != 0) {
            img_Battery.setVisibility(View.VISIBLE);
        }
        // A detected USB connection takes priority over the level. Otherwise each level from 5
        // down to 1 picks its own drawable, level 0 or below reuses the level-1 drawable, and a
        // level above 5 leaves the image unchanged.
        if (globalInstance.isUSB_Detected()) {
            img_Battery.setImageResource(R.drawable.battery_charging);
        } else if (battery_level == 5) {
            img_Battery.setImageResource(R.drawable.battery1_new);
        } else if (battery_level == 4) {
            img_Battery.setImageResource(R.drawable.battery4_new);
        } else if (battery_level == 3) {
            img_Battery.setImageResource(R.drawable.battery5_new);
        } else if (battery_level == 2) {
            img_Battery.setImageResource(R.drawable.battery6_new);
        } else if (battery_level == 1) {
            img_Battery.setImageResource(R.drawable.battery8_new);
        } else if (battery_level <= 0) {
            img_Battery.setImageResource(R.drawable.battery8_new);
        }
    }

    private void disconnect() {
        // A single dialog instance is reused; the isShowing check means a call while it is open
        // changes nothing.
        if (sw_discon_dialog != null && !sw_discon_dialog.isShowing()) {
            sw_discon_dialog.setTitle(getString(R.string.disconnect));
            sw_discon_dialog.setContentText(getString(R.string.your_mask_got_disconnected_from_app));
            sw_discon_dialog.setConfirmText("Ok");
            // Not cancelable, so the Ok button is the only way out.
            sw_discon_dialog.setCancelable(false);
            sw_discon_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Ok writes 188, stops polling and finishes the screen, but unlike
                    // btn_disconnect it leaves the connection state and password flag unchanged.
                    BLEService.Ble_Mode = 188;
                    mHandlerSensor.removeCallbacks(task_sensorData);
                    finish();
                    sDialog.dismiss();
                }
            });
            sw_discon_dialog.show();
        }
    }

    /**
     * Back, the action-bar home button and the shutdown button all come here.
     */
    private void forceShutdown() {
        new SweetAlertDialog(Activity_MaskController.this)
                .setTitleText(getString(R.string.shutdown))
                .setContentText(getString(R.string.are_you_sure_you_want_to_shutdown))
                .setConfirmText(getString(R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirm writes code 113, clears the connection state and password flag,
                        // stops polling and finishes the screen.
                        BLEService.Ble_Mode = 113;
                        globalInstance.setBLEConnectionState(0);
                        globalInstance.setPasswordVerified(false);
                        mHandlerSensor.removeCallbacks(task_sensorData);
                        finish();
                        sDialog.dismiss();
                    }
                }).setCancelText(getString(R.string.no)).show();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the screen by itself; only the
        // confirm in forceShutdown does.
        forceShutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.information_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                forceShutdown();
                break;
            case R.id.info_action:
                // This dialog's confirm listener is empty, so both of its buttons only close it.
                new SweetAlertDialog(Activity_MaskController.this)
                        .setTitleText("Info")
                        .setContentText("Are you sure you want to some info ?")
                        .setConfirmText(getString(R.string.yes))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                            }
                        }).setCancelText(getString(R.string.no)).show();
        }
        // Returns true for every item, including ids that the switch does not handle.
        return true;
    }

    public void btn_shutDown(View view) {
        forceShutdown();
    }

    @Override
    public void onBluetoothDisabled(boolean disabled) {
    }

    public void btn_volume_mute(View view) {
        // Toggles between mute and level 1: 0 becomes 1, and any other level becomes 0.
        if (sb_volumeCus.getProgress() == 0) {
            sb_volumeCus.setProgress(1);
        } else {
            sb_volumeCus.setProgress(0);
        }
    }

    public void btn_volumeHigh(View view) {
        // Jumps to level 3, one below the top level of 4.
        sb_volumeCus.setProgress(3);
    }

    public void btn_rollingColor(View view) {
        System.out.println("Hello checking the Blink - LED: " + globalInstance.isLedOn());
        System.out.println("Hello checking the rolling color :" + isRollingColourOn);

        // Starting a run reads the saved settings (default speed 1000, mode BLINK, colour 1); the
        // BLINK mode sends the saved colour as the light mode and any other mode sends 8. Example:
        // with empty preferences and the LED off, frequency 1000, light mode 1 and code 9 are set.
        if (!isRollingColourOn) {
            rollingColorCounter = 1;
            isRollingColourOn = true;
            globalInstance.setLightFrequency(sharedPref.getInt("lightFq_speed", 1000));
            if (sharedPref.getString("lightMode", "BLINK").contains("BLINK"))
                globalInstance.setLightMode(sharedPref.getInt("blink_colorCode", 1));
            else globalInstance.setLightMode(8);

            // The code depends on whether the LED is on: 11 if it is, 9 if it is not.
            if (globalInstance.isLedOn()) BLEService.Ble_Mode = 11;
            else BLEService.Ble_Mode = 9;

            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.on_green));
        } else {
            // Stopping sets light mode 0 and writes code 9, whatever the LED state is.
            globalInstance.setLightMode(0);
            BLEService.Ble_Mode = 9;
            isRollingColourOn = false;
            BLEService.Ble_Mode = 9;
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));
        }

    }

    public void btn_blinking(View view) {
        // Cancels any light-mode run, then toggles isBlinkingOn; both directions write code 9 and
        // differ only in the icon.
        isRollingColourOn = false;
        if (!isBlinkingOn) {
            isBlinkingOn = true;
            BLEService.Ble_Mode = 9;
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.ic_baseline_play_on));
        } else {
            isBlinkingOn = false;
            BLEService.Ble_Mode = 9;
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));
        }
    }

    public void btn_lightSettings(View view) {
        showSettings();
    }



    /**
     * When posted, turns the LED off through off_LED.
     */
    Runnable task_LEDChanges = new Runnable() {
        @Override
        public void run() {
            off_LED();
        }
    };

    private void OnLED(){
        System.out.println("Hello checking the Blink: " + globalInstance.isBlinking());

        // Any LED change resets the play icon to grey; code 13 is written while blinking is on,
        // and 118 otherwise.
        im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));

        if(globalInstance.isBlinking()) {
            BLEService.Ble_Mode = 13;
        } else BLEService.Ble_Mode = 118;

    }

    /**
     * Light settings dialog that edits the working fields and saves them to preferences only on
     * Update; Cancel and the close icon just dismiss it, and the next opening reloads the saved
     * values.
     */
    private void showSettings() {
        final Dialog settingsDial = new Dialog(this);
        settingsDial.setContentView(R.layout.light_settings);
        settingsDial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDial.show();

        final SharedPreferences.Editor editor = sharedPref.edit();
        lightMode = sharedPref.getString("lightMode", "BLINK");
        freq_speed = sharedPref.getInt("lightFq_speed", 1000);
        blink_colorCode = sharedPref.getInt("blink_colorCode", 1);
        LinearLayout ll_color = settingsDial.findViewById(R.id.ll_colorSelection);
        RadioGroup radioGroup = settingsDial.findViewById(R.id.groupradio);
        TextView tvUpdate = settingsDial.findViewById(R.id.tvUpdate);
        TextView tvCancel = settingsDial.findViewById(R.id.tvCancel);
        TextView tv_speed = settingsDial.findViewById(R.id.tv_speed);
        ImageView img_closePopUp = settingsDial.findViewById(R.id.img_closePopUp);

        // Rebinds the shared tick and label fields to this dialog, so changeTick(blink_colorCode)
        // below marks the saved colour here.
        tv_selectedColor = settingsDial.findViewById(R.id.tv_selectedColor);
        tv_selectColor = settingsDial.findViewById(R.id.tv_selectColor);
        im_tick_green = settingsDial.findViewById(R.id.im_tick_green);
        im_tick_red = settingsDial.findViewById(R.id.im_tick_red);
        im_tick_yellow = settingsDial.findViewById(R.id.im_tick_yellow);
        im_tick_blue = settingsDial.findViewById(R.id.im_tick_blue);
        im_tick_cyan = settingsDial.findViewById(R.id.im_tick_cyan);
        im_tick_magenta = settingsDial.findViewById(R.id.im_tick_magenta);
        im_tick_white = settingsDial.findViewById(R.id.im_tick_white);
        im_tick_off = settingsDial.findViewById(R.id.im_tick_off);

        ImageButton im_bt_green = settingsDial.findViewById(R.id.im_bt_green);
        ImageButton im_bt_red = settingsDial.findViewById(R.id.im_bt_red);
        ImageButton im_bt_yellow = settingsDial.findViewById(R.id.im_bt_yellow);
        ImageButton im_bt_blue = settingsDial.findViewById(R.id.im_bt_blue);
        ImageButton im_bt_cyan = settingsDial.findViewById(R.id.im_bt_cyan);
        ImageButton im_bt_magenta = settingsDial.findViewById(R.id.im_bt_magenta);
        ImageButton im_bt_white = settingsDial.findViewById(R.id.im_bt_white);
        ImageButton im_bt_off = settingsDial.findViewById(R.id.im_bt_off);


        // BLINK shows the colour row and any other mode hides it, matching the radio listener
        // below.
        if (lightMode.contains("BLINK")) {
            radioGroup.check(R.id.radio_blink);
            ll_color.setVisibility(View.VISIBLE);
        } else {
            radioGroup.check(R.id.radio_roll);
            ll_color.setVisibility(View.GONE);
        }

        changeTick(blink_colorCode);

        // Only the four known speeds get a label; any other stored value leaves the text as it is
        // in the layout.
        if (freq_speed == 1500)
            tv_speed.setText("Normal");
        else if (freq_speed == 1000)
            tv_speed.setText("Fast");
        else if (freq_speed == 700)
            tv_speed.setText("Super Fast");
        else if (freq_speed == 2000)
            tv_speed.setText("Slow");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i) {
                    case R.id.radio_blink:
                        lightMode = "BLINK";
                        ll_color.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_roll:
                        lightMode = "ROLLING";
                        ll_color.setVisibility(View.GONE);
                        break;
                }
            }
        });


        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes the three settings synchronously before they are applied below.
                editor.putString("lightMode", lightMode);
                editor.putInt("lightFq_speed", freq_speed);
                editor.putInt("blink_colorCode", blink_colorCode);
                editor.commit();

                // During a run the new settings are re-sent with code 11 or 9 depending on the LED
                // flag. With no run active, Update starts one with code 9 and turns the play icon
                // green.
                if (isRollingColourOn) {
                    globalInstance.setLightFrequency(freq_speed);
                    if (lightMode.contains("BLINK")) globalInstance.setLightMode(blink_colorCode);
                    else globalInstance.setLightMode(8);
                    if (globalInstance.isLedOn) BLEService.Ble_Mode = 11;
                    else BLEService.Ble_Mode = 9;
                } else {
                    isRollingColourOn = true;
                    globalInstance.setLightFrequency(freq_speed);
                    if (lightMode.contains("BLINK")) globalInstance.setLightMode(blink_colorCode);
                    else globalInstance.setLightMode(8);
                    BLEService.Ble_Mode = 9;
                    im_playBlinking.setBackground(getResources().getDrawable(R.drawable.on_green));
                }
                settingsDial.dismiss();
                Toast.makeText(Activity_MaskController.this, "Updated Successfully !", Toast.LENGTH_SHORT).show();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDial.dismiss();
            }
        });

        img_closePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDial.dismiss();
            }
        });

        tv_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the speed 2000 → 1500 → 1000 → 700 → back to 2000, from slow to super
                // fast and round again. A value outside these four matches no branch, so taps do
                // nothing.
                if (freq_speed == 2000) {
                    freq_speed = 1500;
                    tv_speed.setText("Normal");
                } else if (freq_speed == 1500) {
                    tv_speed.setText("Fast");
                    freq_speed = 1000;
                } else if (freq_speed == 1000) {
                    tv_speed.setText("Super Fast");
                    freq_speed = 700;
                } else if (freq_speed == 700) {
                    tv_speed.setText("Slow");
                    freq_speed = 2000;
                }
            }
        });

        // Colour buttons here only move the tick and store blink_colorCode (green 1 up to white 7,
        // off 0); nothing is sent until Update.
        im_bt_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(1);
                blink_colorCode = 1;
            }
        });

        im_bt_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(2);
                blink_colorCode = 2;
            }
        });

        im_bt_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(3);
                blink_colorCode = 3;
            }
        });

        im_bt_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(4);
                blink_colorCode = 4;
            }
        });

        im_bt_cyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(5);
                blink_colorCode = 5;
            }
        });

        im_bt_magenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(6);
                blink_colorCode = 6;
            }
        });

        im_bt_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(7);
                blink_colorCode = 7;
            }
        });

        im_bt_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTick(0);
                blink_colorCode = 0;
            }
        });
    }

    public void btn_Settings(View view) {
        // Activity_Settings takes over the listener slots while open, and onResume here registers
        // this screen again when it returns.
        startActivity(new Intent(this, Activity_Settings.class));
    }

    Runnable task_requestSettings = new Runnable() {
        @Override
        public void run() {
            // Runs once, 600 ms after onCreate, and starts the polling loop 1500 ms later, so the
            // first poll comes about 2100 ms after creation.
            BLEService.Ble_Mode = 7;
            mHandlerSensor.postDelayed(task_sensorData, 1500);
        }
    };

    /**
     * Wraps updateSensor so it can be posted to a handler.
     */
    Runnable task_updateSensor = new Runnable() {
        @Override
        public void run() {
            updateSensor();
        }
    };

    /**
     * Polling loop, rescheduled every 3000 ms on mHandlerSensor until a confirm handler removes
     * it. When the connection state reads 0 it raises the disconnect dialog, and the isShowing
     * check keeps later ticks from stacking more dialogs.
     */
    Runnable task_sensorData = new Runnable() {
        @Override
        public void run() {
            if (globalInstance.getBLEConnectionState() == 0) {
                if (sw_discon_dialog != null && !sw_discon_dialog.isShowing()) {
                    disconnect();
                }
            } else {
                // Code 120 is written only when both Ble_Mode and Ble_ReplyMode read 0, so a
                // nonzero code already in either field is left alone.
                if (BLEService.Ble_Mode == 0 && BLEService.Ble_ReplyMode == 0) {
                    BLEService.Ble_Mode = 120;
                }
            }
            // Reposts itself on every tick, including while the disconnect dialog is showing,
            // until removeCallbacks is called.
            mHandlerSensor.postDelayed(this, 3000);
        }
    };
    /**
     * Once posted, writes code 4 every 1000 ms on mHandlerChar3, and its body never stops the
     * repeat.
     */
    Runnable task_request_char3 = new Runnable() {
        @Override
        public void run() {
            BLEService.Ble_Mode = 4;
            mHandlerChar3.postDelayed(this, 1000);
        }
    };
}
