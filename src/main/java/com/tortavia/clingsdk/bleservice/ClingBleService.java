/*
 * Manages a single Bluetooth LE link to a device: it scans for matching advertisers, connects
 * through a GATT client, discovers the sport service's four write and four read characteristics,
 * and enables notifications on the read ones one descriptor write at a time. Outgoing packets go
 * into a queue; each packet's two-byte prefix selects the write characteristic and the next 20
 * bytes are written. A worker thread polls once per pass and keeps connection and alarm records,
 * and a disconnect closes the GATT handle and starts a new scan. Almost all connection state is
 * static, so every instance shares the same device, GATT handle, characteristics and flags.
 */
package com.tortavia.clingsdk.bleservice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.devicemodel.SEND_PACKET_STATE;
import com.tortavia.clingsdk.model.ClingBleAlarmConnectionModel;
import com.tortavia.clingsdk.model.ClingBleConnectionModel;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.util.BaseClingService;
import com.tortavia.clingsdk.util.DisconnectRecorder;
import com.tortavia.clingsdk.util.PrefsManager;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Subclasses supply lookupAddress and releaseResources and may override the empty hooks (onPoll,
 * onIdleTick, onDeviceFound, onCharacteristicData, onAlarmModelUpdated and others) to react to
 * scan, link and data events.
 */
public abstract class ClingBleService extends BaseClingService {
	
	private static final String TAG = ClingBleService.class.getSimpleName();
	public static boolean mbEnableDebug = false;
	
	/**
	 * Set by connectBleDevice from the adapter's remote device; connectRunnable opens the GATT
	 * client on it and the RSSI callback updates its entry in the found list.
	 */
	protected static BluetoothDevice connectedDevice = null;
	protected static Handler timeoutHandler = null;
    
    /**
     * Counts GATT handles opened in connectRunnable minus those closed in closeGatt2; it only
     * feeds logConnectionCount.
     */
    private int connectCount = 0;  
    
	// Binder given to clients
	protected IBinder binder;
	
	/**
	 * Created in onCreate and filled by scan results and bonded devices; the add and lookup
	 * methods lock on this list while they walk it.
	 */
	public ArrayList<BluetoothDeviceInfo> mFoundDeviceInfo;
	
	
	protected static BluetoothManager bluetoothManager;
	protected static BluetoothAdapter 	bluetoothAdapter;
	protected static String 			deviceAddress;
	protected static BluetoothGatt 				bluetoothGatt;
	protected static BluetoothGattService 		gattService;
    protected static boolean servicesDiscovered = false;
    public static long mLastConnectedTimestamp = 0;
	/**
	 * Bytes written per Tx characteristic write; each queued packet holds two more bytes, the
	 * prefix that selects the characteristic.
	 */
	protected 	final int maxPacketLength = 20;
	protected 	final int maxWriteLength = maxPacketLength;
	protected 	final int maxReadLength = maxPacketLength;
	/**
	 * Holds the same 5000 ms that sendDescriptorWrite passes as a literal when it arms
	 * descriptorTimeoutRunnable.
	 */
	protected 	final int descriptorTimeout = 5000;
	/**
	 * Each Rx and Tx characteristic field is filled in onServicesDiscovered and stays null until
	 * then, so the read and write helpers check for null first.
	 */
	protected 	static BluetoothGattCharacteristic	rx0Characteristic;	//Rx0, read 0
	protected 	static BluetoothGattCharacteristic	rx1Characteristic;	//Rx1, read 1
	protected 	static BluetoothGattCharacteristic	rx2Characteristic;  //Rx2, read 2
    protected 	static BluetoothGattCharacteristic	rx3Characteristic;  //Rx3, read 3
	protected 	static BluetoothGattCharacteristic	tx0Characteristic;	//Tx0, write 0
	protected 	static BluetoothGattCharacteristic	tx1Characteristic;	//Tx1, write 1
	protected 	static BluetoothGattCharacteristic	tx2Characteristic;	//Tx2, write 2
    protected 	static BluetoothGattCharacteristic	tx3Characteristic;	//Tx3, write 3
	
	/**
	 * Values of mConnectionState: CONNECTING is set by connectBleDevice, CONNECTED by the connect
	 * callback and service discovery, and DISCONNECTED by the disconnect paths.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	
	/**
	 * Set once all eight characteristics are found; together with four successful descriptor
	 * writes it gates the CHARACTERISTIC_READY broadcast.
	 */
	protected static boolean allCharacteristicsFound;
	/**
	 * Name of the device last chosen for connection; the scan callback reconnects to an advertiser
	 * with this exact name, and records use it when no pending key exists.
	 */
	protected static String lastDeviceName;
	private static Handler mainHandler;
	public static int 		mConnectionState = STATE_DISCONNECTED;	
	/**
	 * True from scanLeDevice until stopLeScanDevice, so a second scanLeDevice call returns at once
	 * while a scan runs.
	 */
	public static boolean 	mScanning;
	
	/**
	 * This class sends CONNECTED, CHARACTERISTIC_READY and DISCONNECTED, each as an intent that
	 * carries only the action.
	 */
	public final static String ACTION_GATT_CONNECTED =			"com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = 		"com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_GATT_CHARACTERISTIC_READY= "com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CHARACTERISTIC_READY";
	public final static String ACTION_RX0_DATA_AVAILABLE =     	"com.tortavia.cling.bleservice.ClingBleService.ACTION_RX0_DATA_AVAILABLE";
	public final static String ACTION_RX1_DATA_AVAILABLE =     	"com.tortavia.cling.bleservice.ClingBleService.ACTION_RX1_DATA_AVAILABLE";
	public final static String ACTION_RX2_DATA_AVAILABLE =     	"com.tortavia.cling.bleservice.ClingBleService.ACTION_RX2_DATA_AVAILABLE";
    public final static String ACTION_RX3_DATA_AVAILABLE =      "com.tortavia.cling.bleservice.ClingBleService.ACTION_RX3_DATA_AVAILABLE";
	public final static String ACTION_CHARACTERISTIC_CHANGE =  "com.tortavia.cling.bleservice.ClingBleService.ACTION_CHARACTERISTIC_CHANGE";
	
	public final static String EXTRA_DATA = "com.tortavia.cling.bleservice.ClingBleService.EXTRA_DATA";
	
	
	//Read 0
	public final static UUID UUID_RX0 = UUID.fromString(BleUuids.read0Char);
	//Read 1
	public final static UUID UUID_RX1 = UUID.fromString(BleUuids.read1Char); 
	//Read 2
	public final static UUID UUID_RX2 = UUID.fromString(BleUuids.read2Char);
	//Read 3
    public final static UUID UUID_RX3 = UUID.fromString(BleUuids.read3Char);
	//Write 0
	public final static UUID UUID_TX0 = UUID.fromString(BleUuids.write0Char);
	//Write 1
	public final static UUID UUID_TX1 = UUID.fromString(BleUuids.write1Char);
	//Write 2
	public final static UUID UUID_TX2 = UUID.fromString(BleUuids.write2Char);
    //Write 3
    public final static UUID UUID_TX3 = UUID.fromString(BleUuids.write3Char);
	
	/**
	 * Successful descriptor writes since the last service discovery; at 4 with
	 * allCharacteristicsFound set it fires the ready step and goes back to 0.
	 */
	protected static int descriptorWriteCount = 0;
	/**
	 * The packet whose write is in flight; null means nothing is pending, and
	 * onCharacteristicWrite sets its sent flag when the write succeeds.
	 */
	private static SEND_PACKET_STATE currentPacket = null;
	ArrayList<byte[]> rxPackets = new ArrayList<byte[]>();
	/**
	 * FIFO of outgoing packets, each a two-byte characteristic prefix followed by the payload;
	 * bleSendNextPacket takes from the front.
	 */
	ArrayList<byte[]> txPackets = new ArrayList<byte[]>();
	
	/**
	 * Set true when a discovery timeout forces a disconnect; the disconnect callback sets it
	 * false, which keeps the 20 s fallback from running the cleanup a second time.
	 */
	private static Boolean connectionLock = false; 
	/**
	 * Seconds at onCreate; alarm lookups only see records newer than this.
	 */
	private static long serviceStartTime;
	/**
	 * Milliseconds at the last writeCharacteristic, kept only while writeLatencyEnabled is on, for
	 * the latency callback.
	 */
	private static long writeStartTime = 0;
	
    private static WriteLatencyCallback writeLatencyCallback = null;
    /**
     * Called from onCharacteristicWrite with the milliseconds between writeCharacteristic and its
     * success callback, only when writeLatencyEnabled is on and a callback is registered.
     */
    public static interface WriteLatencyCallback {
        void onWriteLatency(double latency);
    }
    //call back for BLE connected or disconnected
    private static BleConnectionCallback bleConnectionCallback = null;
    /**
     * Notified each time the connection record is saved, both from handleConnected and from
     * updateConnectionRecord.
     */
    public static interface BleConnectionCallback
    {
		void onConnectionRecordChanged();
    }
    
    /**
     * The scan runs for 60 s before stopScanRunnable fires; discovery gets 10 s after connecting;
     * a forced disconnect gets 20 s before cleanup runs anyway.
     */
    private static final long DEFAULT_SCAN_PERIOD 		= 60000L;
    private static final long DISCONNECT_PERIOD 		= 20000L;
    private static final long DISCOVER_PERIOD 			= 10000L;
	/**
	 * Volatile because the worker thread reads it and onDestroy sets it on another thread; setting
	 * it ends the loop after the current pass.
	 */
	private volatile boolean threadStopped 				= false;
	/**
	 * True between saveConnectedRecord and saveDisconnectedRecord; each of the two checks it, so
	 * repeated connects or timeouts do not write duplicate records.
	 */
	protected static boolean	recordingConnection 	= false;
	private static boolean needsWorkerThread = false;
	private static boolean startCommandHandled = false;
    /**
     * Seconds; the worker thread compares the current time against it to decide when the trinket
     * timeout has passed, and moves it forward to delay that check.
     */
    private static long		lastRecordTime;
    /**
     * Coordinates of the last address lookup; resolveAddress repeats the lookup only when the
     * position moves more than 0.01 from these.
     */
    private double lastLatitude;
    private double lastLongitude;
    /**
     * When true, stopScanRunnable restarts the scan at expiry instead of stopping it;
     * startReconnectThread sets it.
     */
    protected static Boolean scanLock = false;
    /**
     * Posted 10 s after each connect and removed when services are discovered, so it only acts on
     * a link whose discovery never completed.
     */
    private static Runnable discoverTimeoutRunnable = null;
    private static Runnable disconnectTimeoutRunnable = null;
	
