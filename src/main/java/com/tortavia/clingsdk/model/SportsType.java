/*
 * Defines integer codes for activity kinds, from sleep (0x00) through not-worn (0x12), and turns a
 * code back into its constant name for logging. The private constructor prevents instances, so all
 * use is through the static members.
 */
package com.tortavia.clingsdk.model;

/**
 * Constants for activities.
 */
public class SportsType {

    public static final int sportsType_sleep = 0x00;
    public static final int sportsType_action_walk = 0x01;
    public static final int sportsType_mood = 0x02;
    public static final int sportsType_remind = 0x03;
    public static final int sportsType_map = 0x04;
    public static final int sportsType_action_run = 0x05;
    public static final int sportsType_manual_action_walk = 0x06;
    public static final int sportsType_manual_action_run = 0x07;
    public static final int sportsType_manual_action_cycling = 0x08;
    public static final int sportsType_manual_action_elliptical = 0x09;
    public static final int sportsType_manual_action_stairs = 0x0A;
    public static final int sportsType_manual_action_aerobic = 0x0B;
    public static final int sportsType_manual_action_rowing = 0x0C;
    public static final int sportsType_manual_action_piloxing = 0x0D;
    public static final int sportsType_manual_action_misc = 0x0E;
    public static final int sportsType_action_quiet = 0x0F;
    public static final int sportsType_action_active = 0x10;
    public static final int sportsType_manual_action_road_cycling = 0x11;
    public static final int sportsType_action_unwear = 0x12;
    /**
     * One past the last code, 0x13 (19), which equals the number of names in sportTypeToString's
     * table.
     */
    public static final int sportsType_manual_action_max = sportsType_action_unwear + 1;

    private SportsType() {

    }

    /**
     * Finds the name by using the code as an array index, so the table must stay in the same order
     * as the constants; 0x05 returns "sportsType_action_run". Codes of 19 and above return null.
     * Each call builds the array anew.
     */
    public static String sportTypeToString(final int type) {
        String[] sportTypeStrings = {
            "sportsType_sleep",
            "sportsType_action_walk",
            "sportsType_mood",
            "sportsType_remind",
            "sportsType_map",
            "sportsType_action_run",
            "sportsType_manual_action_walk",
            "sportsType_manual_action_run",
            "sportsType_manual_action_cycling",
            "sportsType_manual_action_elliptical",
            "sportsType_manual_action_stairs",
            "sportsType_manual_action_aerobic",
            "sportsType_manual_action_rowing",
            "sportsType_manual_action_piloxing",
            "sportsType_manual_action_misc",
            "sportsType_action_quiet",
            "sportsType_action_active",
            "sportsType_manual_action_road_cycling",
            "sportsType_action_unwear"
        };

        if (type < sportTypeStrings.length) {
            return sportTypeStrings[type];
        }

        return null;
    }

}
