/* Stand-in for the Cling band's native protocol engine (libClingSDK): a plain device engine that keeps the binding state, device info and the activity minutes the band reported, and answers through the jres* callbacks of ClingCommunicatorService. */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

/*
 * Callbacks run synchronously on the calling Java thread, so FindClass resolves through the
 * caller's class loader. The service is the one the Java side hands on in
 * SessionState.communicatorService.
 *
 * Activity minutes reach the engine as notifications of the read1 characteristic (FFE2), queued
 * by cwsQueuePacket as [0xFF, 0xE2, record]; one record is one minute, little endian:
 *   u32 epoch (s), u16 walking steps, u16 running steps, u16 calories, u16 distance (m),
 *   u8 heart rate, u8 sleep state (0-4), u16 skin temperature (tenths of a degree).
 * cwsReloadData streams the queued minutes to the service, then the day total, then commits.
 */

#define CLS(x) "com/tortavia/clingsdk/" x
#define MAX_MINUTES 2880
#define RECORD_SIZE 18

typedef struct {
    long long epoch;
    int walking, running, calories, distance, heartRate, sleepState, skinTemp;
} minute_t;

static const char *CLING_ID = "A7C3E1D0";
static int inited;
static int connected;
static int bindingState = 5;       /* NOT_AUTHORIZED */
static long long bondUser = -1;
static int bondEpoch;
static int firmwareState;
static int languageType;
static minute_t minutes[MAX_MINUTES];
static int minuteCount;
static minute_t today;             /* what the band shows for today */
static int todaySleepSeconds;

static jobject service(JNIEnv *env) {
    jclass ss = (*env)->FindClass(env, CLS("util/SessionState"));
    if (!ss) return NULL;
    jmethodID gi = (*env)->GetStaticMethodID(env, ss, "getInstance", "()L" CLS("util/SessionState") ";");
    jobject st = (*env)->CallStaticObjectMethod(env, ss, gi);
    jfieldID f = (*env)->GetFieldID(env, ss, "communicatorService", "L" CLS("bleservice/ClingCommunicatorService") ";");
    jobject svc = st ? (*env)->GetObjectField(env, st, f) : NULL;
    (*env)->DeleteLocalRef(env, ss);
    return svc;
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    jobject svc = service(env);
    if (!svc || (*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->GetObjectClass(env, svc);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (m) {
        va_list ap;
        va_start(ap, sig);
        (*env)->CallVoidMethodV(env, svc, m, ap);
        va_end(ap);
    }
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, svc);
}

static jobject newObject(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static void setInt(JNIEnv *env, jobject o, const char *name, int v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
    (*env)->DeleteLocalRef(env, c);
}

static void setLong(JNIEnv *env, jobject o, const char *name, long long v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"), v);
    (*env)->DeleteLocalRef(env, c);
}

static void setDouble(JNIEnv *env, jobject o, const char *name, double v) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, name, "D"), v);
    (*env)->DeleteLocalRef(env, c);
}

static void setString(JNIEnv *env, jobject o, const char *name, const char *v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jstring s = (*env)->NewStringUTF(env, v);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
}

static int accountId(JNIEnv *env) {
    jclass ss = (*env)->FindClass(env, CLS("util/SessionState"));
    jobject st = (*env)->CallStaticObjectMethod(env, ss,
            (*env)->GetStaticMethodID(env, ss, "getInstance", "()L" CLS("util/SessionState") ";"));
    int id = (*env)->CallIntMethod(env, st, (*env)->GetMethodID(env, ss, "getUserMemberId", "()I"));
    (*env)->DeleteLocalRef(env, ss);
    return id;
}

#define J(name) Java_com_tortavia_clingsdk_bleservice_ClingBleControl_##name

