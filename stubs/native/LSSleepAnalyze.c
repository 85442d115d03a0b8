/* Stand-in for the sleep-analysis native library (loaded by the Application and by com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze): stages sleep from activity samples. */
#include <jni.h>
#include <stdlib.h>

#define MISSING 0xFF
#define STILL 20          /* activity at or below this is sleep */
#define DEEP 5            /* and at or below this deep sleep */
#define MIN_PERIOD_MIN 60 /* shortest sleep period */
#define NAP_MAX_MIN 180   /* periods shorter than this are naps */
#define MAX_GAP_MIN 20    /* movement this long or shorter does not end a period */

/* one period: first and last slot */
typedef struct { int from, to; } period;

JNIEXPORT jlongArray JNICALL
Java_com_calrovia_lssleepanalyze_1ndk_LSSleepAnalyze_analyze(JNIEnv *env, jclass cls, jbyteArray data,
        jlong startUtc, jint sampleSeconds, jboolean naps, jboolean multiple) {
    jsize n = (*env)->GetArrayLength(env, data);
    if (n <= 0 || sampleSeconds <= 0) {
        return NULL;
    }
    jbyte *raw = (*env)->GetByteArrayElements(env, data, NULL);
    int slotMin = sampleSeconds / 60 > 0 ? sampleSeconds / 60 : 1;
    int maxGap = MAX_GAP_MIN / slotMin;
    period *periods = malloc(sizeof(period) * (n / 2 + 1));
    int count = 0, start = -1, lastStill = -1;
    for (int i = 0; i <= n; i++) {
        int v = i < n ? (unsigned char) raw[i] : MISSING;
        int still = v != MISSING && v <= STILL;
        if (still) {
            if (start < 0) {
                start = i;
            }
            lastStill = i;
        } else if (start >= 0 && (v == MISSING || i - lastStill > maxGap || i == n)) {
            int minutes = (lastStill - start + 1) * slotMin;
            if (minutes >= MIN_PERIOD_MIN && (naps || minutes >= NAP_MAX_MIN)) {
                periods[count].from = start;
                periods[count].to = lastStill;
                count++;
            }
            start = -1;
        }
    }
    if (!multiple && count > 1) {
        int best = 0;
        for (int p = 1; p < count; p++) {
            if (periods[p].to - periods[p].from > periods[best].to - periods[best].from) {
                best = p;
            }
        }
        periods[0] = periods[best];
        count = 1;
    }
    jlong *out = malloc(sizeof(jlong) * 6 * (count > 0 ? count : 1));
    for (int p = 0; p < count; p++) {
        int deep = 0, light = 0, awake = 0, wakes = 0, wasAwake = 0;
        for (int i = periods[p].from; i <= periods[p].to; i++) {
            int v = (unsigned char) raw[i];
            int isAwake = v > STILL;
            if (isAwake) {
                awake += slotMin;
                if (!wasAwake) {
                    wakes++;
                }
            } else if (v <= DEEP) {
                deep += slotMin;
            } else {
                light += slotMin;
            }
            wasAwake = isAwake;
        }
        out[p * 6] = startUtc + (jlong) periods[p].from * sampleSeconds;
        out[p * 6 + 1] = startUtc + (jlong) (periods[p].to + 1) * sampleSeconds;
        out[p * 6 + 2] = deep;
        out[p * 6 + 3] = light;
        out[p * 6 + 4] = awake;
        out[p * 6 + 5] = wakes;
    }
    (*env)->ReleaseByteArrayElements(env, data, raw, JNI_ABORT);
    jlongArray result = (*env)->NewLongArray(env, count * 6);
    (*env)->SetLongArrayRegion(env, result, 0, count * 6, out);
    free(out);
    free(periods);
    return result;
}
