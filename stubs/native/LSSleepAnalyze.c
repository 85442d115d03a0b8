/* Stand-in for the sleep-analysis native library that KYunHealthApplication loads: it declares no JNI method. */
int ls_sleep_analyze_stand_in;