/* ---- lifecycle ---- */
JNIEXPORT void JNICALL J(cwsInit)(JNIEnv *env, jobject self) {
    inited = 1;
    call(env, "jresInit", "()V");
}
JNIEXPORT void JNICALL J(cwsDeinit)(JNIEnv *env, jobject self) { inited = 0; connected = 0; }
JNIEXPORT void JNICALL J(cwsEnableLog)(JNIEnv *env, jobject self, jint level) {}
JNIEXPORT void JNICALL J(cwsSetGmtOffset)(JNIEnv *env, jobject self, jint s) {}
JNIEXPORT void JNICALL J(cwsSetDstOffset)(JNIEnv *env, jobject self, jint s) {}
JNIEXPORT void JNICALL J(cwsEnableStreamingMode)(JNIEnv *env, jobject self, jboolean enable) {}

/* connect: the band answers with its device info, then its binding state */
JNIEXPORT void JNICALL J(cwsPeripheralConnect)(JNIEnv *env, jobject self) {
    connected = 1;
    call(env, "jresDeviceInfoAvailable", "()V");
    call(env, "jresBindingStateChanged", "()V");
}
JNIEXPORT void JNICALL J(cwsPeripheralDisconnect)(JNIEnv *env, jobject self) { connected = 0; }

JNIEXPORT void JNICALL J(cwsLoadDeviceInfo)(JNIEnv *env, jobject self) {
    call(env, "jresDeviceInfoAvailable", "()V");
    call(env, "jresDailyActivityInfoAvailable", "()V");
}

/* ---- queries ---- */
JNIEXPORT jlong JNICALL J(cwsGetBondAccountUserID)(JNIEnv *env, jobject self) { return bondUser; }
JNIEXPORT jint JNICALL J(cwsGetBindingState)(JNIEnv *env, jobject self) { return bindingState; }
JNIEXPORT jint JNICALL J(cwsGgetRegisterationState)(JNIEnv *env, jobject self) {
    return bindingState == 3 ? 15 : (bindingState == 4 ? 8 : 0);
}
JNIEXPORT jint JNICALL J(cwsGetFirmwareUpgradeState)(JNIEnv *env, jobject self) { return firmwareState; }
JNIEXPORT void JNICALL J(cwsSetFirmwareUpgradeState)(JNIEnv *env, jobject self, jint s) { firmwareState = s; }

JNIEXPORT void JNICALL J(cwsGetDeviceInfo)(JNIEnv *env, jobject self, jobject info) {
    static const jbyte mac[6] = {(jbyte) 0xC4, 0x3A, (jbyte) 0xE1, 0x7C, 0x22, (jbyte) 0xD0};
    jbyteArray m = (*env)->NewByteArray(env, 6);
    (*env)->SetByteArrayRegion(env, m, 0, 6, mac);
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "mac", "[B"), m);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, m);
    setInt(env, info, "valid_mac", 1);
    setString(env, info, "touchVersion", "1.06");
    setString(env, info, "softwareVersion", "1.310");
    setString(env, info, "radioVersion", "2.01");
    setString(env, info, "clingId", CLING_ID);
    setString(env, info, "modelNumber", "PACE");
    setInt(env, info, "batteryLevel", 87);
    setInt(env, info, "memoryAvailable", 100 - minuteCount * 100 / MAX_MINUTES);
    setInt(env, info, "fileAvailable", 1);
    setInt(env, info, "bondUserID", (int) bondUser);
    setInt(env, info, "bondEpoch", bondEpoch);
    setInt(env, info, "resetCount", 0);
    setInt(env, info, "clkfaceIndex0", languageType);
    setInt(env, info, "clkfaceIndex1", 0);
}

