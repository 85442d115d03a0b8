// Stand-in for the Creative PC600 SDK's ECG settings.
package com.creative.pod.pc600;

public class ECGConfig {
}
