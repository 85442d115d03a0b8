/*
 * Holds a user's profile settings in the form sent to a peripheral, built from a UserProfileModel
 * together with its nested configuration and health info. The main constructor copies body
 * measures, stride lengths, units and alarm settings. It moves bed and wakeup times earlier by
 * their lead times, wrapping past midnight, and fills in age from the birthday when the stored age
 * is below 10. Fields the model does not supply keep their declared defaults. toString renders
 * every field as one semicolon-separated line for logging, and the public constants give the codes
 * and bit flags these integer fields take.
 */
package com.tortavia.clingsdk.devicemodel;

import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;

public class PERIPHERAL_USER_PROFILE
{

    public static final int PERIPHERAL_PROFILE_METRICS_INTERNATIONAL = 0;
    public static final int PERIPHERAL_PROFILE_METRICS_ENGLISH = 1;
    public static final int PERIPHERAL_PROFILE_CLOCK_ORIENTATION_VERTICAL = 0;
    public static final int PERIPHERAL_PROFILE_CLOCK_ORIENTATION_HORIZONTAL = 1;
    public static final int PERIPHERAL_PROFILE_TOUCH_VIRBRATION_OFF = 0;
    public static final int PERIPHERAL_PROFILE_TOUCH_VIRBRATION_ON = 1;

    /**
     * Bit flags OR-ed into screen_display_option, one bit per screen; bit 0x0080 is not assigned
     * here.
     */
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_STEP = 0x0001;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_DISTANCE = 0x0002;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_CALORIES = 0x0004;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_ACTIVE_TIME = 0x0008;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_HEART_RATE = 0x0010;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_WEATHER = 0x0020;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_PM2P5 = 0x0040;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_START_RUNNING = 0x0100;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_ANALYSIS = 0x0200;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_SKIN_TEMP = 0x0400;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_UV = 0x0800;
    /**
     * Preset masks: 0x041f is STEP, DISTANCE, CALORIES, ACTIVE_TIME, HEART_RATE and SKIN_TEMP;
     * 0x0C1F adds UV to that; 0x0011 is STEP and HEART_RATE; 0x0111 adds START_RUNNING to that.
     */
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_DEFAULT_VALUE_NFC = 0x041f;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_DEFAULT_VALUE_UV = 0x0C1F;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_DEFAULT_VALUE_LEMON2 = 0x0011;
    public static final int PERIPHERAL_PROFILE_SCREEN_DISPLAY_OPTION_DEFAULT_VALUE_PACE = 0x0111;



    /**
     * Bit flags OR-ed into training_display_option.
     */
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_DISTANCE = 0x0001;
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_TIME = 0x0002;
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_PACE = 0x0004;
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_STRIDE = 0x0008;
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_CADENCE = 0x0010;
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_HEART_RATE = 0x0020;
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_CALORIES = 0x0040;
    /**
     * 0x0077 sets every training flag except STRIDE (0x0008), and matches the initial value of
     * training_display_option.
     */
    public static final int PERIPHERAL_PROFILE_TRAINING_DISPLAY_OPTION_DEFAULT_VALUE = 0x0077;


    /**
     * Both alarm enables use bit 0x80; toString tests that bit of pace_alarm_zone to report the
     * pace alarm as enabled.
     */
    public static final int PERIPHERAL_PROFILE_HR_ALARM_ENABLE = 0x80;
    public static final int PERIPHERAL_PROFILE_PACE_ALARM_ENABLE = 0x80;

    /**
     * Has the 0x80 enable bit set, with 0x06 in the low bits.
     */
    public static final int PERIPHERAL_PROFILE_PACE_ALARM_DEFAULT_VALUE = 0x86;

    /**
     * Bit 0 of app_setting; the model constructor stores 1, which is exactly this bit.
     */
    public static final int CLING_USER_PROFILE_APP_SETTING_DISTANCE_NORMALIZATION = (1 << 0);