JNIEXPORT void JNICALL J(cwsGetDailyActivityInfo)(JNIEnv *env, jobject self, jobject info) {
    int steps = today.walking + today.running;
    setInt(env, info, "caloriesIdle", 0);
    setInt(env, info, "caloriesActive", today.calories);
    setInt(env, info, "distance", today.distance);
    setInt(env, info, "heartRate", today.heartRate);
    setInt(env, info, "sleepLightSeconds", todaySleepSeconds);
    setInt(env, info, "sleepRemSeconds", 0);
    setInt(env, info, "sleepSoundSeconds", 0);
    setInt(env, info, "steps", steps);
    setInt(env, info, "skinTempeature", today.skinTemp);
    setInt(env, info, "acttype", 0);
    setInt(env, info, "uv", 0);
    setInt(env, info, "bplp", 0);
    setInt(env, info, "bphp", 0);
}

/* ---- binding ---- */
JNIEXPORT jint JNICALL J(cwsStartBinding)(JNIEnv *env, jobject self, jobject data) {
    bindingState = 4; /* AUTHORIZING */
    jobject b = newObject(env, CLS("devicemodel/PERIPHERAL_ACCOUNT_BINDING_DATA"));
    setString(env, b, "deviceID", CLING_ID);
    setString(env, b, "token", "5F1E93AC");
    setString(env, b, "version", "1.310");
    call(env, "jresSendBindingInfo", "(L" CLS("devicemodel/PERIPHERAL_ACCOUNT_BINDING_DATA") ";)V", b);
    (*env)->DeleteLocalRef(env, b);
    return 0;
}

/* the binding code may be null: the band takes the account from the session */
JNIEXPORT jint JNICALL J(cwsFinishBinding)(JNIEnv *env, jobject self, jstring code) {
    if (bindingState != 4) return 1;
    bindingState = 3; /* AUTHORIZED */
    bondUser = accountId(env);
    bondEpoch = 1;
    call(env, "jresBindingCompleted", "()V");
    return 0;
}

JNIEXPORT jint JNICALL J(cwsUnbindPeripheral)(JNIEnv *env, jobject self) {
    bindingState = 5;
    bondUser = -1;
    bondEpoch = 0;
    minuteCount = 0;
    memset(&today, 0, sizeof(today));
    todaySleepSeconds = 0;
    call(env, "jresDeregisterDone", "(Z)V", JNI_TRUE);
    return 0;
}

/* ---- transport ---- */
JNIEXPORT void JNICALL J(cwsQueuePacket)(JNIEnv *env, jobject self, jbyteArray packet, jint len) {
    jsize n = (*env)->GetArrayLength(env, packet);
    if (len > n) len = n;
    if (len < 2 + RECORD_SIZE) return;
    unsigned char p[2 + RECORD_SIZE];
    (*env)->GetByteArrayRegion(env, packet, 0, 2 + RECORD_SIZE, (jbyte *) p);
    if (p[0] != 0xFF || p[1] != 0xE2 || minuteCount >= MAX_MINUTES) return;
    const unsigned char *r = p + 2;
    minute_t m;
    m.epoch = (long long) (r[0] | (r[1] << 8) | (r[2] << 16) | ((unsigned) r[3] << 24));
    m.walking = r[4] | (r[5] << 8);
    m.running = r[6] | (r[7] << 8);
    m.calories = r[8] | (r[9] << 8);
    m.distance = r[10] | (r[11] << 8);
    m.heartRate = r[12];
    m.sleepState = r[13];
    m.skinTemp = r[14] | (r[15] << 8);
    minutes[minuteCount++] = m;
    today.walking += m.walking;
    today.running += m.running;
    today.calories += m.calories;
    today.distance += m.distance;
    if (m.heartRate) today.heartRate = m.heartRate;
    if (m.sleepState >= 2 && m.sleepState <= 4) todaySleepSeconds += 60;
    if (m.skinTemp) today.skinTemp = m.skinTemp;
    if (m.epoch > today.epoch) today.epoch = m.epoch;
}
JNIEXPORT void JNICALL J(cwsActivityUpdateSemaphorePost)(JNIEnv *env, jobject self) {}

