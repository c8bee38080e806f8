/*
 * Settings screen. It shows a fixed-size banner, opens the feedback email and the privacy policy
 * page, and binds three switches to appPrefs. Each setting is loaded from "DataSave" into appPrefs
 * with a default of true and shown on its switch. It is updated in appPrefs as the switch changes
 * and written back to "DataSave" in onPause under the same keys MainActivity reads.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import s1.g_2;

public class SettingActivity extends BaseActivity {
    private ColorStateList defaultTextColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Uses the fixed g_2.m instead of the width-based result of AppUtils.getAdSize used by the
        // other screens.
        loadAdBanner(
                this,
                AppUtils.getAdUnitId(this, R.string.ad_unit_id, appPrefs.isDeveloper()),
                g_2.m
        );

        LinearLayout LayoutSendFeedback = findViewById(R.id.LayoutSendFeedback);
        LayoutSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        LinearLayout LayoutPrivacyPolicy = findViewById(R.id.LayoutPrivacyPolicy);
        LayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                // WebViewActivity reads this "url" extra and loads it.
                intent.putExtra("url", getString(R.string.privacy_policy_url));
                startActivity(intent);
            }
        });
        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        // Reloading from "DataSave" makes the switch show the last saved value, overwriting any
        // unsaved value in appPrefs.
        appPrefs.setOpenBrowser(data.getBoolean("mOpenBrowser",true));
        final Switch openBrowserSwitch = findViewById(R.id.switchOpenBrowser);
        // Checked before the listener is attached, so setting the initial state does not fire the
        // listener.
        openBrowserSwitch.setChecked(appPrefs.isOpenBrowser());
        openBrowserSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Changes only appPrefs; nothing reaches storage until onPause.
                if (isChecked) {
                    appPrefs.setOpenBrowser(true);
                } else {
                    appPrefs.setOpenBrowser(false);
                }
            }
        });

        // Same load, display and listen pattern as the browser switch, for the vibration setting.
        appPrefs.setVibrationEnable(data.getBoolean("mVibrationEnable",true));
        final Switch vibrationEnableSwitch = findViewById(R.id.switchVibrationEnable);
        vibrationEnableSwitch.setChecked(appPrefs.isVibrationEnable());
        vibrationEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appPrefs.setVibrationEnable(true);
                } else {
                    appPrefs.setVibrationEnable(false);
                }
            }
        });

        // Same pattern again, for the camera setting.
        appPrefs.setCameraBack(data.getBoolean("mCameraBack",true));
        final Switch cameraBackSwitch = findViewById(R.id.switchCameraBack);
        cameraBackSwitch.setChecked(appPrefs.isCameraBack());
        cameraBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appPrefs.setCameraBack(true);
                } else {
                    appPrefs.setCameraBack(false);
                }
            }
        });

        // The switches take the text colors of the feedback label so all rows look alike.
        defaultTextColors = ((TextView) findViewById(R.id.sendFeedbackTextView)).getTextColors();
        ((Switch) findViewById(R.id.switchOpenBrowser)).setTextColor(defaultTextColors);
        ((Switch) findViewById(R.id.switchVibrationEnable)).setTextColor(defaultTextColors);
        ((Switch) findViewById(R.id.switchCameraBack)).setTextColor(defaultTextColors);
    }

    @Override
    protected void onPause() {
        // super.onPause first stores BaseActivity's values; this method then adds the three
        // settings with a separate asynchronous apply.
        super.onPause();
        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("mOpenBrowser", appPrefs.isOpenBrowser());
        editor.putBoolean("mVibrationEnable", appPrefs.isVibrationEnable());
        editor.putBoolean("mCameraBack", appPrefs.isCameraBack());

        editor.apply();
    }
}