    /**
     * Connect callbacks minus disconnect callbacks; a value above 1 after a connect is logged as
     * an error.
     */
    private int connectTimes = 0; 
    
    /**
     * Descriptor writes waiting to be sent; the head is the write in flight, and onDescriptorWrite
     * removes it before sending the next, so one write is outstanding at a time.
     */
    private Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<BluetoothGattDescriptor>();
    
	
	/**
	 * Logs every found device under the list's lock.
	 */
	private synchronized void logFoundDevices() {
		synchronized(mFoundDeviceInfo){
	    	if(mFoundDeviceInfo != null ){
	    		for (BluetoothDeviceInfo info : mFoundDeviceInfo) 
	    			TagLogger.logInfo(TAG, info.toString());
	    	}
		}
	}
	
	/**
	 * Splits the newest alarm record at midnight: if it began before today, its duration is closed
	 * at today's start and it is saved again as a record beginning today with zero duration and a
	 * fresh address.
	 */
	private void refreshAlarmRecord() {
		ClingDatabaseHelper dbHelper = ClingDatabaseHelper.getInstance();
		
		ClingBleAlarmConnectionModel alarmModel;
		alarmModel = dbHelper.getLatestBleAlarmAfter(serviceStartTime);
			
		if (alarmModel != null) {
			PrefsManager prefsManager = PrefsManager.getInstance();
			long todayStartTime = TimeUtils.getTodayBeginTime();
			// Example: a record stamped 3600 s before today's start gets mlDuration 3600, then
			// mlTimeStamp is set to today's start and mlDuration to 0.
			if (alarmModel.mlTimeStamp < todayStartTime) {
				alarmModel.mlDuration = todayStartTime - alarmModel.mlTimeStamp;
				dbHelper.saveBleAlarm(dbHelper.getWritableDatabase(), alarmModel);				
				
				alarmModel.mdLat = prefsManager.getLastLatitude();
				alarmModel.mdLng = prefsManager.getLastLongitude();
				alarmModel.mstrAddress = resolveAddress(alarmModel.mdLat, alarmModel.mdLng, true);
	            
				alarmModel.mlTimeStamp = todayStartTime;
				alarmModel.mlDuration = 0;
				dbHelper.saveBleAlarm(dbHelper.getWritableDatabase(), alarmModel);				
			}
		}
	}
	
	/**
	 * Empty hook called once per worker-thread pass, after onPoll.
	 */
	protected void onIdleTick() {

	}
	
	//save connect record thread start
    private void startConnectionRecordThread() {
  		// Runs saveConnectedRecord on a new thread because it queries the database and may call
  		// the address lookup.
  		new Thread(new Runnable() {
  			@Override	
  		    public void run() {
  				saveConnectedRecord();
  		    }
  		}).start();
    }

    //save connect record
    private void saveConnectedRecord() {
        // The flag makes the method run once per connection; a later call while recording does
        // nothing.
        if (!recordingConnection) {
            recordingConnection = true;
            // Closes the duration of the latest disconnected alarm before the connected record is
            // created.
            recordConnectionEvent(false, true);
        	
            lastRecordTime = TimeUtils.getCurrentTimeSeconds();
            
            PrefsManager prefs = PrefsManager.getInstance();
            ClingBleAlarmConnectionModel bleAlarm = new ClingBleAlarmConnectionModel();
            bleAlarm.mlTimeStamp = lastRecordTime;
            bleAlarm.mbConnected = true;
    		bleAlarm.mdLat = prefs.getLastLatitude();
    		bleAlarm.mdLng = prefs.getLastLongitude();
    		bleAlarm.mstrAddress = resolveAddress(bleAlarm.mdLat, bleAlarm.mdLng, true);
    		SessionState session = SessionState.getInstance();
			// Device id order: pending key from the scan, then lastDeviceName, then the default
			// prefix-plus-suffix name, and finally the fixed text below if all of these are null.
			if (session.pendingKey != null && session.pendingKey.length() > 0)
				bleAlarm.mstrClingId = session.pendingKey;
			else if (lastDeviceName != null && lastDeviceName.length() > 0)
				bleAlarm.mstrClingId = lastDeviceName;
			else
				bleAlarm.mstrClingId = buildDefaultDeviceName();
            if (bleAlarm.mstrClingId == null)
            	bleAlarm.mstrClingId = "Cling Device";
            // The new model goes only to onAlarmModelUpdated; this method does not write it to the
            // database itself.
            onAlarmModelUpdated(bleAlarm);
        }
    }
    
    /**
     * Empty hook that receives each new or updated alarm model.
     */
    protected void onAlarmModelUpdated(ClingBleAlarmConnectionModel bleAlarm){
    	
    }
    
    private void stopConnectionRecordThread() {
  		// Runs saveDisconnectedRecord on a new thread, for the same database and lookup work.
  		new Thread(new Runnable() {
  			@Override	
  		    public void run() {
  				saveDisconnectedRecord();
  		    }
  		}).start();
    }
    
    private void saveDisconnectedRecord() {
        // Runs only while a connected record is open, which makes it the match of
        // saveConnectedRecord.
        if (recordingConnection) {
            recordingConnection = false;
            // Fixes the final duration of the latest connected alarm before the disconnected
            // record is created.
            recordConnectionEvent(true, true);
            
            PrefsManager prefs = PrefsManager.getInstance();
            ClingBleAlarmConnectionModel bleAlarm = new ClingBleAlarmConnectionModel();
            bleAlarm.mlTimeStamp = TimeUtils.getCurrentTimeSeconds();
            bleAlarm.mbConnected = false;
    		bleAlarm.mdLat = prefs.getLastLatitude();
    		bleAlarm.mdLng = prefs.getLastLongitude();
    		bleAlarm.mstrAddress = resolveAddress(bleAlarm.mdLat, bleAlarm.mdLng, true);
    		SessionState session = SessionState.getInstance();
    		// Only the session's pending key names this record, with the fixed fallback text when
    		// it is null.
    		bleAlarm.mstrClingId = session.pendingKey;
            if (bleAlarm.mstrClingId == null)
            	bleAlarm.mstrClingId = "Cling Device";
            onAlarmModelUpdated(bleAlarm);
        }
    }
	
	/**
	 * Maps a queued packet to a write characteristic index 0 to 3 from its first two bytes, or
	 * returns -1 for a packet shorter than 2 bytes or an unknown prefix.
	 */
	private int parseCharacteristicIndex(byte[] packet) {
		if (packet.length < 2) {
			TagLogger.logError(TAG, String.format("invalid Packet, length=%d", packet.length));
			return -1;
		}
		
		// Java formats each byte with %02X as unsigned, so bytes 0x1A and 0xFF become "1AFF"; the
		// match against the short UUIDs ignores case.
		String shortUuid = String.format("%02X%02X", packet[0], packet[1]);
		
		//check which write char the packet is for
		if (shortUuid.compareToIgnoreCase(BleUuids.write0Short) == 0)
			return 0;
		else if (shortUuid.compareToIgnoreCase(BleUuids.write1Short) == 0)
			return 1;
		else if (shortUuid.compareToIgnoreCase(BleUuids.write2Short) == 0)
			return 2;
		else if (shortUuid.compareToIgnoreCase(BleUuids.write3Short) == 0)
			return 3;
		else {
			TagLogger.logError(TAG, String.format("invalid UUID: %02X%02X", packet[0], packet[1]));
			return -1;
		}
	}
	