/* sync: progress, each stored minute, the day total, then the commit */
JNIEXPORT void JNICALL J(cwsReloadData)(JNIEnv *env, jobject self) {
    int total = minuteCount, i;
    jclass sc = (*env)->FindClass(env, CLS("devicemodel/PERIPHERAL_STREAMING_DATA"));
    jmethodID init = (*env)->GetMethodID(env, sc, "<init>", "()V");
    call(env, "jresStreamingProgressUpdated", "(II)V", 0, total);
    for (i = 0; i < total; i++) {
        minute_t *m = &minutes[i];
        jobject d = (*env)->NewObject(env, sc, init);
        setLong(env, d, "epoch", m->epoch);
        setInt(env, d, "walking", m->walking);
        setInt(env, d, "running", m->running);
        setDouble(env, d, "calories", m->calories);
        setDouble(env, d, "distance", m->distance);
        setInt(env, d, "heartRate", m->heartRate);
        setInt(env, d, "sleepState", m->sleepState);
        setDouble(env, d, "skinTemperature", m->skinTemp / 10.0);
        setInt(env, d, "skinTouch", 1);
        call(env, "jresActivityUpdated", "(L" CLS("devicemodel/PERIPHERAL_STREAMING_DATA") ";ZI)V", d, JNI_FALSE, 1);
        (*env)->DeleteLocalRef(env, d);
        if (i + 1 < total) call(env, "jresStreamingProgressUpdated", "(II)V", i + 1, total);
    }
    (*env)->DeleteLocalRef(env, sc);
    minuteCount = 0;
    if (total > 0) {
        jobject t = newObject(env, CLS("devicemodel/PERIPHERAL_STREAMING_DAY_TOTAL"));
        setLong(env, t, "epoch", today.epoch);
        setDouble(env, t, "calories", today.calories);
        setDouble(env, t, "distance", today.distance);
        setInt(env, t, "heartRate", today.heartRate);
        setInt(env, t, "sleepSeconds", todaySleepSeconds);
        setInt(env, t, "steps", today.walking + today.running);
        setDouble(env, t, "skinTemperature", today.skinTemp / 10.0);
        call(env, "jresActivityDailyUpdated", "(L" CLS("devicemodel/PERIPHERAL_STREAMING_DAY_TOTAL") ";)V", t);
        (*env)->DeleteLocalRef(env, t);
    }
    call(env, "jresStreamingProgressUpdated", "(II)V", total, total);
    call(env, "jresCommitActivities", "()V");
}

/* ---- settings: the band takes them; nothing comes back ---- */
JNIEXPORT void JNICALL J(cwsUpdateUserProfileCfg)(JNIEnv *env, jobject self, jobject p) {}
JNIEXPORT void JNICALL J(cwsSetUserProfileDirectly)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsUpdateUserProfile)(JNIEnv *env, jobject self, jint a, jint b, jint c) {}
JNIEXPORT void JNICALL J(cwsConfigureDevice)(JNIEnv *env, jobject self, jobject cfg) {}
JNIEXPORT void JNICALL J(cwsSetupDevice)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsSetLanguageType)(JNIEnv *env, jobject self, jint t) { languageType = t; }
JNIEXPORT void JNICALL J(cwsSetLanguageTypeDirectly)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsUpdateWeatherForecast)(JNIEnv *env, jobject self, jobject w, jint idx) {}
JNIEXPORT void JNICALL J(cwsSendWeather)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsSetUserReminder)(JNIEnv *env, jobject self, jobject r, jint i, jboolean b) {}
JNIEXPORT void JNICALL J(cwsSetNewUserReminder)(JNIEnv *env, jobject self, jobject r, jint i, jboolean b) {}
JNIEXPORT void JNICALL J(cwsClearUserReminders)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsClearNewUserReminders)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsSendUserReminder)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsSendNewUserReminder)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsTrySmartNotification)(JNIEnv *env, jobject self, jboolean a, jint t, jint id, jint n) {}
JNIEXPORT void JNICALL J(cwsTrySmartNotificationWithContent)(JNIEnv *env, jobject self, jboolean a, jint t, jint id, jint n, jstring s1, jstring s2) {}
JNIEXPORT void JNICALL J(cwsSetSmartNotificationMode)(JNIEnv *env, jobject self, jboolean b) {}
JNIEXPORT void JNICALL J(cwsSetANCSCapability)(JNIEnv *env, jobject self, jboolean b, jshort v) {}
JNIEXPORT void JNICALL J(cwsUpdatePhoneCallerInfo)(JNIEnv *env, jobject self, jstring a, jstring b) {}
JNIEXPORT void JNICALL J(cwsUpdateSmsInfo)(JNIEnv *env, jobject self, jstring a, jstring b) {}
JNIEXPORT void JNICALL J(cwsFormatDisk)(JNIEnv *env, jobject self) { minuteCount = 0; }

