package com.tortavia.clingsdk.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.network.ClingNetWorkService;

/**
 * This service defines the bluetooth and network service connection functions.
 */
public class BaseClingService extends Service {
    private String logTag = "ClingBaseService";
    protected ClingNetWorkService netWorkService = null;
    protected ClingCommunicatorService communicatorService = null;

    /**
     * Code to manage Service lifecycle.
     */
    protected final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            TagLogger.logInfo(logTag, "onServiceConnected() mBleServiceConnection entered.");
            communicatorService = ((ClingCommunicatorService.ClingBinder) service).getService();
            onBleServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            TagLogger.logInfo(logTag, "onServiceDisconnected().");
            communicatorService = null;
            onBleServiceDisconnected();
        }
    };

    /**
     * Code to manage Service lifecycle.
     */
    protected final ServiceConnection networkConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TagLogger.logInfo(logTag, "onServiceConnected() network entered.");
            netWorkService = ((ClingNetWorkService.NetworkBinder) iBinder).getService();
            if (!netWorkService.Init()) {
                TagLogger.logError(logTag, "Unable to initialize mClingNetWorkService");
                return;
            }
            onNetworkServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            netWorkService = null;
            onNetworkServiceDisconnected();
        }
    };

    /**
     * Connect to BLE GATT service succeeded.
     * This function should be overrode.
     */
    protected void onBleServiceConnected() {

    }

    /**
     * BLE GATT service disconnected.
     * This function should be overrode.
     */
    protected void onBleServiceDisconnected() {
    }

    /**
     * Connect to network service succeeded.
     * This function should be overrode.
     */
    protected void onNetworkServiceConnected() {
    }

    /**
     * Network service disconnected.
     * This function should be overrode.
     */
    protected void onNetworkServiceDisconnected() {
    }

    /**
     * Sleep helper function used in loop operations.
     *
     * @param mills
     */
    protected void sleep(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