	/**
	 * Returns the stored abbreviated address, first running a new lookup when retry is set and the
	 * stored address is not dirty, or when the position has moved.
	 */
	private String resolveAddress(double lat, double lng, boolean retry) {
		PrefsManager prefsManager = PrefsManager.getInstance();
		// Example: with lastLatitude 10.000, a lat of 10.015 differs by 0.015 and passes the 0.01
		// test, so the lookup runs and the stored coordinates move to 10.015.
		if ((retry && !prefsManager.isAddressDirty()) || 
			(Math.abs(lat - lastLatitude) > 0.01) || 
			(Math.abs(lng - lastLongitude) > 0.01)) {
			lastLatitude = lat;
			lastLongitude = lng;
			
			try {
				// The lookup's return value is not used; its exceptions are caught, so the caller
				// gets whatever abbreviated address PrefsManager already holds.
				lookupAddress(lat, lng);				
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
		return PrefsManager.getInstance().getLastAbbrAddress();		
	}
	
    /**
     * Subclasses implement the lookup; resolveAddress reads the outcome only from
     * PrefsManager.getLastAbbrAddress, not from this return value.
     */
    protected abstract String lookupAddress(double lat, double lng);
	
	//called with the data of a read or changed characteristic
	protected void onCharacteristicData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	/**
	 * Updates the single connection record with the current loss time and any failure status, then
	 * saves it and notifies the callback.
	 */
	private void updateConnectionRecord(int status, boolean disconnected) {
		SessionState session = SessionState.getInstance();
		// Skipped unless handleConnected has made a record and set the timestamp above this fixed
		// threshold; a disconnect resets the timestamp to 0, so later calls do nothing until the
		// next connect.
		if ((connectionRecord != null) && (mLastConnectedTimestamp > 1388505600L)) {
			if (disconnected)
				mLastConnectedTimestamp = 0;
			
			// Failure codes are put in front of earlier ones: status 8 after a stored "5" gives
			// "8,5".
			if (status != BluetoothGatt.GATT_SUCCESS) {
				String statusCode = String.valueOf(status);
				if (connectionRecord.mstrStatusCode == null)
					connectionRecord.mstrStatusCode = statusCode;
				else
					connectionRecord.mstrStatusCode = statusCode + "," + connectionRecord.mstrStatusCode;
			}
			
			connectionRecord.mlLostTimestamp = TimeUtils.getCurrentTimeSeconds();
			
			DisconnectRecorder.saveDisconnect(connectionRecord);
			if (bleConnectionCallback != null) {
				bleConnectionCallback.onConnectionRecordChanged();
			}
		}		
	}
	
	//implements callback methods for GATT events that the app cares about.  For example,connection change and services discovered.
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
 
        //on connection state change
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			// Three cases: a disconnect runs the full cleanup, any other failed status records it
			// and asks for a disconnect, and a successful connect starts discovery with its
			// timeouts.
			try {
				TagLogger.logInfo(TAG, String.format("onConnectionStateChange() Entered., status = %d, newstate= %d", status, newState));
				
				// Clearing the in-flight packet on any state change lets packetSentConfirmed
				// return true again.
				currentPacket = null;
				
				
                // Adopts the callback's gatt when none is held, so the disconnect and discovery
                // paths have a handle.
                if (bluetoothGatt == null) {
                    bluetoothGatt = gatt;
                }
                
                SessionState session = SessionState.getInstance();
				// The disconnect path runs under connectionLock so that it and the 20 s fallback
				// do not both run the cleanup.
				if (newState == BluetoothProfile.STATE_DISCONNECTED ) {	//DISCONNECTED			
					synchronized(connectionLock){
						// Setting this false makes a pending disconnectTimeoutRunnable skip its
						// cleanup.
						connectionLock = false;
                        PrefsManager.getInstance().incrementDisconnectCount();
                        
                        //disconnect the previous gatt if it is another one
                        connectTimes--;
                        // A disconnect for a different gatt than the one held also disconnects the
                        // held one.
                        if (bluetoothGatt != null && !bluetoothGatt.equals(gatt)){
                        	TagLogger.logInfo(TAG, "disconnect last connection");
                        	bluetoothGatt.disconnect();
                        }
                        
                        TagLogger.logInfo(TAG, "(dis)connect times = " + connectTimes);
                        
						// Passing true resets mLastConnectedTimestamp, so the record is finished
						// and not updated again.
						updateConnectionRecord(status, true);						
						mConnectionState = STATE_DISCONNECTED;
						servicesDiscovered = false;				
						handleDisconnected();	
					}
				} else if (BluetoothGatt.GATT_SUCCESS != status) {	//ERROR
					// A failed status on a non-disconnect event is recorded, and cleanup is left
					// to the DISCONNECTED callback that gatt.disconnect() leads to.
					TagLogger.logInfo(TAG, "status not success, gatt disconnecting");
					updateConnectionRecord(status, false);
					gatt.disconnect();
				} else if(newState == BluetoothProfile.STATE_CONNECTED) {//CONNECTED  
					// Opens the connected alarm record on a background thread.
					startConnectionRecordThread();
					connectTimes++;
					TagLogger.logInfo(TAG, "connect times = " + connectTimes);
					if (connectTimes > 1)
						TagLogger.logError(TAG, "connect times larger than 1, = " + connectTimes);
					
					mConnectionState = STATE_CONNECTED;
					// Broadcast before discovery, so listeners learn of the link before the
					// characteristics are ready.
					sendBroadcastAction(ACTION_GATT_CONNECTED);
					
					// Attempts to discover services after successful connection.
					mainHandler.postDelayed( new Runnable() {
						@Override
						public void run() {
		        			// Runs 600 ms after the connect callback on mainHandler, and clears
		        			// servicesDiscovered so the discovery timeout checks the new attempt.
		        			if (gatt != null) {
		        				servicesDiscovered = false;
		        				boolean b = gatt.discoverServices();
		        				TagLogger.logNotice(TAG, "Attempting to start service discovery:" + b);
		        			}
		        		}
					}, 600L);
	          
		        	// After DISCOVER_PERIOD without onServicesDiscovered, disconnects and arms a
		        	// 20 s fallback that runs the cleanup itself in case no disconnect callback
		        	// arrives.
		        	discoverTimeoutRunnable = new Runnable() {
		        		@Override
		        		public void run() {
		        			TagLogger.logInfo(TAG, "gatt discover services timeout, check discover status: " + servicesDiscovered);
		        			if (!servicesDiscovered) {
		        				TagLogger.logInfo(TAG, "gatt discover services timeout, check gatt: " + gatt);
			        			if (gatt != null) {
			        				TagLogger.logInfo(TAG, "gatt discover services timeout, disconnect device now...");
			        				gatt.disconnect();
			        				
			        				if (disconnectTimeoutRunnable != null)
			        					mainHandler.removeCallbacks(disconnectTimeoutRunnable);
		        					// Marks the forced disconnect as pending; the disconnect
		        					// callback clears it, and then the fallback only returns.
		        					connectionLock = true;
		        					disconnectTimeoutRunnable = new Runnable() {
		        						@Override
		        						public void run() {
		        							synchronized(connectionLock) {
		        								if (connectionLock) {
		        									mConnectionState = STATE_DISCONNECTED;
		        									servicesDiscovered = false;				
		        									handleDisconnected();
		        		
		        								}
		        							}
		        						}
		        					};
		        					mainHandler.postDelayed(disconnectTimeoutRunnable, DISCONNECT_PERIOD);
			        			}
		        			}
		        		}
		        	};
		        	// onServicesDiscovered removes this runnable, so it fires only if discovery
		        	// never reports back.
		        	mainHandler.postDelayed(discoverTimeoutRunnable, DISCOVER_PERIOD);		        	
					
					// Stores the device's name, or lastDeviceName when the device reports none, in
					// the session.
					session.lastMessage = gatt.getDevice().getName();
					if (session.lastMessage == null || session.lastMessage.length() <= 0)
						session.lastMessage = lastDeviceName;						
					session.syncFlag = true;
					
					// The connection record is saved first, then the subclass setup hook runs.
					handleConnected();					
					onConnectedSetup();
				}
				 
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so a failing step leaves the state as far
				// as it got.
				e.printStackTrace();
			}
		}
		
		private int writeCount = 0;
		private final int writeCountLimit = 20;
		
		@Override
	    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			try {
				// A failed write counts as a link failure: the status is recorded and the device
				// disconnected.
				if (status != BluetoothGatt.GATT_SUCCESS) {					
					TagLogger.logError(TAG, "onCharacteristicWrite() Error " + status);
					updateConnectionRecord(status, false);
					disconnectBleDevice();				
					
				} else {
					
				// Latency is reported in milliseconds since writeStartTime, which
				// writeCharacteristic sets only when the same flag is on.
				if ((SessionState.getInstance().writeLatencyEnabled == true) && (writeLatencyCallback != null)) {
	    			//measures the time taken to write the characteristic
	    			long writeFinishTime = TimeUtils.getCurrentTimeMillis();
	    			double latency = writeFinishTime - writeStartTime;
	    			writeLatencyCallback.onWriteLatency(latency);
	            }
				
				writeCount = 0;
                if (currentPacket != null) {
                    // Marks the in-flight packet as done, so the next packetSentConfirmed call
                    // returns true and clears it.
                    currentPacket.sent = true;
                }
				}
			} catch (AssertionError e) {
				// Only AssertionError is caught here; other exceptions reach the caller.
				TagLogger.logError(TAG, "onCharacteristicWrite() error:%d", status);
			}
		}
		
