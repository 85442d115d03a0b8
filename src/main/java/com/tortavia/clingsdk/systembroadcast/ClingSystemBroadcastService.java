/*
 * Android service that listens for incoming SMS and phone state broadcasts while it exists. It
 * turns each event into a ClingCallSmsModel, saves it through SessionState.getInstance(), and then
 * sends one of its own ACTION_CLING_SN_MSG_* broadcasts through the context held by SdkUtils.
 * onCreate registers the receiver and onDestroy unregisters it, so events are handled only between
 * those two calls. The receiver keeps wasRinging and incomingNumber across broadcasts, so ringing
 * followed by idle is reported as a missed call, while a call that passes through offhook produces
 * offhook events.
 */
package com.tortavia.clingsdk.systembroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.tortavia.clingsdk.util.BaseClingService;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.model.ClingCallSmsModel;

/**
 *
 * Handle system broadcast, e.g. SMS, Phone call
 */
public final class ClingSystemBroadcastService extends BaseClingService {
    private static String TAG = ClingSystemBroadcastService.class.getSimpleName();

    // Broadcast event
    public static String ACTION_CLING_SN_MSG_SMS = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS";
    public static String ACTION_CLING_SN_MSG_INCOMING_CALL = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL";
    public static String ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK";
    public static String ACTION_CLING_SN_MSG_MISSED_CALL = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_MISSED_CALL";
    /**
     * This action and the ones below it are declared here, but no code in this class sends them.
     */
    public static String ACTION_CLING_SN_MSG_VOICE_MAIL = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_VOICE_MAIL";
    public static String ACTION_CLING_SN_MSG_CALENDAR = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_CALENDAR";
    public static String ACTION_CLING_SN_MSG_EMAIL = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_EMAIL";
    public static String ACTION_CLING_SN_MSG_NEWS = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_NEWS";
    public static String ACTION_CLING_SN_MSG_FITNESS_HEALTH = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_FITNESS_HEALTH";
    public static String ACTION_CLING_SN_MSG_BUSSNESS_FINANCE = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_BUSSNESS_FINANCE";
    public static String ACTION_CLING_SN_MSG_LOCATION = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_LOCATION";
    public static String ACTION_CLING_SN_MSG_ENTERTAINMENT = "com.tortavia.cling.systemboradcast.ClingSystemBroadcastService.ACTION_CLING_SN_MSG_ENTERTAINMENT";