/* ---- sleep: 2 light, 3 deep; still minutes with a low heart rate count as sleep ---- */
JNIEXPORT void JNICALL J(cwsSleepAlg)(JNIEnv *env, jobject self, jintArray activity, jintArray steps, jintArray hr,
                                       jboolean bracelet, jintArray out, jint n) {
    if (n <= 0) return;
    jint *a = (*env)->GetIntArrayElements(env, activity, NULL);
    jint *s = (*env)->GetIntArrayElements(env, steps, NULL);
    jint *h = (*env)->GetIntArrayElements(env, hr, NULL);
    jint *o = (*env)->GetIntArrayElements(env, out, NULL);
    int i;
    for (i = 0; i < n; i++) {
        if (s[i] > 0 || a[i] > 20) o[i] = 1;
        else if (a[i] == 0 && h[i] > 0 && h[i] < 60) o[i] = 3;
        else if (a[i] <= 5) o[i] = 2;
        else o[i] = 0;
    }
    (*env)->ReleaseIntArrayElements(env, activity, a, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, steps, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, hr, h, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, out, o, 0);
}

/* ---- firmware and files: the stand-in has no flash to write ---- */
JNIEXPORT jint JNICALL J(cwsSetFirmwareParams)(JNIEnv *env, jobject self, jbyteArray d, jint len) { return 1; }
JNIEXPORT jint JNICALL J(cwsUpdatePeripheralFirmware)(JNIEnv *env, jobject self, jbyteArray d, jint len) { return 1; }
JNIEXPORT jint JNICALL J(updateFileDownloadParams)(JNIEnv *env, jobject self, jstring a, jstring b, jbyteArray d, jint x, jint y) { return 1; }

/* ---- misc ---- */
JNIEXPORT void JNICALL J(cwsSendEmptyCmd)(JNIEnv *env, jobject self, jint cmd, jboolean b) {}
JNIEXPORT void JNICALL J(cwsSendCommand)(JNIEnv *env, jobject self, jint cmd, jbyteArray d, jint len) {}
JNIEXPORT void JNICALL J(cwsSendFinanceCommand)(JNIEnv *env, jobject self, jbyteArray d, jint len) {}
JNIEXPORT void JNICALL J(cwsSendSimulation)(JNIEnv *env, jobject self, jint t) {}
JNIEXPORT void JNICALL J(cwsSendWorkoutGpsStatus)(JNIEnv *env, jobject self, jint s) {}
JNIEXPORT void JNICALL J(cwsSendWorkoutMsg)(JNIEnv *env, jobject self, jint a, jint b) {}
JNIEXPORT void JNICALL J(cwsSetGoGPSDownStreamData)(JNIEnv *env, jobject self, jobject d) {}
JNIEXPORT void JNICALL J(cwsSendGoGPSDownStreamData)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL J(cwsSetGoGPSBloodPressureCalibration)(JNIEnv *env, jobject self, jint a, jint b) {}
JNIEXPORT void JNICALL J(cwsSendGoGPSBloodPressureCalibration)(JNIEnv *env, jobject self) {}
