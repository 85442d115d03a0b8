/*
 * Abstract device-profile base that adds a fixed set of package-visible integer code constants,
 * shared by every subclass in this package.
 */
package com.calrovia.ble.history;

import com.calrovia.ble.core.log.BaseDeviceProfile;

public abstract class DataCodes extends BaseDeviceProfile {
    final int codeOne =1;
    final int codeTwo =2;
    final int codeThree =3;
    final int codeFour =4;
    final int codeFive =5;
    final int codeSeven =7;
    final int codeTwelve =12;
    final int codeThirteen =13;
    final int codeFourteen =14;
    final int codeFifteen =15;
    final int codeSixteen =16;
    final int codeSeventeen =17;


}
