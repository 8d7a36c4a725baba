/*
 * Runs the mask settings screen. It draws the mask light from the GlobalInstance singleton and
 * lets the user switch the LED, pick a colour, start or stop the blink or rolling light effect,
 * edit the stored light settings and ask to disable Bluetooth. No method here talks to the device
 * itself: each action updates GlobalInstance and then writes a command number into the static
 * BLEService.Ble_Mode field. Device reports come back through the BLE_UpdateListener callbacks,
 * which update GlobalInstance flags and redraw the light icon. The saved light mode, speed and
 * blink colour live in default SharedPreferences, and only the settings dialog's Update button
 * writes them.
 */
package com.brarelix.eGeeProMaskApp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Registered with BLEService as an update listener in onCreate. Of the callbacks near the end,
 * only onLEDChange, onBlinkModeChange and onBluetoothDisabled do anything; the other five have
 * empty bodies.
 */
public class Activity_Settings extends AppCompatActivity implements BLE_UpdateListener {

    public static Dialog disableBluetoothDialog;   // dialog asking to disable bluetooth
    /**
     * Yes and No buttons of that dialog, looked up once in onCreate. btn_disableBluetooth attaches
     * fresh click listeners to them each time it shows the dialog.
     */
    public static Button bt_yes, bt_no;


    /**
     * Shared app state: currentLED is the chosen colour code, and updateLED holds that code or 0
     * while the light is switched off. It also holds the LED and blinking flags, light mode and
     * light frequency.
     */
    GlobalInstance globalInstance;
    /**
     * Working copies for the settings dialog. showSettings reloads them from preferences on every
     * open, the dialog controls edit them, and Update saves them. lightMode holds "BLINK" or
     * "ROLLING".
     */
    private String lightMode="";
    private int freq_speed=0;
    /**
     * Uses the same colour codes as changeTick: 0 off, 1 green, 2 red, 3 yellow, 4 blue, 5 cyan, 6
     * magenta, 7 white.
     */
    private int blink_colorCode=1;
    int rollingColorCounter=1;
    /**
     * Tracks whether this screen started the light effect. It starts false for every new activity
     * instance, whatever the device is doing.
     */
    boolean isRollingColourOn=false;
    boolean spinnerClicked=false;
    boolean isBlinkingOn=false;
    SharedPreferences sharedPref;



    ImageView img_maskLight,im_playBlinking;     // this value is for showing the Mask  light !!!!!
    ImageButton imgBtn_LED;
    /**
     * Card behind the light icon; updateLED tints its background.
     */
    CardView cd_maskLight;
    TextView tv_currentLED,tv_chargingTime,tv_selectedColor,tv_selectColor;
    /**
     * The tick views are rebound by whichever dialog opened last, the colour picker or the
     * settings dialog. changeTick writes to them, so it must not run before one of those dialogs
     * has looked them up.
     */
    ImageView img_BT_status,img_Battery,im_tick_green,im_tick_off,im_tick_red,im_tick_blue,im_tick_white,im_tick_yellow,im_tick_cyan,im_tick_magenta,image_mute;
    Button btn_disable;
    /**
     * The colour picker's current pick, in the 0..7 colour codes.
     */
    int  selectedColor;



