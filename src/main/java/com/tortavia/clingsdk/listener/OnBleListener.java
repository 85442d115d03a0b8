package com.tortavia.clingsdk.listener;

import com.tortavia.clingsdk.model.DayTotalDataModel;

/**
 * Listeners of the band: registration, connection, scan, synced data, firmware and file download.
 */
public interface OnBleListener {

    interface OnRegisterDeviceListener {
        void onRegisterDeviceSucceed();
        void onRegisterDeviceFailed(int errorCode, String errorMsg);
    }

    interface OnDeregisterDeviceListener {
        void onDeregisterDeviceSucceed();
        void onDeregisterDeviceFailed(int errorCode, String errorMsg);
    }

    interface OnDeviceConnectedListener {
        void onDeviceConnected();
        void onDeviceDisconnected();
        /**
         * deviceInfo is untyped, so implementers must know its runtime type before casting.
         */
        void onDeviceInfoReceived(Object deviceInfo);
    }

    interface OnScanDeviceListener {
        /**
         * The device list also arrives as Object and must be cast.
         */
        void onBleScanUpdated(Object deviceList);
    }

    interface OnBleDataListener {
        void onGotSosMessage();
        /**
         * Progress and minute data arrive as Object; only onGetDayTotalData passes a typed model.
         */
        void onDataSyncingProgress(Object progress);
        void onDataSyncedFromDevice();
        void onDataSyncingMinuteData(Object minuteData);
        void onGetDayTotalData(DayTotalDataModel dayTotalDataModel);
    }

    interface OnUpgradeFirmwareListener {
        void onFirmwareUpgradeSucceeded();
        void onFirmwareUpgradeFailed(int errorCode, String errorMsg);
        void onFirmwareSpaceNotEnough();
        void onFirmwareUpgradeProgress(double progress);
        /**
         * Download and upgrade report separately: download as a byte count, upgrade as a double.
         */
        void onFirmwareDownloadProgress(long bytes);
        void onFirmwareDownloadSucceeded();
        void onFirmwareDownloadFailed(int errorCode, String errorMsg);
    }

    /**
     * Its methods report a file download and the band link's state while it runs.
     */
    interface OnBleFildDownloadListener {
        void onFileDownloadSucceeded();
        void onFileDownloadFailed(int errorCode, String errorMsg);
        void onFileDownloadProgress(double progress);
        void onFileDownloadBleConnected();
        void onFileDownloadBleDisconnected();
    }
}