    public static final int CALORIES_DISPLAY_TYPE_ALL = 0;
    public static final int CALORIES_DISPLAY_TYPE_ACTIVE = 1;

    private static final String logTag = PERIPHERAL_USER_PROFILE.class.getSimpleName();

    public int height_in_cm;
    public int weight_in_kg;
    public int stride_length_in_cm = 75;
    public int stride_length_run_in_cm = 105;
    public int stepRateForRunLength = 172;
    public int units_type;
    public String nickname;
    public int nickname_len;
    public int clock_orientation;
    public int sleep_alarm_day_of_week;
    public int bed_hr;
    public int bed_min;
    public int wakeup_hr;
    public int wakeup_min;
    /**
     * 0xFFFF sets every screen bit and is kept whenever no configuration is copied in.
     */
    public int screen_display_option = 0xFFFF;
    public int touch_virbration;
    public int daily_goal;
    public int training_display_option = 0x77;
    public int age;
    public int sex;
    public int stride_length_run_indoor_in_cm = 100;
    public int hr_alarm_rate = 75;
    public int pace_alarm_zone;

    public int app_setting;
    public int healthinfolevel;
    public int caloryDisplayType = CALORIES_DISPLAY_TYPE_ALL;

    /**
     * With a null model nothing is copied and every field keeps its default. Values held directly
     * on the model are copied whenever it is present, while the values from mUPCfg, including age,
     * are copied only when mUPCfg is present.
     */
    public PERIPHERAL_USER_PROFILE(UserProfileModel upm) {
        if (upm != null) {
            TagLogger.enableTag(logTag);
            this.height_in_cm = (int) upm.mMemberHight;
            this.weight_in_kg = (int) upm.mMemberWeight;
            this.stride_length_in_cm = (int) upm.mStepLength;
            this.stride_length_run_in_cm = upm.mnRunLength;
            this.stepRateForRunLength = upm.mnStepRateForRunLength;
            this.units_type = upm.mnUnitType;

            if (upm.mUPCfg != null) {
                TagLogger.logInfo(logTag, "upm.mUPCfg is:" + upm.mUPCfg.toString());
                this.nickname = upm.mUPCfg.mstrNickNm;
                if (this.nickname != null) {
                    // Counts bytes in the platform default charset, not characters, so a
                    // multi-byte nickname gives a larger length than its character count.
                    this.nickname_len = this.nickname.getBytes().length;
                } else {
                    this.nickname_len = 0;
                }
                this.clock_orientation = upm.mUPCfg.mnDisplayOrientation;
                this.sleep_alarm_day_of_week = upm.mUPCfg.mnSleepAlarmDayofWeek;
                this.bed_hr = upm.mUPCfg.mnBedHr;
                // Bed time is moved earlier by the lead time. Example: bed 0:10 with a lead of 20
                // gives -10 minutes, which borrows to 50 minutes and hour -1, then wraps to 23:50.
                this.bed_min = upm.mUPCfg.mnBedMin - upm.mUPCfg.mnLeadBedTime;

                // Only one hour is borrowed, so the subtraction is expected to fall no lower than
                // -60.
                if ( this.bed_min < 0 )
                {
                    this.bed_min += 60;
                    this.bed_hr--;
                }
                if ( this.bed_hr < 0 ) this.bed_hr += 24;

                this.wakeup_hr = upm.mUPCfg.mnWakeupHr;
                // Same lead-time shift, borrow and midnight wrap as for bed time.
                this.wakeup_min = upm.mUPCfg.mnWakeupMin - upm.mUPCfg.mnLeadWakeupTime;

                if ( this.wakeup_min < 0 )
                {
                    this.wakeup_min += 60;
                    this.wakeup_hr--;
                }
                if ( this.wakeup_hr < 0 ) this.wakeup_hr += 24;

                this.screen_display_option = upm.mUPCfg.mnScreenDisplayOption;
                this.touch_virbration = upm.mUPCfg.mnTouchVirbration;
                this.daily_goal = upm.mUPCfg.mnDailyGoal;
                this.training_display_option = upm.mUPCfg.mnTrainingDisplayOption;
                // An age under 10 is treated as unset and recomputed from the birthday; the result
                // is written back into the model as well as stored here.
                if(upm.mnAge < 10 && upm.mBirthday != null)
                {
                    upm.mnAge = TimeUtils.getAge(upm.mBirthday);
                }
                this.age = upm.mnAge;
            }
            this.sex = upm.mGender;
            this.stride_length_run_indoor_in_cm = upm.mnRunIndoorLength;
            this.hr_alarm_rate = upm.mnHrAlarmRate;
            this.pace_alarm_zone = upm.mnPaceAlarmZone;
            // Always 1, which is the distance normalization bit alone.
            this.app_setting = 1;


            // Without health info the level stays 0.
            if (upm.mHealthInfo != null) {
                this.healthinfolevel = upm.mHealthInfo.level;
            }

        }
    }
    /**
     * Leaves every field at its declared default.
     */
    public PERIPHERAL_USER_PROFILE(){
        ;
    }