    /**
     * onReceive compares each incoming action against these same two fields that
     * registerSystemReceiver puts in the filter, so the filter and the dispatch always match.
     */
    private String smsAction = "android.provider.Telephony.SMS_RECEIVED";
    private String phoneStateAction = "android.intent.action.PHONE_STATE";
    /**
     * Set when a ringing state with a non-empty number arrives, and cleared on offhook or idle; if
     * it is still set when idle arrives, the call was never answered.
     */
    private boolean wasRinging = false;
    /**
     * Normalized number of the current ringing call, kept for the missed-call model and reset to
     * null on every idle state.
     */
    private String incomingNumber = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the single binder created with the instance; LocalBinder declares no members of
        // its own.
        return binder;
    }


    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        TagLogger.enableTag(TAG);
        TagLogger.logInfo(TAG, "ClingSystemBroadcastService onCreate");
        // Registering here keeps the receiver active for the whole life of the service, until
        // onDestroy removes it.
        registerSystemReceiver();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onCreate having registered it.
        unregisterSystemReceiver();
        TagLogger.logInfo(TAG, "ClingSystemBroadcastService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TagLogger.logInfo(TAG, "ClingSystemBroadcastService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    protected final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            TagLogger.logInfo(TAG,"got system broadcast: " + action);

            if (action.equals(smsAction)) { // SMS message
                Bundle bundle = intent.getExtras();

                // pdus holds one byte array per SMS segment, so a long message arrives as several
                // segments in a single broadcast.
                Object[] pdusArray = (Object[]) bundle.get("pdus");
                if (pdusArray != null) {
                    // The parts of one broadcast are joined into a single saved model.
                    ClingCallSmsModel csm = null;
                    for (Object pdus : pdusArray) {
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus);
                        // The first segment supplies the sender and the initial text, and later
                        // segments only append their bodies; for example, segments "Hel" and "lo"
                        // give mstrText "Hello".
                        if (csm == null) {
                            csm = new ClingCallSmsModel();

                            csm.mnType = 4;     // SMS message
                            csm.mstrNameOrPhoneNo = normalizeNumber(sms.getOriginatingAddress());
                            csm.mstrText = sms.getMessageBody();
                        } else if (sms.getMessageBody() != null) {
                            csm.mstrText = (csm.mstrText == null) ? sms.getMessageBody() : csm.mstrText + sms.getMessageBody();
                        }
                        // The model is stored again after each segment, so the last store carries
                        // the full joined text.
                        SessionState.getInstance().setCallSmsModel(csm); // save the model for later usage
                        TagLogger.logInfo(TAG, "SNS: from(%s): %s", csm.mstrNameOrPhoneNo, csm.mstrText);
                    }
                }
                // The SMS broadcast is sent even when pdus is missing; in that case no new model
                // is stored.
                sendBroadcastAction(ACTION_CLING_SN_MSG_SMS);

            } else if (action.equals(phoneStateAction)) {
                // The state is read from TelephonyManager, not from the intent's extras, and only
                // the incoming number is taken from the intent.
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A new model is built for each phone state broadcast, but it is stored only in
                // the ringing and missed-call cases.
                ClingCallSmsModel csm = new ClingCallSmsModel();

                switch (telephony.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: {
                        TagLogger.logInfo(TAG,"got phone ringing");
                        // The global call state is set even when the number is missing, but the
                        // model, the flag and the broadcast below all need a non-empty number.
                        SdkUtils.setCallState(3);   // set global call state flag
                        String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        if (incoming != null && incoming.length() > 0) {

                            incomingNumber = incoming;
                            csm.mnType = 1;     // incoming call
                            csm.mstrText = ClingCallSmsModel.STRING_PHONE_STATE_INCOMING_CALL;
                            SessionState.getInstance().setCallSmsModel(csm); // save the model for later usage
                            // Only a ringing state with a known number sets up the missed-call
                            // check; ringing without a number leaves wasRinging unchanged.
                            wasRinging = true;
                            incomingNumber = normalizeNumber(incomingNumber);
                            csm.mstrNameOrPhoneNo = incomingNumber;
                            sendBroadcastAction(ACTION_CLING_SN_MSG_INCOMING_CALL);
                        }
                        break;
                    }
                    case TelephonyManager.CALL_STATE_IDLE: {
                        TagLogger.logInfo(TAG,"got phone idle");
                        // Ringing followed directly by idle, with no offhook in between, means the
                        // call was not answered.
                        if (wasRinging) {
                            if (incomingNumber != null) {
                                csm.mnType = 2;     // missed call
                                csm.mstrText = ClingCallSmsModel.STRING_PHONE_STATE_MISSED_CALL;
                                csm.mstrNameOrPhoneNo = new String(incomingNumber);
                                SessionState.getInstance().setCallSmsModel(csm); // save the model for later usage
                                sendBroadcastAction(ACTION_CLING_SN_MSG_MISSED_CALL);
                            }
                            wasRinging = (false);
                        } else {
                            // the transition from offhook to idle
                            sendBroadcastAction(ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK);
                        }
                        // Cleared on every idle so the next call starts without a number left over
                        // from the last one.
                        incomingNumber = (null);
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        TagLogger.logInfo(TAG,"got phone offhook");
                        // Answering a ringing call clears the flag, so the idle that follows is
                        // reported as an offhook event instead of a missed call; for example,
                        // ringing, then offhook, then idle sends INCOMING_CALL, OFFHOOK, OFFHOOK.
                        if (wasRinging) {
                            wasRinging = false;
                        }
                        // Sent both on entering offhook and on any idle not preceded by ringing,
                        // so listeners receive it at the start and at the end of a call.
                        sendBroadcastAction(ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK);
                        break;
                    }
                    default:
                        TagLogger.logInfo(TAG,"got unknown phone state: " + telephony.getCallState());
                        break;

                }
            }

        }
    };

    /**
     * Returns "unknown" for a null number; otherwise it returns the SdkUtils formatted form, and
     * falls back to the raw input when formatting gives null or an empty string.
     */
    private static String normalizeNumber(String ph) {
        String res = "unknown";
        if (ph != null) {
            res = SdkUtils.formatPhoneNumber(ph);
            if (res == null || res.length() <= 0) res = ph;
        }

        return res;
    }

    /**
     * Sends an intent that carries only the action; when SdkUtils has no context, the event is
     * dropped without any error.
     */
    private static void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);

        Context context = SdkUtils.getContext();
        if (context != null) context.sendBroadcast(intent);
    }

    /**
     * Stores an SMS model with a fixed sample number and text, then sends the same broadcast a
     * real SMS would, so listeners can be exercised without an actual message.
     */
    public static void testSmsNotification() {
        ClingCallSmsModel csm = new ClingCallSmsModel();

        csm.mnType = 4;     // SMS message
        csm.mstrNameOrPhoneNo = normalizeNumber("15550100123");
        csm.mstrText = "SOS";
        SessionState.getInstance().setCallSmsModel(csm); // save the model for later usage
        TagLogger.logInfo(TAG, "SNS: from(%s): %s", csm.mstrNameOrPhoneNo, csm.mstrText);
        sendBroadcastAction(ACTION_CLING_SN_MSG_SMS);
    }

    // register the broadcast receiver
    void registerSystemReceiver() {
        // Both actions share one filter, so one receiver handles SMS and phone state and onReceive
        // tells them apart by action.
        final IntentFilter sysFilter = new IntentFilter();

        sysFilter.addAction(smsAction);
        sysFilter.addAction(phoneStateAction);

        registerReceiver(systemReceiver, sysFilter);
    }

    void unregisterSystemReceiver() {
        unregisterReceiver(systemReceiver);
    }

    /**
     * Created along with the service instance, so every bind receives the same binder object.
     */
    private final IBinder binder = new LocalBinder();

}