    /**
     * onCreate reaches Drawable.setTint through updateLED, and that method needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setTitle("Mask Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);  // this is for hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        img_maskLight=findViewById(R.id.img_masklight);
        im_playBlinking=findViewById(R.id.im_playBlinking);
        img_maskLight=findViewById(R.id.img_masklight);
        im_playBlinking=findViewById(R.id.im_playBlinking);
        cd_maskLight=findViewById(R.id.cd_maskLight);
        btn_disable=findViewById(R.id.btn_disable);

        globalInstance=GlobalInstance.getInstance();

        sharedPref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Registers this activity in both BLEService listener slots, so reports sent through
        // either one reach the callbacks below.
        BLEService.setBLE_updateListener(this);


        // When not blinking, the play icon is greyed. When blinking, the layout's own drawable is
        // left in place.
        if (globalInstance.isBlinking() == false)
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));


        // Draws the light from the singleton's current values right away, before any BLE report
        // arrives.
        updateLED();

        BLEService.setBLE_updateListener2(this);



        // ***************************************************
        // disable bluetooth dialog
        // ***************************************************

        disableBluetoothDialog = new Dialog(this);
        // A transparent window background replaces the default dialog frame, so only the content
        // layout shows.
        disableBluetoothDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        disableBluetoothDialog.setContentView(R.layout.disable_bluetooth_dialog);

        // The dialog is rebuilt in every onCreate and kept in static fields, so
        // btn_disableBluetooth always shows the newest instance's dialog.
        bt_yes=disableBluetoothDialog.findViewById(R.id.tv_yes);
        bt_no=disableBluetoothDialog.findViewById(R.id.tv_no);

    }

    // The controller below takes the first slot back in its onResume; the second is let go here.
    @Override
    protected void onDestroy() {
        BLEService.setBLE_updateListener2(null);
        super.onDestroy();
    }

    /**
     * Toggles between off and the current colour through updateLED, then sends the command through
     * OnLED. Example: with currentLED 4 and updateLED 4, a tap sets updateLED to 0; the next tap
     * sets it back to 4. In this file the icon is only redrawn when the device reports back
     * through onLEDChange.
     */
    public void LED_switch(View v){

        if(globalInstance.getUpdateLED()!=0) {    // if the mask light is on, switch it off, otherwise restore the current LED
            globalInstance.setUpdateLED(0);
        }else{
            globalInstance.setUpdateLED(globalInstance.getCurrentLED());

        }

        System.out.println("Hello checking the Blink 1: "+ globalInstance.isBlinking());

            OnLED();
    }

    public void btn_lightSettings(View v){

        showSettings();
    }

