/*
 * On creation the activity forces English resources for non-Chinese locales. It then checks each
 * entry of EvtevelLoader.mustPermissions and finishes at once if all are granted. Otherwise, on
 * Android 6.0+ the first visit shows an explanation screen whose buttons trigger the request.
 * Later visits, tracked by the hasRequestPermission preference, and older systems request straight
 * away. requestMustPermissions uses request code 100, which onRequestPermissionsResult matches;
 * after a denial the activity either finishes or switches to a second screen that sends the user
 * to the app's system settings.
 */
package com.selnoVio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.dmservice.Util;
import com.selnoVio.vigameloader.R;

import java.util.Locale;

/**
 * Checks the required permissions from EvtevelLoader.mustPermissions, explains and requests any
 * that are missing, and finishes itself once nothing more can be done.
 */
public class PermissionActivity extends Activity {

    private String language;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断系统语言,设置界面语言

        language = Locale.getDefault().getLanguage();
        // Only the language code is tested, so any Chinese locale keeps the default resources and
        // every other locale gets English. The switch happens before super.onCreate and before any
        // layout is set.
        if (language.contains("zh")) {
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = Locale.ENGLISH;
            getBaseContext().getResources().updateConfiguration(conf, dm);
        }


        super.onCreate(savedInstanceState);

        boolean hasAllRequiredPermissions = true;
        // Stops at the first missing permission. With an empty list the flag stays true and the
        // activity finishes.
        if (EvtevelLoader.mustPermissions.length > 0) {
            for (String permission : EvtevelLoader.mustPermissions) {
                boolean hasPermission = false;
                // Below Android 6.0, permissions are checked through PackageManager against this
                // package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // check permission granted
                    hasPermission = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    // check permission
                    hasPermission = getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                }

                if (hasPermission) {
                    // do nothing
                } else {
                    hasAllRequiredPermissions = false;
                    break;
                }
            }
        }

        if (!hasAllRequiredPermissions) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // android 6.0+
                // if has requested once
                SharedPreferences sharedPref = this.getSharedPreferences("defaultPrefs", Context.MODE_PRIVATE);
                // requestMustPermissions writes this flag, so only the first visit on 6.0+ reaches
                // the explanation screen.
                boolean hasRequestedPermissions = sharedPref.getBoolean("hasRequestPermission", false);
                if (hasRequestedPermissions) {
                    requestMustPermissions(this);
                } else {
                    // 首次进入
                    setContentView(R.layout.activity_permission);
                    final ImageView btnConfirm = (ImageView)findViewById(R.id.btn_confirm);
                    if (!language.contains("zh")) {
                        btnConfirm.setImageResource(R.drawable.wb_english_permission_open);
                    }

                    //所有 必须权限
                    String s = "";
                    // The order of joining does not matter because only substring tests follow.
                    // For example, android.permission.READ_PHONE_STATE contains PHONE, so the
                    // phone row stays visible. A row is hidden when no required name contains its
                    // keyword.
                    for (int i = EvtevelLoader.mustPermissions.length - 1; i >= 0; i--) {
                        s+=EvtevelLoader.mustPermissions[i];
                    }
                    if (!s.contains("STORAGE")) {
                        findViewById(R.id.layout_storage).setVisibility(View.GONE);
                    }
                    if (!s.contains("PHONE")) {
                        findViewById(R.id.layout_phone).setVisibility(View.GONE);
                    }
                    if (!s.contains("LOCATION")) {
                        findViewById(R.id.layout_location).setVisibility(View.GONE);
                    }
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestMustPermissions(PermissionActivity.this);
                        }
                    });


                    // Closing the screen still triggers the request, just as the confirm button
                    // does.
                    findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestMustPermissions(PermissionActivity.this);
                        }
                    });
                }
            } else {
                requestMustPermissions(this);
            }
        } else {
            this.finish();
        }
    }

    /**
     * The result is delivered to the activity passed in, so only PermissionActivity handles code
     * 100 through the override below.
     */
    public static void requestMustPermissions(Activity context) {
        String[] permissions = EvtevelLoader.mustPermissions;

        Log.d("Vigameload", permissions.toString());

        // With an empty list nothing is requested and the flag is not written.
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(context, permissions, 100);

            SharedPreferences sharedPref = context.getSharedPreferences("defaultPrefs", Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is stored before the next onCreate can read
            // it.
            sharedPref.edit().putBoolean("hasRequestPermission", true).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("PermissionActivity", "onRequestPermissionsResult:requestCode = " + requestCode);

        // Only code 100 is handled, and other request codes are ignored. If grantResults is empty,
        // as when the request is interrupted, isAllSuccess stays true and the activity finishes.
        switch (requestCode) {
            case 100: {
                boolean isAllSuccess = true;
                for (int i = 0; i < grantResults.length; i++) {
                    Log.d("PermissionActivity", "permission = " + permissions[i] + ", grantResult = " + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isAllSuccess = false;
                        if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                            // A denied READ_PHONE_STATE is also reported to
                            // Util.permissionReadPhoneDenied. Other denials only clear the flag.
                            Util.permissionReadPhoneDenied();
                        }
                    }
                }
                if (!isAllSuccess) {
                    // show the settings guide once any required permission may no longer be asked for
                    boolean isChecked = false;
                    for (String permission : EvtevelLoader.mustPermissions) {
                        // only a permission still denied can be beyond asking
                        if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                            continue;
                        // Before Android 6.0 this stays false, so any permission still missing
                        // leads to the guide. On 6.0+ the system returns false for a denied
                        // permission once the user has asked not to be asked again, and only then
                        // does the guide appear.
                        boolean shouldShowRequestPermissionRationale = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permission);
                        }
                        if (!shouldShowRequestPermissionRationale) {
                            isChecked = true;
                            break;
                        }
                    }

                    if (isChecked) {
                        showPermissionGuide();
                    } else {
                        // The permission is denied but can still be asked for, so the activity
                        // finishes without a further prompt. On its next visit it requests
                        // straight away because the flag is set.
                        finish();
                    }
                } else {
                    finish();
                }
            } break;
        }
    }

    private void showPermissionGuide() {
        // Switches to a second layout and hides rows by the same keyword test as onCreate, using
        // that layout's own row ids.
        setContentView(R.layout.activity_permission2);
        final ImageView btnConfirm = (ImageView)findViewById(R.id.img_to_open);
        if (!language.contains("zh")) {
            btnConfirm.setImageResource(R.drawable.wb_english_permission_open);
        }
        //所有 必须权限
        String s = "";
        for (int i = EvtevelLoader.mustPermissions.length - 1; i >= 0; i--) {
            s+=EvtevelLoader.mustPermissions[i];
        }
        if (!s.contains("STORAGE")) {
            findViewById(R.id.layout2_storage).setVisibility(View.GONE);
        }
        if (!s.contains("PHONE")) {
            findViewById(R.id.layout2_phone).setVisibility(View.GONE);
        }
        if (!s.contains("LOCATION")) {
            findViewById(R.id.layout2_location).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first, then opens this app's details page in system settings, addressed
                // by a package-scheme URI built from the package name.
                PermissionActivity.this.finish();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.this.finish();
            }
        });
        TextView tv_path = (TextView) findViewById(R.id.tv_path);
        // The layout's text serves as a format string, and its placeholder is filled with the app
        // label.
        String str = tv_path.getText().toString();
        String appName = getAppName();
        tv_path.setText(String.format(str, appName));
    }

    private String getAppName() {
        // Stays empty when the package lookup throws NameNotFoundException, so the path text then
        // gets an empty app name.
        String appName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
}