    @Override
    public String toString() {
        String stProfileInfo = "";
        stProfileInfo += ("height: " + height_in_cm + "cm;");
        stProfileInfo += ( " weight: " + weight_in_kg + "kg;" );
        stProfileInfo += ( " walk stride: " + stride_length_in_cm + "cm;" );
        stProfileInfo += ( " run stride: " + stride_length_run_in_cm + "cm;" );
        stProfileInfo += ( " run step rate: " + stepRateForRunLength + "steps;" );

        // Any units value other than 0 prints as English.
        stProfileInfo += ( " metric: " + (units_type == PERIPHERAL_PROFILE_METRICS_INTERNATIONAL ? "International" : "English") );
        stProfileInfo += ("; nickname: " + nickname + ", length: " + nickname_len);
        // Only 1 prints as landscape; any other value prints as portrait.
        stProfileInfo += ("; Orientation: " + (clock_orientation == PERIPHERAL_PROFILE_CLOCK_ORIENTATION_HORIZONTAL ? "Landscape" : "Portait"));
        stProfileInfo += ( String.format( "; sleep_alarm_day_of_week: 0x%x", sleep_alarm_day_of_week ) );
        stProfileInfo += ( "; bed time: " + bed_hr + ":" + bed_min );
        stProfileInfo += ( "; wakeup time: " + wakeup_hr + ":" + wakeup_min );
        stProfileInfo += ( String.format( "; screen page: 0x%x", screen_display_option ) );
        stProfileInfo += ( "; touch virbration: " + (touch_virbration == PERIPHERAL_PROFILE_TOUCH_VIRBRATION_ON) );
        stProfileInfo += ( "; daily goal: " + daily_goal );
        stProfileInfo += ( String.format( "; training page: 0x%x", training_display_option ) );
        stProfileInfo += ( "; age: " + age );
        // 0 prints as Male; any other value prints as Female.
        stProfileInfo += ( "; sex: " + (sex == 0 ? "Male" : "Female") );
        stProfileInfo += ( "; indoor stride: " + stride_length_run_indoor_in_cm );
        stProfileInfo += ( "; hr alarm: " + hr_alarm_rate + "%" );
        // Reports enabled when bit 0x80 is set, then prints the raw zone value with that bit
        // included.
        stProfileInfo += ( String.format( "; pace alarm(%s): 0x%x", ((pace_alarm_zone & 0x80) > 0 ? "Enabled" : "Disabled"), pace_alarm_zone));
        stProfileInfo += ( "; app_setting: " + app_setting );
        stProfileInfo += ( "; caloryDisplayType: " + caloryDisplayType );


        return stProfileInfo;
    }

}