    /**
     * Opens the colour picker. Each colour tap is applied at once: updateLED is set and OnLED
     * sends a command. So Update only closes the dialog, and Cancel has to undo the taps.
     */
    public void btn_clickLED(View v){

        final Dialog customDialog=new Dialog(this);
        customDialog.setContentView(R.layout.color_picker_pop_up);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.show();

        im_tick_green = customDialog.findViewById(R.id.im_tick_green);
        im_tick_red = customDialog.findViewById(R.id.im_tick_red);
        im_tick_yellow = customDialog.findViewById(R.id.im_tick_yellow);
        im_tick_blue = customDialog.findViewById(R.id.im_tick_blue);
        im_tick_cyan = customDialog.findViewById(R.id.im_tick_cyan);
        im_tick_magenta = customDialog.findViewById(R.id.im_tick_magenta);
        im_tick_white = customDialog.findViewById(R.id.im_tick_white);
        im_tick_off = customDialog.findViewById(R.id.im_tick_off);

        TextView updateButton = customDialog.findViewById(R.id.tvUpdate);
        TextView cancelButton = customDialog.findViewById(R.id.tvCancel);

       tv_selectedColor = customDialog.findViewById(R.id.tv_selectedColor);
        tv_selectColor = customDialog.findViewById(R.id.tv_selectColor);

        ImageButton greenButton = customDialog.findViewById(R.id.im_bt_green);
        ImageButton redButton = customDialog.findViewById(R.id.im_bt_red);
        ImageButton yellowButton = customDialog.findViewById(R.id.im_bt_yellow);
        ImageButton blueButton = customDialog.findViewById(R.id.im_bt_blue);
        ImageButton cyanButton = customDialog.findViewById(R.id.im_bt_cyan);
        ImageButton magentaButton = customDialog.findViewById(R.id.im_bt_magenta);
        ImageButton whiteButton = customDialog.findViewById(R.id.im_bt_white);
        ImageButton offButton = customDialog.findViewById(R.id.im_bt_off);


        // This is captured once at open so Cancel can roll back however many colours were tapped
        // in between, to the colour or to off (0).
        selectedColor=globalInstance.getCurrentLED();
        int beforeUpdate=globalInstance.getUpdateLED();

        // The tick follows currentLED, not updateLED. With the light switched off, the last colour
        // is still ticked.
        changeTick(selectedColor);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();
                // Cancel restores only updateLED; currentLED and selectedColor are left as they
                // are. The command is a fixed 118 instead of going through OnLED.
                globalInstance.setUpdateLED(beforeUpdate);

                BLEService.Ble_Mode = 118;

            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is nothing to save here, because every colour tap has already been sent.
                customDialog.dismiss();

            }
        });


        // Each button moves the tick first, then sets updateLED, then calls OnLED to send the
        // command. Codes follow changeTick: green 1, red 2, yellow 3, blue 4, cyan 5, magenta 6,
        // white 7, off 0.
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedColor=1;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();

            }
        });

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor=2;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);

                OnLED();
            }
        });

        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor=3;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);

                OnLED();
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor=4;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);

                OnLED();
            }
        });

        cyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor=5;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();

            }
        });

        magentaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor=6;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);

                OnLED();
            }
        });

        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor=7;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);

                OnLED();
            }
        });

        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off is code 0, the same value LED_switch uses for switched off.
                selectedColor=0;
                changeTick(selectedColor);
                globalInstance.setUpdateLED(selectedColor);
                OnLED();
            }
        });

    }

    /**
     * Hides all eight ticks, then shows the one for the given code and writes its name. A code
     * outside 0..7 leaves every tick hidden and keeps the old name text. Example: code 4 shows the
     * blue tick and "Blue".
     */
    private void changeTick(int selectedColor) {

        im_tick_green.setVisibility(View.INVISIBLE);
        im_tick_red.setVisibility(View.INVISIBLE);
        im_tick_yellow.setVisibility(View.INVISIBLE);
        im_tick_blue.setVisibility(View.INVISIBLE);
        im_tick_cyan.setVisibility(View.INVISIBLE);
        im_tick_magenta.setVisibility(View.INVISIBLE);
        im_tick_white.setVisibility(View.INVISIBLE);
        im_tick_off.setVisibility(View.INVISIBLE);

        // Both labels are forced visible on every call, whatever state the layout starts them in.
        tv_selectedColor.setVisibility(View.VISIBLE);
        tv_selectColor.setVisibility(View.VISIBLE);

        switch (selectedColor) {


            case 0:
                im_tick_off.setVisibility(View.VISIBLE);
                tv_selectedColor.setText("No color");
                break;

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
        }
    }

    /**
     * Starts or stops the light effect. Starting reads the saved preferences, not the dialog
     * fields, so unsaved dialog edits never apply here. The value given to setLightMode is the
     * blink colour code for blink, 8 for rolling, and 0 to stop. Example: saved BLINK with colour
     * 2 gives setLightMode(2); saved ROLLING gives 8.
     */
    public void btn_rollingColor(View v){

        System.out.println("Hello checking the Blink - LED: "+ globalInstance.isLedOn());

        System.out.println("Hello checking the rolling color :"+ isRollingColourOn);

        if(isRollingColourOn==false) {

            rollingColorCounter=1;
            isRollingColourOn=true;


            // Uses the same defaults as showSettings (1000, "BLINK", colour 1). A first run with
            // nothing saved therefore matches the dialog's initial choices.
            globalInstance.setLightFrequency(sharedPref.getInt("lightFq_speed", 1000));

            if (sharedPref.getString("lightMode", "BLINK").contains("BLINK")) // if light mode is blink
            {

                globalInstance.setLightMode(sharedPref.getInt("blink_colorCode", 1));

            } else {  // if light mode is rolling

                globalInstance.setLightMode(8);

            }

            // isLedOn is the flag onLEDChange keeps from device reports. It picks command 11 or 9.
            if(globalInstance.isLedOn()==true)   // we check whether the Mask lights is open
            {
                BLEService.Ble_Mode = 11;  // mask lights are open
            }else
            {
                BLEService.Ble_Mode = 9;  // mask lights are closed
            }


            // The play icon shows green while the effect runs.
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.on_green));
        }
        else
        {

            // Stopping always sends mode 0 with command 9, whatever the LED flag says, and greys
            // the icon.
            globalInstance.setLightMode(0);

            BLEService.Ble_Mode = 9;

            isRollingColourOn=false;
            BLEService.Ble_Mode = 9;


            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));
        }


    }

    /**
     * Shows the confirm dialog: Yes sends command 15 and No only closes it. Listeners are set
     * after show() but before any tap can be handled. Because setOnClickListener replaces the old
     * one, repeated calls don't stack handlers.
     */
    public void btn_disableBluetooth(View v){

        disableBluetoothDialog.show();

        // With cancelable off, Back and touches outside no longer close the dialog, so only Yes or
        // No dismisses it.
        disableBluetoothDialog.setCancelable(false);
        disableBluetoothDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                disableBluetoothDialog.dismiss();
            }
        });

        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disableBluetoothDialog.dismiss();

                // This only sends the request. The button restyle and closing of this screen
                // happen in onBluetoothDisabled when it is called with true.
                BLEService.Ble_Mode=15;
            }
        });

        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBluetoothDialog.dismiss();
            }
        });


    }


    /**
     * Opens the light settings dialog. The three working fields are reloaded from preferences on
     * each open and only changed by this dialog's controls. Cancel and the close icon can
     * therefore just dismiss: nothing is saved, and the next open starts from the stored values
     * again.
     */
    private void showSettings() {

        final Dialog settingsDial = new Dialog(this);
        settingsDial.setContentView(R.layout.light_settings);
        settingsDial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDial.show();

        // The editor is created up front, but only Update uses it.
        final SharedPreferences.Editor editor=sharedPref.edit();

        lightMode=sharedPref.getString("lightMode","BLINK"); // stored light mode, Blink by default
        freq_speed=sharedPref.getInt("lightFq_speed",1000); // stored frequency speed, 1000 by default
        blink_colorCode=sharedPref.getInt("blink_colorCode",1); // stored blink color, green by default

        final LinearLayout ll_color=settingsDial.findViewById(R.id.ll_colorSelection);
        final RadioGroup group=settingsDial.findViewById(R.id.groupradio);
        final TextView updateButton=settingsDial.findViewById(R.id.tvUpdate);
        final TextView cancelButton=settingsDial.findViewById(R.id.tvCancel);
        final TextView tv_speed=settingsDial.findViewById(R.id.tv_speed);
        final ImageView closeView=settingsDial.findViewById(R.id.img_closePopUp);

         // Rebinding the shared label and tick fields to this dialog sends every later changeTick
         // call to these views.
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


        ImageButton greenButton = settingsDial.findViewById(R.id.im_bt_green);
        ImageButton redButton = settingsDial.findViewById(R.id.im_bt_red);
        ImageButton yellowButton = settingsDial.findViewById(R.id.im_bt_yellow);
        ImageButton blueButton = settingsDial.findViewById(R.id.im_bt_blue);
        ImageButton cyanButton = settingsDial.findViewById(R.id.im_bt_cyan);
        ImageButton magentaButton = settingsDial.findViewById(R.id.im_bt_magenta);
        ImageButton whiteButton = settingsDial.findViewById(R.id.im_bt_white);
        ImageButton offButton = settingsDial.findViewById(R.id.im_bt_off);


        // The colour row is shown only for blink, because rolling passes 8 to setLightMode and
        // never uses blink_colorCode.
        if(lightMode.contains("BLINK"))
        {
            group.check(R.id.radio_blink);
            ll_color.setVisibility(View.VISIBLE);
        }else
        {
            group.check(R.id.radio_roll);
            ll_color.setVisibility(View.GONE);
        }
        changeTick(blink_colorCode);

        // Four known speeds get a label. Any other stored value keeps the layout's text, and the
        // tap handler below then does nothing, since it only steps between these four.
        if(freq_speed==1500)
        {
            tv_speed.setText("Normal");
        }else  if(freq_speed==1000)
        {
            tv_speed.setText("Fast");
        }else  if(freq_speed==700)
        {
            tv_speed.setText("Super Fast");
        }else  if(freq_speed==2000)
        {
            tv_speed.setText("Slow");
        }


        // This listener is attached after the check() calls above, so opening the dialog doesn't
        // fire it. Only user taps change lightMode.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.radio_blink:

                        lightMode="BLINK";
                        ll_color.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_roll:
                        lightMode="ROLLING";
                        ll_color.setVisibility(View.GONE);
                        break;

                }
            }
        });


        // Saves all three values with commit(), then applies the same field values to
        // GlobalInstance. When the effect was stopped, Update also starts it.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                editor.putString("lightMode",lightMode);
                editor.putInt("lightFq_speed",freq_speed);
                editor.putInt("blink_colorCode",blink_colorCode);
                editor.commit();



                // If the effect is already running, it is re-sent with command 11 or 9 according
                // to the LED flag, as btn_rollingColor does.
                if (isRollingColourOn==true)  // if the rollingColor is on , we update the lightMode
                {

                    globalInstance.setLightFrequency(freq_speed);

                    if (lightMode.contains("BLINK")) // if light mode is blink
                    {

                        globalInstance.setLightMode(blink_colorCode);

                    } else {  // if light mode is rolling

                        globalInstance.setLightMode(8);

                    }

                    if(globalInstance.isLedOn==true)   // we check whether the Mask lights is open
                    {
                        BLEService.Ble_Mode = 11;  // mask lights are open
                    }else
                    {
                        BLEService.Ble_Mode = 9;  // mask lights are closed
                    }

                }else  // if the rollingColor is off , we open the lightMode
                {

                    // If the effect was stopped, this starts it and turns the play icon green. It
                    // always sends 9 here, whatever the LED flag says.
                    isRollingColourOn=true;

                    globalInstance.setLightFrequency(freq_speed);  // we update the frequencySpeed here
                    if (lightMode.contains("BLINK")) // if light mode is blink
                    {

                        globalInstance.setLightMode(blink_colorCode);

                    } else {  // if light mode is rolling

                        globalInstance.setLightMode(8);

                    }
                    BLEService.Ble_Mode = 9;
                    im_playBlinking.setBackground(getResources().getDrawable(R.drawable.on_green));

                }



                settingsDial.dismiss();
                Toast.makeText(Activity_Settings.this, "Updated Successfully !", Toast.LENGTH_SHORT).show();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDial.dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDial.dismiss();
            }
        });


        // Each tap moves one step round the cycle Slow 2000, Normal 1500, Fast 1000, Super Fast
        // 700, then back to Slow. The number is what Update passes to setLightFrequency. Example:
        // a stored 1000 shows Fast; one tap gives 700 Super Fast, and another gives 2000 Slow.
        tv_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(freq_speed==2000){
                    freq_speed=1500;
                    tv_speed.setText("Normal");

                }else if(freq_speed==1500)
                { tv_speed.setText("Fast");

                    freq_speed=1000;

                }else if(freq_speed==1000)
                {
                    tv_speed.setText("Super Fast");

                    freq_speed=700;

                }
                else if(freq_speed==700)
                {
                    tv_speed.setText("Slow");

                    freq_speed=2000;

                }

            }
        });

        // Colour taps here only change the pending blink colour and its tick. Nothing reaches
        // GlobalInstance or the device until Update.
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeTick(1);
                blink_colorCode=1;

            }
        });

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(2);
                blink_colorCode=2;

            }
        });

        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(3);
                blink_colorCode=3;

            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(4);
                blink_colorCode=4;

            }
        });

        cyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(5);
                blink_colorCode=5;


            }
        });

        magentaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(6);
                blink_colorCode=6;

            }
        });

        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(7);
                blink_colorCode=7;


            }
        });

        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTick(0);
                blink_colorCode=0;

            }
        });


    }


    //FOR onLED button (onOFF button)


    private void OnLED()
    {
        // Greys the play icon and sends 13 while blinking, otherwise 118. It doesn't read
        // updateLED; its callers set that before calling it.
        System.out.println("Hello checking the Blink: "+ globalInstance.isBlinking());

        im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));
        BLEService.Ble_Mode = (globalInstance.isBlinking()) ? 13 : 118;
    }


    //FOR CONTROL MASK LED !!!!!
    private void updateLED()
    {

        System.out.println("Hello process_income UUID_5 checking the selected color!"+ globalInstance.getCurrentLED());

        // The card tint depends only on currentLED: light grey for white (7), white for every
        // other code.
        if(globalInstance.getCurrentLED()==7)
        {

            cd_maskLight.getBackground().setTint(getResources().getColor(R.color.light_grey));

        }else{
            cd_maskLight.getBackground().setTint(getResources().getColor(R.color.white));

        }

        // Codes 1..7 set the icon tint. A code of 0 or any other value keeps whatever filter the
        // icon already had.
        switch (globalInstance.getCurrentLED())
        {

            case 1:  //light Green

                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.green), PorterDuff.Mode.SRC_IN);
                break;
            case 2:  //Light Red

                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.red), PorterDuff.Mode.SRC_IN);
                break;
            case 3:  //Light Yellow

                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.yellow), PorterDuff.Mode.SRC_IN);
               break;

            case 4:  //Light BLUE

                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.blue), PorterDuff.Mode.SRC_IN);

                break;


            case 5:  //Light CYAN
                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.cyan), PorterDuff.Mode.SRC_IN);

                break;

            case 6:  //Light MAGENTA
                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.magenta), PorterDuff.Mode.SRC_IN);

                break;

            case 7:  //Light WHITE
                img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.white), PorterDuff.Mode.SRC_IN);

                break;

        }


        // This check runs last so that a switched-off light overrides both steps above: dark grey
        // icon on a white card, whatever currentLED is. Example: with currentLED 7 and updateLED
        // 0, the card is first tinted light grey, then white, and the icon ends dark grey.
        if(globalInstance.getUpdateLED()==0)
        {

            img_maskLight.setColorFilter(ContextCompat.getColor(Activity_Settings.this, R.color.dark_grey), PorterDuff.Mode.SRC_IN);
            cd_maskLight.getBackground().setTint(getResources().getColor(R.color.white));

        }

    }


    //FOR  changing the LED ICON !!!!!
    @Override
    public void onLEDChange(int led_id)
    {

        // Any non-zero id counts as on. The redraw below reads currentLED and updateLED, not this
        // flag. btn_rollingColor and the settings Update use the flag to choose command 11 or 9.
        if (led_id == 0x00)
        {
            globalInstance.setLedOn(false);
        }
        else
        {
            globalInstance.setLedOn(true);

        }

        updateLED();
    }

    //FOR onBlinkModeChange button change
    @Override
    public void onBlinkModeChange(int mode) {


        // Only the stop case touches the icon; a non-zero mode just sets the flag. OnLED reads
        // this flag to choose command 13 or 118.
        if (mode == 0x00) {

            globalInstance.setBlinking(false);
            im_playBlinking.setBackground(getResources().getDrawable(R.drawable.play_grey));

        } else {
            globalInstance.setBlinking(true);

        }
    }

    //FOR SHOW BATTERY LEVEL !!!!
    @Override
    public void onBatteryStatusChange(int charging, boolean is_charge_st, int charge_cnt, int power) {


    }

    //FOR SHOW STATUS OF BLUE TOOTH !!!
    @Override
    public void onBLE_statusChange(int status) {


    }

    //FOR SHOW ENVIRONMENTAL CONDITION SENSOR STATUS  !!!!
    @Override
    public void onSensorChange(int sensor_id, int data) {


    }

    //FOR SHOW  lights_mode_change id  !!!!
    @Override
    public void onSettingsChange(int settings_id, int data) {


    }

    //FOR SHOW  VOLUME LEVEL  !!!!
    @Override
    public void onVolumeChange(int volume_level) {


    }

    //FOR onBluetoothDisabled  !!!!

    @Override
    public void onBluetoothDisabled(boolean isDisabled) {
        // Only true does anything: the disable button is restyled, command 113 is sent and this
        // screen is closed.
        if (isDisabled == true)
        {

            btn_disable.setBackground(getResources().getDrawable(R.drawable.round_cornor_button_red));
            btn_disable.setAlpha(0.6f);
            btn_disable.setText("DISABLED");
            BLEService.Ble_Mode=113;

            finish();
            SweetAlertDialog sd = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            sd.setContentText("Bluetooth has been disabled !");
            sd.setConfirmText("ok");
            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    System.out.println("Hello bluetooth shutdown triggered !!!111");

                    BLEService.Ble_Mode=113;
                    finish();

                }
            });
            System.out.println("Hello bluetooth shutdown triggered !!!");
        }
    }

    ///***********************************
    /// /**************** for using the layout as a menu***************///
    ///***********************************
    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.information_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The toolbar back arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {  /////this is for using back button in the toolbar!!!
            finish();
        }
        // Returns true for every item, so the other menu items are consumed here without any
        // action.
        return true;
    }
}