		@Override
	    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Successful reads go to the subclass through onCharacteristicData; failed reads
				// are dropped.
				onCharacteristicData(gatt, characteristic, status);
			}
	    }
		
		@Override
	    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications use the read path with a success status, so onCharacteristicData gets
			// both reads and notifications.
			onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
		}
		
		@Override
	    public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			TagLogger.logInfo(TAG, String.format("onDescriptorWrite() descriptor[%s] status = %d", descriptor.getUuid().toString(), status));
			super.onDescriptorWrite(gatt, descriptor, status);
			// On success the acknowledged head is removed and the next queued descriptor sent; on
			// failure the queue is dropped and the device disconnected.
			if (BluetoothGatt.GATT_SUCCESS == status) {
				// Cancels the 5 s timeout that sendDescriptorWrite armed for this write.
				timeoutHandler.removeCallbacks(descriptorTimeoutRunnable);
				descriptorQueue.remove();
			    // now continue to iterate over the queue and write the remaining descriptors
			    if(descriptorQueue.size()> 0) {
			    	sendDescriptorWrite(descriptorQueue.element());
			    }
            
			    // The count reaches 4 once the four Rx client configuration descriptors have been
			    // written.
			    ++descriptorWriteCount;
			    if (allCharacteristicsFound == true && descriptorWriteCount >= 4) 
				{
			    	descriptorWriteCount = 0;					
					sendBroadcastAction(ACTION_GATT_CHARACTERISTIC_READY);
					onCharacteristicsReady();
				}
			} else {
				// Clearing the queue keeps stale descriptors from being sent on the next link.
				descriptorQueue.clear();
				disconnectBleDevice();				
			}
		}		
		
		@Override
	    public void onDescriptorRead (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			TagLogger.logInfo(TAG, String.format("onDescriptorRead() descriptor[%s] status = %d", descriptor.getUuid().toString(), status));
			super.onDescriptorRead(gatt, descriptor, status);
		}
		
		@Override
	    public void onReliableWriteCompleted (BluetoothGatt gatt, int status) {
			TagLogger.logInfo(TAG, String.format("onReliableWriteCompleted() status = %d", status));
			super.onReliableWriteCompleted(gatt, status);
		}
	
		@Override
        public void onReadRemoteRssi(BluetoothGatt gatt,  int rssi,  int status) {
			TagLogger.logInfo(TAG, String.format("onReadRemoteRssi() status = %d", status));
			super.onReadRemoteRssi(gatt, rssi, status);
			
			// update RSSI only for connected device
			if ((status == BluetoothGatt.GATT_SUCCESS) && hasFoundDevice(connectedDevice)) {
				// Only the connected device's entry in the found list gets the new RSSI.
				findDeviceInfo(connectedDevice).setmRssi(rssi);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt,int status) {
			TagLogger.logInfo(TAG, "ClingBleService onServicesDiscovered");
			
			// Discovery reported back in time, so the timeout that would disconnect is cancelled.
			if (discoverTimeoutRunnable != null) {
				TagLogger.logInfo(TAG, "onServicesDiscovered: remove cancel discover callback");
				mainHandler.removeCallbacks(discoverTimeoutRunnable);
			}
			
			TagLogger.logInfo(TAG, "onServicesDiscovered: status=" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				TagLogger.logInfo(TAG, "onServicesDiscovered: check gatt now");				
	        	if (gatt != null) {
	        		deviceAddress = gatt.getDevice().getAddress();
	        		
	        		// The device address, in upper case, becomes the session's last device name.
	        		SessionState.getInstance().lastDeviceName = deviceAddress.toUpperCase();
	        	}
	        	servicesDiscovered = true;
				mConnectionState = STATE_CONNECTED;
	
				// Resets the descriptor count so the ready check counts only this discovery's
				// writes.
				descriptorWriteCount = 0;
				TagLogger.logInfo(TAG, "onServicesDiscovered: check services now");
				List<BluetoothGattService> gattServices = gatt.getServices();
				if (gattServices != null) {
					TagLogger.logInfo(TAG, "onServicesDiscovered: got services: " + gattServices.size());
					// A link that offers no services is dropped.
					if (gattServices.size() <= 0 ) {
						gatt.disconnect();
						return;
					}
				}

	        	//find out required characteristics
	        	for (BluetoothGattService service : gattServices) {
	        		TagLogger.logInfo(TAG, String.format("service UUID: %s", service.getUuid().toString()));
	                // Only the service whose UUID equals the sport service UUID (ignoring case) is
	                // searched for characteristics.
	                if (service.getUuid().toString().compareToIgnoreCase(BleUuids.sportService) == 0) {
	                	TagLogger.logInfo(TAG, String.format("MATCHING service UUID."));
	                	gattService = service;	                	
	                	// One bit per characteristic: 0x01 to 0x08 for Tx0 to Tx3 and 0x10 to 0x80
	                	// for Rx0 to Rx3.
	                	int foundCount = 0;
	                	for (BluetoothGattCharacteristic characteristic :  gattService.getCharacteristics()) {
	                		
	                		TagLogger.logInfo(TAG, String.format("Found characteristic %s, property=0x%x, permission=0x%x", 
	                				characteristic.getUuid().toString(), 
	                				characteristic.getProperties(),
	                				characteristic.getPermissions()));
	                		                		
	                		boolean useNotify = false;
	                		
	                		//check whether read or write char
	            			if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write0Char) == 0) {
	            				TagLogger.logInfo(TAG, String.format("Found Tx0 characteristic."));
	            				tx0Characteristic = characteristic;
	            				foundCount |= 0x01;
	            				
	            				// Each write characteristic is set to write without response;
	            				// writeCharacteristic sets the same again before every write.
	            				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	            			} else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write1Char) == 0) {
	            				TagLogger.logInfo(TAG, String.format("Found Tx1 characteristic."));
	            				tx1Characteristic = characteristic;	            				
	            				foundCount |= 0x02;
	            				
	            				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);	            				           				
	            			} else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write2Char) == 0) {
	            				TagLogger.logInfo(TAG, String.format("Found Tx2 characteristic."));
	            				tx2Characteristic = characteristic;	            				
	            				foundCount |= 0x04;
	            				
	                			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);	            				
	            			} else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write3Char) == 0) {
                              TagLogger.logInfo(TAG, String.format("Found Tx3 characteristic."));
                              tx3Characteristic = characteristic;
                              foundCount |= 0x08;
                                      	            	    				
                              characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            } else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.read0Char) == 0) {
	            				TagLogger.logInfo(TAG, String.format("Found Rx0 characteristic."));
	            				rx0Characteristic = characteristic;	
	            				foundCount |= 0x10;
	            				// Read characteristics get notifications; write characteristics
	            				// keep useNotify false.
	            				useNotify = true;
	            			} else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.read1Char) == 0) {
	            				TagLogger.logInfo(TAG, String.format("Found Rx1 characteristic."));
	            				rx1Characteristic = characteristic;
	            				foundCount |= 0x20;
	            				useNotify = true;
	            			} else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.read2Char) == 0) {
	            				TagLogger.logInfo(TAG, String.format("Found Rx2 characteristic."));
	            				rx2Characteristic = characteristic;
	            				foundCount |= 0x40;
	            				useNotify = true;
	            			} else if (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.read3Char) == 0) {
                              TagLogger.logInfo(TAG, String.format("Found Rx3 characteristic."));
                              rx3Characteristic = characteristic;
                              foundCount |= 0x80;
                              useNotify = true;
	            			} else {
	            				// Characteristics that match none of the eight UUIDs are also
	            				// given notifications.
	            				useNotify = true;
	            			}
	            			
	            			//set notification if required
	            			int mode = characteristic.getProperties();	            			
	            			
	            			TagLogger.logInfo(TAG, String.format("char[%s] prop:0x%x", 
	            					characteristic.getUuid().toString(),
	            					mode));
	            			
	            			// For Tx characteristics this returns before any descriptor work; for
	            			// Rx ones it queues the client configuration write.
	            			setCharacteristicNotification(characteristic, useNotify);	            			
	            			// Compares the chosen notify setting with the characteristic's NOTIFY
	            			// property and only logs the outcome.
	            			Boolean bPropNotify = ((mode & BluetoothGattCharacteristic.PROPERTY_NOTIFY)		== BluetoothGattCharacteristic.PROPERTY_NOTIFY);
	            			if (useNotify == bPropNotify) {
                                TagLogger.logInfo(TAG, "Notification flag matching");
                            } else {
                            	TagLogger.logVerbose(TAG, String.format("Notification flag NOT matching, char: %s, charaProp=0x%x", characteristic.getUuid().toString(), mode));
                            }
	            		}
	                	
	                	// Example: without Rx3 the mask is 0x7F, so the flag is not set here and
	                	// the ready broadcast does not fire from this discovery.
	                	if ((foundCount&0xff) == 0xff) {
                            TagLogger.logInfo(TAG, "Characteristic all discovered!");
                            allCharacteristicsFound = true;
                        }
	                }
				}	                	
			} else {
				// A failed discovery is recorded on the connection record and the link is dropped.
				TagLogger.logWarning(TAG, "onServicesDiscovered() restart adapter now. +++++++Received status++++++" + status);
				updateConnectionRecord(status, false);
				if (gatt != null)
					gatt.disconnect();
        	}
		}
    };
    
    /**
     * Empty hook called by the worker thread when a disconnected device stays away longer than the
     * trinket timeout.
     */
    protected void onTrinketTimeout() {

    }

	//add a found device or update its RSSI
    private synchronized void addFoundDevice(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
    	// Updates the RSSI of every entry matching the device, or adds one new entry when none
    	// matches.
    	synchronized(mFoundDeviceInfo){
	    	if(mFoundDeviceInfo != null){
	    		boolean matched = false;
	    		for (BluetoothDeviceInfo info : mFoundDeviceInfo) {
                        if (info.isDeviceMatched(btDevice)) {
                            info.setmRssi(rssi);
                            matched = true;
                        }
                    }
	    		
	    		if (!matched) {
		    		BluetoothDeviceInfo btInfo = new BluetoothDeviceInfo();
		    		
		    		String devName = btDevice.getName();
		    		// The advertised local name is parsed only when the device has no name of its
		    		// own.
		    		if (scanRecord != null 
    		        	&& 
    		        	(devName == null)) {
		    	        AdvertisementParser.ParsedAdvertisement ad = AdvertisementParser.parse(scanRecord);
		    	        if (ad != null)
		    	        	devName = ad.getLocalName();
		    		}
		    		
		    		btInfo.setMstrDevName(devName);
		    		btInfo.setmBleDevice(btDevice);
		    		btInfo.setmRssi(rssi);
		    		btInfo.setArrScancode(scanRecord);   		
		    		
		    		mFoundDeviceInfo.add(btInfo);
	    		}
	    	}
    	}
    }
    
    
	//called with the name of each scanned device
    protected void onDeviceFound(String name) {
    	
    }
    
	/**
	 * True when findDeviceInfo locates an entry for the device.
	 */
	protected synchronized boolean hasFoundDevice(BluetoothDevice btDevice) {
			return findDeviceInfo(btDevice) != null;
	}
    
    /**
     * Walks the whole list under its lock and returns the last matching entry, or null.
     */
    protected BluetoothDeviceInfo findDeviceInfo(BluetoothDevice btDevice) {
    	BluetoothDeviceInfo matchedInfo = null;
    	synchronized(mFoundDeviceInfo){
	    	if(mFoundDeviceInfo != null){
	    		for (BluetoothDeviceInfo info : mFoundDeviceInfo) 
                    if (info.isDeviceMatched(btDevice)) {
                        matchedInfo = info;
                    }
            }
    	}
		
		return matchedInfo;
	}

	/**
	 * A parsed advertisement's local name replaces the device's own name whenever parsing returns
	 * a result, even if the device has a name.
	 */
	protected String getDeviceName(BluetoothDevice device, byte[] scanRecord) {
		String devName = device.getName();
		
		if (scanRecord != null) {
	        AdvertisementParser.ParsedAdvertisement ad = AdvertisementParser.parse(scanRecord);
	        if (ad != null) {
	        	devName = ad.getLocalName();
	        }
		}
		
		return devName;
	}
	
	/**
	 * Returns the address of the first found device whose stored name equals name, or null.
	 */
	protected String getAddressByName(String name) {
		String address = null;
		BluetoothDevice device = findDeviceByName(name);
		if (device != null)
			address = device.getAddress();
		
		return address;
	}
	
	/**
	 * Exact, case-sensitive match on the stored name; null names are skipped.
	 */
	private BluetoothDevice findDeviceByName(String name) {
		String str = name;
		if (mFoundDeviceInfo != null && str != null) {			
			for (BluetoothDeviceInfo info : mFoundDeviceInfo) {	
				if ((info.getMstrDevName() != null) && info.getMstrDevName().equals(str)) {
					return info.getmBleDevice();
				}	
			}
		}
		
		return null;
	}
    
    /**
     * Binds a scanned device when its name holds both the device-name prefix and the last four
     * characters of the stored id suffix.
     */
    protected boolean isDeviceBound2(BluetoothDevice btDevice, byte[] bytes) {
		PrefsManager prefsManager = PrefsManager.getInstance();

		String binded = prefsManager.getClingIdSuffix();
		if (binded != null) {
			// Example: a stored suffix "00AB12CD" gives "12CD", which is also kept as the
			// session's clingId; a suffix shorter than four characters makes substring throw.
			binded = binded.substring(binded.length()-4);
			SessionState.getInstance().getDeviceInfoContext().clingId = new String(binded);
		} else {
			return false;
		}

		String deviceName = getDeviceName(btDevice, bytes);
		if (deviceName == null || deviceName.length() <= 0)
			return false;

		String devRace = SdkUtils.getDeviceNamePrefix();		
		if ((devRace == null) || (devRace.length() <= 0))
			return false;

		// Names without the prefix are rejected before the suffix check.
		if (!deviceName.contains(devRace)) {
			TagLogger.logNotice(TAG, String.format("isDeviceBound() not cling., devname=" + deviceName));
			return false;
		}
		else {			
			TagLogger.logNotice(TAG, String.format("scaned cling., devname=%s, binded: %s", deviceName, binded));
		}

		// Example: with prefix "PRE" and suffix tail "12CD", the name "PRE 12CD" is bound.
		if (deviceName.contains(binded)) {
			TagLogger.logInfo(TAG, "found binded device: " + deviceName 
									+ ", binded: " + binded);
			
			return true;
		}
		
		return false;
	}

    
    /**
     * Empty hook called after a scanned device passes the name filters and is added.
     */
    protected void onDeviceScanned() {
    	
    }
    
    /**
     * Empty hook called at the start of each worker-thread pass.
     */
    protected void onPoll() {
    	
    }
    

    /**
     * Adds the connected device to the found list with RSSI 0, using the pending key as the name
     * when the device has none.
     */
    public void addConnectedDeviceInFoundList(){
    	if (bluetoothGatt != null) {
			if(mFoundDeviceInfo == null)
	 			mFoundDeviceInfo = new ArrayList<BluetoothDeviceInfo>();
			
			if (isBleConnected()) {
				if (bluetoothGatt != null) {
					BluetoothDeviceInfo btInfo = new BluetoothDeviceInfo();
					String devName = connectedDevice.getName();
					if (devName == null || devName.length() <= 0) {
						devName = SessionState.getInstance().pendingKey;
					}
					btInfo.setMstrDevName(devName);
					btInfo.setmBleDevice(connectedDevice);
					btInfo.setmRssi(0);
					mFoundDeviceInfo.add(btInfo);
				}
			}
		}
    }
    
 /**
  * Opens the GATT client with autoConnect false on the UI thread or mainHandler; its callbacks go
  * to gattCallback.
  */
 private Runnable connectRunnable = new Runnable() {
		
		@Override
		public void run() {
			TagLogger.logInfo(TAG, "connect device handler");
			if (connectedDevice != null) {					
				bluetoothGatt = connectedDevice.connectGatt(ClingBleService.this, false, gattCallback);
				connectCount++;
				logConnectionCount();
			}				
		}
	};
	
	private Runnable discoverServicesRunnable = new Runnable() {
		@Override
		public void run() {
			if (pendingGatt != null) {
				boolean b = pendingGatt.discoverServices();
				TagLogger.logNotice(TAG, "Attempting runnable to start service discovery:" + b);
			}
		}
	};
	
	private Runnable pendingDiscoverTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (!servicesDiscovered && pendingGatt != null) {
				TagLogger.logInfo(TAG, "gatt discover services timeout, disconnect device now...");
				pendingGatt.disconnect();
			}
		}
	};
	
	private int pendingCount = 0;
	private BluetoothGatt pendingGatt = null;
	
	void onGattClosed() {
	}

	void onBleDisconnected() {
	}
	
	/**
	 * Disconnects when a descriptor write is not acknowledged within 5 s; onDescriptorWrite
	 * removes it on success.
	 */
	Runnable descriptorTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			TagLogger.logInfo(TAG, "Descriptor write timeout!");
			if (bluetoothGatt != null)
				bluetoothGatt.disconnect();
		}
	};
	
	/**
	 * Arms the timeout before the write and returns whether the stack accepted the write; a null
	 * descriptor returns false without arming.
	 */
	private boolean sendDescriptorWrite(BluetoothGattDescriptor descriptor) {
        boolean writeStatus = false;
        if (descriptor != null) {
        	timeoutHandler.postDelayed(descriptorTimeoutRunnable, 5000);
            writeStatus =  bluetoothGatt.writeDescriptor(descriptor);
        }
        
        return writeStatus;
    }		
	
	/**
	 * One record object is reused for every connection; handleConnected resets its fields each
	 * time.
	 */
	private ClingBleConnectionModel connectionRecord = null;
	
	/**
	 * Starts the connection record: sets the connect time, picks a name, clears the loss time and
	 * status, then saves and notifies.
	 */
	private void handleConnected() {
		SessionState session = SessionState.getInstance();
		mLastConnectedTimestamp = TimeUtils.getCurrentTimeSeconds();
		if (connectionRecord == null)
			connectionRecord = new ClingBleConnectionModel();
		      
		// Same name order as the alarm records: pending key, then lastDeviceName, then the default
		// name.
		if (session.pendingKey != null && session.pendingKey.length() > 0) 
    		connectionRecord.mstrDeviceName = session.pendingKey;
		else if (lastDeviceName != null && lastDeviceName.length() > 0)	
	        connectionRecord.mstrDeviceName = lastDeviceName;
	    else
	    	connectionRecord.mstrDeviceName = buildDefaultDeviceName();

    	
		connectionRecord.mlConnectTimestamp = mLastConnectedTimestamp;
		connectionRecord.mlLostTimestamp = 0;
		connectionRecord.mstrStatusCode = null;
		// Saved with a loss time of 0, which updateConnectionRecord later fills in.
		DisconnectRecorder.saveDisconnect(connectionRecord);
		
		if (bleConnectionCallback != null) {
			bleConnectionCallback.onConnectionRecordChanged();
		}
		
	}
	
	/**
	 * Resets the link in order: clears queued descriptors and session flags, broadcasts, closes
	 * the gatt, runs the hooks, then starts a new scan.
	 */
	private void handleDisconnected() {
		descriptorQueue.clear();
		SessionState session = SessionState.getInstance();
		session.lastMessage = null;
		session.syncFlag = false;
		SessionState.getInstance().deviceInfoContext = null;
		
		mConnectionState = STATE_DISCONNECTED;
		TagLogger.logNotice(TAG, "onClingBleDisconnected: Disconnected from GATT server.");
		sendBroadcastAction(ACTION_GATT_DISCONNECTED);
		// Closing here leaves bluetoothGatt null, which connectBleDevice needs before it will open
		// a new link.
		closeGatt2();
		TagLogger.logNotice(TAG, "onClingBleDisconnected: closeGatt().");
		onGattClosed();
		onBleDisconnected();
		TagLogger.logNotice(TAG, "onClingBleDisconnected: startReconnectingThread().");
		startReconnectThread();
	}
	
	//connect to device
    public boolean connectBleDevice(final String address) {
    	// Starts an asynchronous connect and returns true once it is posted; false means no
    	// adapter or address, an unknown device, or an old gatt that had to be closed first, in
    	// which case the caller must try again.
    	TagLogger.logNotice(TAG, String.format("Ble try to connect %s", address));
    	// Sets the session's update time to now when it is below this fixed threshold.
    	if (SessionState.getInstance().lastUpdateTime < 1388505600L)
    		SessionState.getInstance().lastUpdateTime = TimeUtils.getCurrentTimeSeconds();
        if (bluetoothAdapter == null || address == null) {
            TagLogger.logWarning(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Returns true without doing anything while a link is being made or exists.
        if (mConnectionState == STATE_CONNECTING
            || mConnectionState == STATE_CONNECTED) {
            TagLogger.logWarning(TAG, "BluetoothAdapter is connecting or connected.");
            return true;
        }
        descriptorQueue.clear();
        // an existing gatt has to be closed before connecting again
        if (bluetoothGatt != null) {
        	 // An old gatt is closed or disconnected and the call returns false, so the connect
        	 // happens only on a later call.
        	 TagLogger.logInfo(TAG, "mBluetoothGatt is existing, close it first for connection.");
            if (STATE_CONNECTED == mConnectionState) {           	
                 TagLogger.logInfo(TAG, "Gatt is connected, disconnect it first.");
             	 disconnectBleDevice();
            } else {      	
                 TagLogger.logInfo(TAG, "Gatt is disconnected, close it first.");
                 closeGatt2();
            }
            return false;
        } else {
             // getRemoteDevice builds the device object from the address.
             connectedDevice = bluetoothAdapter.getRemoteDevice(address);
            if (connectedDevice == null) {
                 TagLogger.logWarning(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            
            ClingBleService.lastDeviceName = connectedDevice.getName();
            // Names shorter than four characters are replaced by the prefix-plus-suffix default.
            if (lastDeviceName == null || lastDeviceName.length() < 4)
            	lastDeviceName = buildDefaultDeviceName();
            
            mConnectionState = STATE_CONNECTING;
            TagLogger.logNotice(TAG, "connectBleDevice 111");
            // mainHandler is made once, on the activity's main looper when one is set, otherwise
            // the service's.
            if (mainHandler == null) {
	            if (activityContext != null)
					mainHandler = new Handler(activityContext.getMainLooper());
				else
					mainHandler = new Handler(getMainLooper());
            }
           
            TagLogger.logNotice(TAG, "connectBleDevice 222");
            // The connect runs on the UI thread when an activity is set, otherwise it is posted to
            // mainHandler.
            if (activityContext != null)
            {
	            activityContext.runOnUiThread(connectRunnable);
            }
            else
            {
            	mainHandler.post(connectRunnable);
            }
            
            TagLogger.logInfo(TAG, "Trying to create a new connection, devname " + lastDeviceName + " , addr " + address);                        
            deviceAddress = address;
            
            PrefsManager prefsManager = PrefsManager.getInstance();
            // The address is stored under the device name and, when an id suffix exists, under
            // that suffix as well.
            prefsManager.saveBleDeviceAddress(lastDeviceName, deviceAddress);
            
            String shortUserId = prefsManager.getClingIdSuffix();
            if (shortUserId != null)
            	prefsManager.saveBleDeviceAddress(shortUserId, deviceAddress);
            
            return true;
        }
    }
    
    /**
     * Returns the device-name prefix and id suffix joined by a space, or null when no suffix is
     * stored.
     */
    protected String buildDefaultDeviceName() {
    	PrefsManager prefsManager = PrefsManager.getInstance();
        String shortUserId = prefsManager.getClingIdSuffix();
        if (!TextUtils.isEmpty(shortUserId))
        	return String.format("%s %s", SdkUtils.getDeviceNamePrefix(), shortUserId);
        else
        	return null;
    }
    
    //disconnect the device
    public void disconnectBleDevice() {
    	// Calls releaseResources first, then asks the gatt to disconnect; the cleanup itself runs
    	// in the disconnect callback.
    	TagLogger.logInfo(TAG, "disconnect() entered.");
    	
    	releaseResources();
    	   	
    	
        if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {       	
            TagLogger.logWarning(TAG, "BluetoothAdapter not initialized, adapter " + bluetoothAdapter + ", gatt " + bluetoothGatt);
            return;
        }
        
        bluetoothGatt.disconnect();
    }

    /**
     * Subclasses free their own per-link resources here, before each disconnect request.
     */
    abstract void releaseResources();

    /**
     * Starts a new scan, not a thread, when auto-sync or scanning is enabled, there is something
     * to reconnect to, and the adapter is on.
     */
    protected void startReconnectThread() {
        TagLogger.logInfo(TAG, "startReconnectingThread() entered. " + lastDeviceName);
        
        if (!SessionState.getInstance().autoSync && !SdkUtils.scanEnabled)
			return;
		// Returns when there is no address, no stored id and no last device name.
		if (null == deviceAddress
			&& !(PrefsManager.getInstance().hasClingId() || (lastDeviceName != null && lastDeviceName.length() > 0)))
			return;
		
        if ((bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled())) {
            return;
        }
        
        // Setting scanLock makes the scan restart each time it expires.
        synchronized (scanLock)
        {
	        scanLock = true;
		}

		TagLogger.logInfo(TAG, "start scaning " + lastDeviceName);
		scanLeDevice(DEFAULT_SCAN_PERIOD);
    }

    
    /**
     * Saves the address of every named bonded device and adds those whose names start with the
     * prefix to the found list with RSSI 0.
     */
    protected void addBondedDevices() {
    	if (bluetoothAdapter == null)
    		return;
    		
    	Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		if (bondedDevices == null)
			return;
		
		String devRace = SdkUtils.getDeviceNamePrefix();
		if ((devRace == null) || (devRace.length() <= 0))
			return;
		
		TagLogger.logInfo(TAG, "found bonded device");
		for(BluetoothDevice device : bondedDevices) { 
			TagLogger.logInfo(TAG, "bonded device: " + device.getName());
			if (device != null) {		
	        	String devName = device.getName();
				if ((devName == null) || (devName.length() <= 0))
					continue;
				
		        // Saved for every named bonded device, before the prefix check.
		        PrefsManager.getInstance().saveBleDeviceAddress(devName, device.getAddress()); //add bluetooth address		       		        
				
				if (devName.startsWith(devRace)) {
					addFoundDevice(device, 0, null); //add device
				}		        
			}   		
		}  			
			
    }
    
    // Close the GATT client
    protected void closeGatt2() {
    	// Closes the gatt under its lock and sets the field to null even when close throws.
    	if (bluetoothGatt != null) {
	    	synchronized(bluetoothGatt){
		    	try{
		    		bluetoothGatt.close();
		    		connectCount--;
		    		logConnectionCount();
		    	}catch (Exception e) {
					e.printStackTrace();
				}
		    	bluetoothGatt = null;
	    	}
    	}
    }

	/**
	 * Counts from 0 to 6 are logged as info; any other count is logged as an error.
	 */
	private void logConnectionCount(){
		if(connectCount >= 0 && connectCount <= 6)
    		TagLogger.logInfo(TAG, "BTGATT connected num: " + connectCount);
		else
			TagLogger.logError(TAG, "BTGATT connected num: " + connectCount);
	}

	/**
	 * Returns null when no gatt exists.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
         if (bluetoothGatt == null) return null;
 
         return bluetoothGatt.getServices();
    }
    
	/**
	 * Gets the manager and adapter; returns false when either is missing.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				TagLogger.logError(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}

		// With the adapter off, initialized stays false, which makes scanLeDevice return at once,
		// and the adapter is asked to turn on.
		if (!bluetoothAdapter.isEnabled()) {		// ble power off
			SessionState.getInstance().initialized = false;
			bluetoothAdapter.enable();
		} else {
			SessionState.getInstance().initialized = true;
		}
		
		addBondedDevices();

		TagLogger.logInfo(TAG, "ble service initialized");

		return true;
	}

	/**
	 * True only in STATE_CONNECTED, which the connect callback sets before services are
	 * discovered.
	 */
	public boolean isBleConnected() {
		return (mConnectionState == STATE_CONNECTED);
	}
	
	public boolean isBleStateOn() {
		return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
	}

	/**
	 * Empty hook called right after handleConnected on each connect.
	 */
	void onConnectedSetup() {
		
	}

	/**
	 * Empty hook called once the four notification descriptors are written and all characteristics
	 * found.
	 */
	void onCharacteristicsReady() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		TagLogger.logInfo(TAG, "onBind() entered.");
		// A bound client clears the activity, so the connect is posted to mainHandler.
		activityContext = null;
		
		return binder;
	}

	/**
	 * Created in onCreate; runs the scan expiry runnable.
	 */
	private	static Handler scanHandler = null;
	/**
	 * Sets up the found list, stored coordinates and handlers, and starts the polling thread
	 * unless the SDK version is 2.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		TagLogger.enableTag(TAG);
		
        serviceStartTime = TimeUtils.getCurrentTimeSeconds();
        mFoundDeviceInfo = new ArrayList<BluetoothDeviceInfo>();

    	lastLatitude = PrefsManager.getInstance().getLastLatitude(); 
    	lastLongitude = PrefsManager.getInstance().getLastLongitude();
    	
    	// These handlers use the looper of the thread running onCreate.
    	scanHandler = new Handler();
    	timeoutHandler = new Handler();
    	
        threadStopped = false;
        lastRecordTime = TimeUtils.getCurrentTimeSeconds();
        needsWorkerThread = false;
        // The polling thread runs only when the SDK version is not 2. threadStopped is set in
        // onDestroy, which ends the thread.
        if (ClingSdk.mnClingSdkVersion != 2) {
        	needsWorkerThread = true;
        }
        
        if (needsWorkerThread) {
	        new Thread(new Runnable() {
				@Override
				public void run() {
					ClingDatabaseHelper dbHelper = ClingDatabaseHelper.getInstance();
				    int recordCountDown = 0;
				    
				    while(!threadStopped) {
				    	// One sleep(1000) per pass.
				    	sleep(1000);
				       	onPoll();
				        
				        onIdleTick();
		        		
				        PrefsManager prefsManager = PrefsManager.getInstance();
				        // Without a login or an id, lastRecordTime is pushed a default timeout
				        // into the future, so the trinket check cannot fire soon after.
				        if (!prefsManager.isLoggedIn() || !prefsManager.hasClingId()) {
				        	lastRecordTime = TimeUtils.getCurrentTimeSeconds() + UserProfileModel.DEFAULT_TRINKET_ALARM_TIMEOUT;
				        }
				        
				       	//check connected and fire alarm
				        if(prefsManager.hasClingId()) {
				        	// Connected state is read once per pass.
				        	boolean connected = isBleConnected();				        	
				        	recordCountDown++;
				        
				        	// Runs on every 31st pass: the counter reaches 31, passes the test
				        	// against 30, and goes back to 0.
				        	if (recordCountDown > 10*3) {
				        		recordConnectionEvent(connected, false);	
				        		refreshAlarmRecord();
				        		recordCountDown = 0;
				        	}
				        
				        	if (connected == false) {
				        		//check trinket alarm
				        		UserProfileModel profileModel = SessionState.getInstance().getUserProfile();
				        		// Example: with lastRecordTime 1000 and a trinket timeout of 300,
				        		// a disconnected device at time 1301 fires the hook and closes the
				        		// record.
				        		if (recordingConnection && (TimeUtils.getCurrentTimeSeconds() - lastRecordTime) > profileModel.mTagAppConfiguration.nTrinketTimeout) {
				        			onTrinketTimeout();
				        			
				        			stopConnectionRecordThread();
				        			
				        		}	
				        
						        if (!recordingConnection) {
						        		// While nothing is recorded, the timer is pushed ten
						        		// minutes ahead.
						        		lastRecordTime = TimeUtils.getCurrentTimeSeconds() + (10 * 60);
						        }			        
				        	} else {
				        		// A connected, recording device keeps moving the timer to now, so
				        		// the timeout counts from the last connected pass.
				        		if (recordingConnection)
				        			lastRecordTime = TimeUtils.getCurrentTimeSeconds();
				        	}
				        }
				        
				    }
				}
			}).start();
        }
	}

	
	@Override
	public void onDestroy() {
		// Ends the polling loop, stops any scan and closes the gatt before the base class runs.
		threadStopped = true;
		stopLeScanDevice();
		closeGatt2();
		mConnectionState = STATE_DISCONNECTED;

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Resets the flag on each start command, then hands over to the base class.
		startCommandHandled = false;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Clears the activity when the last client unbinds.
		activityContext = null;
		return super.onUnbind(intent);
	}

	/**
	 * Returns true when no packet is in flight, or when the in-flight one was acknowledged, in
	 * which case it is cleared; false while a write is still awaiting its callback.
	 */
	public boolean packetSentConfirmed() {
		boolean canSend = true;
		if (currentPacket != null) {
			if (currentPacket.sent == false)
				canSend = false;
			else
				currentPacket = null;
		}
		return canSend;
	}

	/**
	 * Starts an asynchronous read; its value arrives through onCharacteristicRead and
	 * onCharacteristicData, and a refused request is only logged.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TagLogger.logWarning(TAG, "readCharacteristic: BluetoothAdapter not initialized");
            return;
        }        
        boolean ret = bluetoothGatt.readCharacteristic(characteristic);
        if (ret == false) {			
			TagLogger.logWarning(TAG, String.format("readCharacteristic()[%s] failed, prop=0x%x.", characteristic.getUuid().toString(), characteristic.getProperties()));
		}        
    }
	
	/**
	 * Does nothing until discovery has found Rx0.
	 */
	public void readRx0() {
		if(rx0Characteristic != null ) {
			readCharacteristic(rx0Characteristic);
		}
	}

	public void readRx1() {
		if(rx1Characteristic != null ) {
			readCharacteristic(rx1Characteristic);
		}
	}

	public void readRx2() {
		if(rx2Characteristic == null ) {
			TagLogger.logInfo(TAG,"Rx2 characteristic not initialized");
		}
		else {
			readCharacteristic(rx2Characteristic);
		}
	}
    
    public void readRx3() {
        if(rx3Characteristic == null ) {
            TagLogger.logInfo(TAG,"Rx3 characteristic not initialized");
        }
        else {
            readCharacteristic(rx3Characteristic);
        }
    }

	/**
	 * The result arrives in onReadRemoteRssi.
	 */
	public void readRemoteRssi() {
		if (bluetoothGatt != null)
			bluetoothGatt.readRemoteRssi();
	}

	/**
	 * A link that is still connecting is disconnected; the state is set to disconnected in every
	 * case.
	 */
	public void resetConnectionState() {
		if (mConnectionState == STATE_CONNECTING && bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
		mConnectionState = STATE_DISCONNECTED;
	}

	/**
	 * Scans with enable false, so the scan is refused while connected.
	 */
	public void scanLeDevice(long duration) {
		scanLeDevice(duration, false);
	}
	

	
	// restarts scanning while reconnecting, otherwise stops it
	private Runnable stopScanRunnable = new Runnable() {
		// At scan expiry, restarts the scan when scanLock is set, otherwise stops it.
		@Override
		public void run() {
			synchronized (scanLock) {
				if (scanLock) {
					restartScanIfEnabled();
				} else {
					stopLeScanDevice();
				}
			}
		}
	};

	/**
	 * Starts the platform LE scan with leScanCallback.
	 */
	private Runnable startScanRunnable = new Runnable() {
		@Override
		public void run() {
			if (bluetoothAdapter != null)
				bluetoothAdapter.startLeScan(leScanCallback);
		}
	};

	/**
	 * Only with auto-sync on: stops the scan, which clears mScanning, and then starts a new 60 s
	 * scan.
	 */
	protected void restartScanIfEnabled() {

	   if (!SessionState.getInstance().autoSync)
		   return;
	   
	   TagLogger.logInfo(TAG, "restartBluetoothScan() entered");
	   
	   stopLeScanDevice();

		scanLeDevice(DEFAULT_SCAN_PERIOD);    
                        
       TagLogger.logInfo(TAG, "restartBluetoothScan() exited");
	}   
		
	/**
	 * Refuses when Bluetooth was off at initialize or a scan runs; enable true allows a scan while
	 * connected.
	 */
	public void scanLeDevice(long duration, final boolean enable) {
		if (!(SessionState.getInstance().initialized)) {
			TagLogger.logInfo(TAG, "ble not power on");
			return;
		}
		if (mScanning) {
			TagLogger.logInfo(TAG, "still scanning");
			return;
		}

		if (!enable && mConnectionState == STATE_CONNECTED) {
			TagLogger.logInfo(TAG, "device is connected");
			return;
		}

		// Bonded devices are added to the found list before each scan.
		addBondedDevices();
		
		if (duration <= 0)
			duration = DEFAULT_SCAN_PERIOD;

		TagLogger.logInfo(TAG, "Start scan for " + duration / 1000 + " seconds");
	
		// Arms the expiry runnable before the scan starts; stopLeScanDevice removes it.
		scanHandler.postDelayed(stopScanRunnable, duration);
		
		// Set before the scan thread starts, so a second call returns at once.
		mScanning = true;
		
		//run scan in another thread
		new Thread(startScanRunnable).start();		
	}

    /**
     * Filters scan results by name and manufacturer rules, adds matches to the found list, and
     * connects to a bound or previously used device.
     */
    private  BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {  

        @Override
        public void onLeScan(final BluetoothDevice btDevice, final int rssi, final byte[] scanRecord) {
        	
        	String devName = btDevice.getName();
        	
        	if (devName == null) {
    	        AdvertisementParser.ParsedAdvertisement ad = AdvertisementParser.parse(scanRecord);
    	        if (ad != null)
    	        	devName = ad.getLocalName();
        	}
        	
        	// Manufacturer ids above 17 skip the name-length check, so devName may be null below.
        	// The name checks that follow allow for that.
        	if (SdkUtils.getManufacturerId() > 17 || (devName != null && devName.length() >= 5)) {
                // Called for every result that passes the length check, before the name filters.
                onDeviceFound(devName);
                String devRace = SdkUtils.getDeviceNamePrefix();
                

                // Manufacturer id 17 accepts a name holding the name of manufacturer 2 to 16, or
                // that of manufacturer 1 as long as manufacturer 10's name is absent; the first
                // match ends the loop.
                Boolean bCorrectName = false;
                if (SdkUtils.getManufacturerId() == 17) {
                    //special handling 
                    for (int iManuId = 1; iManuId < 17; iManuId++) {
                        if (devName.contains(SdkUtils.getManufacturerName(iManuId))) {
                            if (iManuId == 1) {
                                if (!devName.contains(SdkUtils.getManufacturerName(10))) {
                                    bCorrectName = true;
                                }
                                break;
                            } else {
                                bCorrectName = true;
                                break;
                            }
                        }
                    }
                }
        	
        		// Accepts names containing the prefix, except that for manufacturer id 1 a name
        		// also holding manufacturer 10's name is refused.
        		boolean contain = false;
	        	if (!TextUtils.isEmpty(devRace) && devName != null && (devName.contains(devRace))) {
	        		TagLogger.logInfo(TAG, "found device: " + devName);
                    if (SdkUtils.getManufacturerId() == 1) {
                        if (!devName.contains(SdkUtils.getManufacturerName(10)))
                            contain = true;
                    } else
	        		    contain = true;
	        	}
	        	       
        		// Manufacturer id 18 accepts every result, whatever its name.
        		if (SdkUtils.getManufacturerId() == 18 || bCorrectName || contain) {
        			addFoundDevice(btDevice, rssi, scanRecord);
        			onDeviceScanned();
        		
    				// A bound device ends the scan, becomes the pending key and is connected.
    				if (isDeviceBound2(btDevice, scanRecord)) {
    					stopLeScanDevice();    					
    					SessionState.getInstance().pendingKey = getDeviceName(btDevice, scanRecord);
    					connectBleDevice(btDevice.getAddress());
    				} else if(lastDeviceName != null && lastDeviceName.equals(devName)){
                        // A device whose name equals lastDeviceName also opens a connection record
                        // and is connected.
                        startConnectionRecordThread();
                        stopLeScanDevice();
                        SessionState.getInstance().pendingKey = getDeviceName(btDevice, scanRecord);
                        connectBleDevice(btDevice.getAddress());
                    }
        		}
        		
        		// Logs the whole found list after every accepted result.
        		logFoundDevices();
        	}
        	
        }
    };
    
    /**
     * Clearing both values makes startReconnectThread return early unless a stored id remains.
     */
    public void stopAutoConnecting() {
		TagLogger.logInfo(TAG, "stopAutoConnecting entered.");
    	lastDeviceName = null;
    	deviceAddress = null;
    }
	
	public void stopDeviceLeScan() {
		TagLogger.logInfo(TAG, "stopDeviceLeScan entered.");
		// Clearing the name stops the scan callback's last-name reconnect.
		lastDeviceName = null;
        
        stopLeScanDevice();
	}

	/**
	 * Only acts while scanning: stops the LE scan, cancels discovery and removes the expiry
	 * runnable.
	 */
	public void stopLeScanDevice() {
		if (mScanning) {
			mScanning = false;
			
			if (bluetoothAdapter != null && leScanCallback != null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
				bluetoothAdapter.cancelDiscovery();
			}
            
            if (scanHandler != null && stopScanRunnable != null) {
            	try {
            		scanHandler.removeCallbacks(stopScanRunnable);
            	} catch (Exception e) {
					e.printStackTrace();
				}
            }
		}
	}

	/**
	 * Forces write without response and starts the asynchronous write; the success callback marks
	 * the in-flight packet sent.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TagLogger.logWarning(TAG, "writeCharacteristic: BluetoothAdapter not initialized");
            return;
        }
        
        if (characteristic == null) {
        	TagLogger.logWarning(TAG, "characteristic is null");
        } else {
        	
        	if (bluetoothGatt != null) {
        		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	        	        	
	        	if (SessionState.getInstance().writeLatencyEnabled == true) {			         
		            writeStartTime = TimeUtils.getCurrentTimeMillis();
		        }
	        	
		        bluetoothGatt.writeCharacteristic(characteristic);
	        }
        }
    }
	
	/**
	 * Turns notification on or off locally, then for Rx characteristics sets the client
	 * configuration descriptor to notify and queues its write.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            TagLogger.logWarning(TAG, "setCharacteristicNotification: BluetoothAdapter not initialized");
            return;
        }

		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		
		UUID uuid = characteristic.getUuid();
		
		TagLogger.logInfo(TAG, String.format("setCharacteristicNotification() char: %s", characteristic.getUuid().toString()));
		
		// Write characteristics stop after the local setting, with no descriptor write.
		if ((characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write0Char) == 0)
			|| (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write1Char) == 0)
			|| (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write2Char) == 0)
			|| (characteristic.getUuid().toString().compareToIgnoreCase(BleUuids.write3Char) == 0)) {
			return;
		}
		
		// The client configuration descriptor is looked up by its UUID; without one only a warning
		// is logged.
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(BleUuids.clientConfigUuid));
		if (clientConfig != null) {		
			TagLogger.logInfo(TAG, "descriptor permissions: " + clientConfig.getPermissions());
			if (clientConfig.getValue() != null)
				TagLogger.logHexDump(TAG, clientConfig.getValue());
			
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);	
			
				// Only the four Rx UUIDs queue a write; any other characteristic leaves writeOK
				// false and logs a failure.
				boolean writeOK = false;
				if(UUID_RX0.equals(uuid)){
				writeOK = writeGattDescriptor(clientConfig);
				
			} else if (UUID_RX1.equals(uuid)) {
					writeOK = writeGattDescriptor(clientConfig);
					
				} else if (UUID_RX2.equals(uuid)) {
					writeOK = writeGattDescriptor(clientConfig);
                    
                } else if (UUID_RX3.equals(uuid)) {
					writeOK = writeGattDescriptor(clientConfig);
					
				} else if (UUID_TX0.equals(uuid)) {
					writeOK = false;
					
				} else if (UUID_TX1.equals(uuid)) {
					writeOK = false;
					
				} else if (UUID_TX2.equals(uuid)) {
					writeOK = false;
					
				} else if (UUID_TX3.equals(uuid)) {
					writeOK = false;
					
				} 
			
			if (writeOK == false) {
				
				TagLogger.logInfo(TAG, String.format("Write char[%s] desc[%s] failed.", characteristic.getUuid().toString(), clientConfig.getUuid().toString()));
			}
        } else
        	TagLogger.logWarning(TAG, "descriptor not found:" + BleUuids.clientConfigUuid);
   	}

	/**
	 * Adds the descriptor to the queue and sends it at once only when the queue was empty;
	 * otherwise onDescriptorWrite sends it later and this returns true.
	 */
	public boolean writeGattDescriptor(BluetoothGattDescriptor descriptor) {
		TagLogger.logInfo(TAG, "add write descriptor queue: " + descriptor.getCharacteristic().toString());
		
		descriptorQueue.add(descriptor);
		// if there is only 1 item in the queue, then send it.
	    if (descriptorQueue.size() == 1) {
	        return sendDescriptorWrite(descriptor);
	    }
	    
	    return true;
    }
	
	private Activity activityContext;
	
	/**
	 * Only the first activity is kept; later calls are ignored until onBind or onUnbind clears it.
	 */
	public void setActivityContext(Activity context) {
		if (activityContext == null)
			activityContext = context;
	}

	public void setBleServiceCallback(WriteLatencyCallback callback) {
		writeLatencyCallback = callback;
	}
	
	public void setBleConnectionCallback(BleConnectionCallback callback) {
		bleConnectionCallback = callback;
	}
	
	
   /**
    * Updates the duration of the newest alarm record since the service started, only when its
    * connected flag equals bConnected, and passes it to the hook when forceUpdate is set.
    */
   private	void	recordConnectionEvent(boolean bConnected, boolean forceUpdate) {
	   ClingDatabaseHelper dbHelper = ClingDatabaseHelper.getInstance();
		ClingBleAlarmConnectionModel alarmModel;
		alarmModel = dbHelper.getLatestBleAlarmAfter(serviceStartTime);
		// Returns when there is no record or its state differs from the one asked for.
		if (alarmModel == null || (alarmModel != null && bConnected != alarmModel.mbConnected))
			return;	
		
		if (alarmModel.mstrAddress == null || alarmModel.mstrAddress.length() <= 0)
			alarmModel.mstrAddress = resolveAddress(alarmModel.mdLat, alarmModel.mdLng, true);
			
	   long curTimeStamp = TimeUtils.getCurrentTimeSeconds();
	   // Example: a record stamped 1000 updated at 1600 gets mlDuration 600.
	   alarmModel.mlDuration = curTimeStamp - alarmModel.mlTimeStamp;

	   dbHelper.saveBleAlarmWithFlag(dbHelper.getWritableDatabase(), alarmModel, false);			
		// The session's start time follows the updated record's timestamp.
		SessionState.getInstance().startTime = alarmModel.mlTimeStamp;
		if (forceUpdate)
			onAlarmModelUpdated(alarmModel);
   }

   /**
    * Moves the front packet of txPackets into currentPacket and writes it; when that packet cannot
    * be routed and more remain, it moves on to the next.
    */
   public void bleSendNextPacket() {
		if (txPackets != null && txPackets.size() > 0) {
			//if there are packets to send
			if (currentPacket == null) {
				currentPacket = new SEND_PACKET_STATE();
			}
			if (currentPacket.data == null) {//preparing on the next packet for sending.
				// The buffer holds 22 bytes, the 20-byte payload plus the prefix, so a queued
				// packet longer than 22 bytes makes arraycopy throw.
				currentPacket.data = new byte[maxPacketLength + 2];
			}
			 //update the current packet payload
			System.arraycopy(txPackets.get(0), 0, currentPacket.data, 0, txPackets.get(0).length);
			currentPacket.sendTime = TimeUtils.getCurrentTimeMillis();
			currentPacket.sent = false;
			// The packet leaves the queue before the write, so a failed write does not send it
			// again.
			txPackets.remove(0);//remove the data copied to currentPacket

			// A false return means the prefix matched no characteristic; the recursion then tries
			// the next queued packet.
			if (!bleSendPacketData(currentPacket.data) && txPackets.size() > 0) {
				TagLogger.logInfo(TAG, String.format("** Send next packet: %d", txPackets.size()));
				bleSendNextPacket();
			}
		}
    }

	/**
	 * Copies bytes 2 to 21 into a 20-byte buffer and writes it to the characteristic chosen by the
	 * prefix; returns false for a null packet or an unknown prefix.
	 */
	public boolean bleSendPacketData(byte[] packetData) {
		if (packetData == null) {
			currentPacket.sent = true;
			bleSendNextPacket(); // send next packet
			return false;
		} else {
			byte[] buffer = new byte[maxWriteLength];

			int charIndex = 0;

			// The packet must hold at least 22 bytes, or arraycopy throws.
			System.arraycopy(packetData, 2, buffer, 0, maxWriteLength);

			charIndex = parseCharacteristicIndex(packetData);
			TagLogger.logInfo(TAG, "send packet on char: " + charIndex);
			TagLogger.logHexDump(TAG, packetData);

			if (charIndex == 0)
				writeTx0(buffer);
			else if (charIndex == 1)
				writeTx1(buffer);
			else if (charIndex == 2)
				writeTx2(buffer);
			else if (charIndex == 3)
				writeTx3(buffer);
			else
				return false;
		}

		return true;
	}
	
	/**
	 * Packets shorter than 2 bytes are refused; others are queued and sending starts at once,
	 * without waiting on packetSentConfirmed.
	 */
	public boolean sendPackets(byte[] packet, int length) {
		if (length < 2)
			return false;
		
		txPackets.add(packet);
		bleSendNextPacket();
		return true;
	}
	
    /**
     * Does nothing but log until discovery finds Tx0; Tx1 to Tx3 below work the same way.
     */
    public void writeTx0(byte[] bbuff) {
		if (tx0Characteristic == null ) {
			TagLogger.logInfo(TAG,"Tx0 characteristic not initialized");
		}
		else {
			tx0Characteristic.setValue(bbuff);
			writeCharacteristic(tx0Characteristic);
		}
	}

	public void writeTx1(byte[] bbuff) {
		if(tx1Characteristic == null ) {
			TagLogger.logInfo(TAG,"Tx1 characteristic not initialized");
		}
		else {
			tx1Characteristic.setValue(bbuff);
			writeCharacteristic(tx1Characteristic);
		}
	}

	public void writeTx2(byte[] bbuff) {
		if (tx2Characteristic == null) {
			TagLogger.logInfo(TAG, "Tx2 characteristic not initialized");
		} else {
			tx2Characteristic.setValue(bbuff);
			writeCharacteristic(tx2Characteristic);
		}
	}
    
    public void writeTx3(byte[] bbuff) {
        if (tx3Characteristic == null) {
            TagLogger.logInfo(TAG, "Tx3 characteristic not initialized");
        } else {
            tx3Characteristic.setValue(bbuff);
            writeCharacteristic(tx3Characteristic);
        }
    }

	/**
	 * Sends an intent that carries only the action string.
	 */
	private void sendBroadcastAction(final String action) {
	    final Intent intent = new Intent(action);
	    sendBroadcast(intent);
	}
}
