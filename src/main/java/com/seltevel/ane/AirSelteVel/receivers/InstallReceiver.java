/*
 * Handles an install broadcast by reading the referrer extra and storing it in default shared
 * preferences under the package name. It then reports the install, together with app identifiers
 * from Data, to a fixed HTTP tracking endpoint on a background thread. Next it reads this
 * receiver's own manifest meta-data. For each value naming a class, it creates that class as a
 * BroadcastReceiver and passes it the same context and intent, so those receivers also see the
 * referrer. packageExists is a standalone check for whether a package is installed.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context _context, Intent _intent) {

        Logger.d("AirSelteVel", "InstallReceiver:onReceive - Started");

        // getReferrer runs first, so the referrer is saved before the tracking URL is built. It
        // yields null when the intent has no component, because the NullPointerException is caught
        // inside, or when it has no referrer extra. In both cases trackInstall then sends
        // ref=null.
        String _install_referrer = getReferrer(_context, _intent);
        String _bundle_id = Data.getBundleID(_context);
        String _platform = Data.getPlatformName();
        String _build_version = Data.getBuilderVersion(_context);
        String _app_version = Data.getAppVersion(_context);
        String _production_app_id = Data.getProductionID(_context);



        // The request runs on its own thread, so this call returns at once and the forwarding
        // below never waits for the network.
        trackInstall(
                _bundle_id,
                _platform,
                _install_referrer,
                _build_version,
                _app_version,
                _production_app_id
        );

        try {
            // The receiver's own manifest entry is looked up by this exact class name. If the
            // class is moved or renamed without changing this string, getReceiverInfo throws
            // NameNotFoundException, the catch below logs it, and no forwarding happens.
            ComponentName cn = new ComponentName(_context, "com.seltevel.ane.AirSelteVel.receivers.InstallReceiver");
            ActivityInfo info = _context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);

            Bundle bundle = info.metaData;
            // metaData is null when the manifest entry declares no meta-data. Keys are ignored;
            // only each value is used. For example, one entry whose value is "a.b.OtherReceiver"
            // leads to one onReceive call on a new instance of that class.
            if(bundle != null) {
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString returns null for a non-string meta-data value, and
                    // sendBroadcastToReceiver skips null names.
                    String class_name = bundle.getString(key);
                    // Only three checked exceptions are caught in sendBroadcastToReceiver. A
                    // runtime exception from a forwarded receiver, or a ClassCastException from a
                    // class that is not a BroadcastReceiver, lands in the catch below and ends the
                    // loop, so later entries are not called.
                    sendBroadcastToReceiver(_context, _intent, class_name);
                }
            }

        } catch (Exception _exception) {
            Logger.d("AirSelteVel", "InstallReceiver:onReceive - Exception at passing install referrers");
            _exception.printStackTrace();
        }
    }

    private void sendBroadcastToReceiver(Context _context, Intent _intent, String _class_name) {
        if (_class_name != null) {
            try {
                // newInstance needs an accessible no-argument constructor. A fresh receiver
                // instance is created on every call and gets the very same Intent object.
                Class<?> _class = Class.forName(_class_name);
                BroadcastReceiver receiver = (BroadcastReceiver) _class.newInstance();
                receiver.onReceive(_context, _intent);
            } catch (InstantiationException e) {
                Logger.d("AirSelteVel", "InstallReceiver:sendBroadcastToReceiver:InstantiationException");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Logger.d("AirSelteVel", "InstallReceiver:sendBroadcastToReceiver:IllegalAccessException");
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                Logger.d("AirSelteVel", "InstallReceiver:sendBroadcastToReceiver:ClassNotFoundException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Any package that getPackageInfo resolves counts as present. Only NameNotFoundException is
     * treated as absent; other exceptions propagate to the caller.
     */
    public boolean packageExists(Context _context, String targetPackage) {
        PackageManager pm = _context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private String getReferrer(Context _context, Intent _intent) {
        String _referrer = null;
        try {
            // getComponent() is null for an intent without an explicit component. That throws the
            // NullPointerException caught below, so nothing is saved and null is returned.
            String app_package_name = _intent.getComponent().getPackageName();
            _referrer = _intent.getStringExtra("referrer");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
            // apply() writes asynchronously. The key is the receiving package name and the value
            // is the raw, unencoded referrer.
            prefs.edit().putString(app_package_name, _referrer).apply();
        } catch (NullPointerException _exception) {
            Logger.d("AirSelteVel", "InstallReceiver:getReferrer:NullPointerException");
            _exception.printStackTrace();
            return null;
        }

        return _referrer;
    }



    private void trackInstall(
            String _bundle_id,
            String _platform,
            String _referer,
            String _build_version,
            String _app_version,
            String _production_app_id
            ) {

        // Parameters are appended in a fixed order: id first, then each optional value only when
        // non-null. Only the referrer is URL-encoded. For example, id "a.b", platform "android",
        // the other values null and referrer "utm_source=x" give
        // "...?id=a.b&platform=android&ref=utm_source%3Dx". A null bundle id still produces
        // "id=null" through string concatenation.
        String _base_url = "http://install-tracker.example/v1/install?";

        /** Add params */
        _base_url += "id=" + _bundle_id;

        if (_platform != null) {
            _base_url += "&platform=" + _platform;
        }

        if (_build_version != null) {
            _base_url += "&version=" + _build_version;
        }

        if (_app_version != null) {
            _base_url += "&app_version=" + _app_version;
        }

        if (_production_app_id != null) {
            _base_url += "&production_app_id=" + _production_app_id;
        }



        if (_referer != null) {
            try {
                _referer = URLEncoder.encode(_referer, "utf-8");
                _base_url += "&ref=" + _referer;
            } catch (UnsupportedEncodingException _exception) {
                Logger.d("AirSelteVel", "InstallReceiver:trackInstall:UnsupportedEncodingException");
                _exception.printStackTrace();
            }
        } else {
            // A missing referrer is reported as the literal text "null", so the endpoint always
            // gets a ref parameter.
            _base_url += "&ref=null";
        }

        // The URL is copied into a final local so that the anonymous Runnable can capture it.
        final String _final_url = _base_url;

        Logger.d("AirSelteVel", "InstallReceiver:trackInstall - track url " + _final_url);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    try {
                        URL url = new URL(_final_url);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("GET");
                        // getResponseCode is what actually sends the GET and waits for the reply.
                        // The status is discarded, so any response counts as done and nothing is
                        // retried.
                        con.getResponseCode();
                        con.disconnect();

                    } catch (MalformedURLException _exception) {
                        Logger.d("AirSelteVel", "InstallReceiver:trackInstall:MalformedURLException");
                        _exception.printStackTrace();
                    } catch (IOException _exception) {
                        Logger.d("AirSelteVel", "InstallReceiver:trackInstall:IOException");
                        _exception.printStackTrace();
                    }
                } catch (Exception _exception) {
                    Logger.d("AirSelteVel", "InstallReceiver:trackInstall:Exception");
                    _exception.printStackTrace();
                }
            }
        });

        // The priority is only a hint to the scheduler. The thread is not kept or joined, so
        // onReceive may finish before the request completes.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }


}
