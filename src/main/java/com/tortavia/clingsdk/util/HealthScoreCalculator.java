/*
 * Turns daily activity readings into 0–100 scores, picking each target from tables keyed by level,
 * gender and age band. The steps, calories, sleep and resting-heart-rate methods also write the
 * target they chose into SessionState.getInstance().dailyGoalPending, so the latest call of each
 * sets that pending goal. calcOverallScore combines four intensity-related percents with per-level
 * weights that total 0.8, and calcTotalScore adds 0.2 of the resting-heart-rate percent, so the
 * sum can reach 100. calcHealthIndexScore mixes five percents the caller has already computed,
 * keeping only those whose bit is set in a mask. The UserProfileModel overloads just unpack the
 * profile's level, gender, age and bits.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.UserProfileModel;

public class HealthScoreCalculator {

    /**
     * Log tag registered with TagLogger by the constructor; none of the static scoring methods
     * need an instance.
     */
    private static final String TAG = HealthScoreCalculator.class.getSimpleName();
    /**
     * Creating an instance only enables logging for this tag.
     */
    public HealthScoreCalculator(){
        TagLogger.enableTag(TAG);
    }

    /**
     * Each isBitNSet method tests one mask bit and is true when that bit is set, whatever the
     * other bits hold; e.g. bits 22 (16 + 4 + 2) gives false for 1 and 8 and true for 2, 4 and 16.
     */
    public static boolean isBit1Set(long bits)
    {
        return ((bits&1) > 0 ? true : false);
    }

    public static boolean isBit2Set(long bits)
    {
        return ((bits&2) > 0 ? true : false);
    }

    public static boolean isBit4Set(long bits)
    {
        return ((bits&4) > 0 ? true : false);
    }

    public static boolean isBit8Set(long bits)
    {
        return ((bits&8) > 0 ? true : false);
    }

    public static boolean isBit16Set(long bits)
    {
        return ((bits&0x10) > 0 ? true : false);
    }

    /**
     * Returns the steps percent, capped at 100, against a target chosen by level (0, 1 and 2 have
     * their own tables, and any other value uses the last one), age band (under 18, 18 to 50, over
     * 50) and gender 0 versus any other value. The target is also stored as the pending steps
     * goal, so a call has a side effect even when only the percent is wanted.
     */
    public static float calcStepsPercent(int nLevel, int nGender, int nAge, float stepsValue)
    {
        float stepsHigh = 5000f;
        float percent = 0f;
        // Level 0 scores linearly from zero: 3750 steps against the 7500 target for ages 18 to 50
        // gives 50.
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 9000f;
                }
                else
                {
                    stepsHigh = 7000f;
                }
            }
            else if( nAge > 50 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 6000f;
                }
                else
                {
                    stepsHigh = 5000f;
                }
            }
            else
            {
                // Gender is not consulted in this middle age band for levels 0 and 1.
                stepsHigh = 7500f;
            }
            percent = stepsValue * 100 / stepsHigh;
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 13000f;
                }
                else
                {
                    stepsHigh = 11000f;
                }
            }
            else if( nAge > 50 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 9000f;
                }
                else
                {
                    stepsHigh = 8000f;
                }
            }
            else
            {
                stepsHigh = 10000f;
            }

            // Level 1 awards a flat 10 for any positive count below 2500, then rises linearly from
            // 10 at 2500 to 100 at the target; e.g. target 10000 and 6250 steps gives 10 + 90 ×
            // 3750 / 7500 = 55.
            if( stepsValue == 0 )
            {
                percent = 0;
            }
            else if( stepsValue < 2500 )
            {
                percent =  10;
            }
            else
            {
                percent = 10 + 90 * (stepsValue - 2500)
                        / (stepsHigh - 2500);
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 17000f;
                }
                else
                {
                    stepsHigh = 15000f;
                }
            }
            else if( nAge > 50 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 12000f;
                }
                else
                {
                    stepsHigh = 10000f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    stepsHigh = 14000f;
                }
                else
                {
                    stepsHigh = 12000f;
                }
            }
            // Same shape as level 1 with the floor moved to 5000: target 14000 and 9500 steps
            // gives 10 + 90 × 4500 / 9000 = 55.
            if( stepsValue == 0 )
            {
                percent = 0;
            }
            else if( stepsValue < 5000 )
            {
                percent =  10;
            }
            else
            {
                percent = 10 + 90 * (stepsValue - 5000)
                        / (stepsHigh - 5000);
            }
        }
        else
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 23000f;
                }
                else
                {
                    stepsHigh = 21000f;
                }
            }
            else if( nAge > 50 )
            {
                if( nGender == 0 )
                {
                    stepsHigh = 18000f;
                }
                else
                {
                    stepsHigh = 16000f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    stepsHigh = 21000f;
                }
                else
                {
                    stepsHigh = 20000f;
                }
            }
            // Below 10000 the score grows by 0.003 per step and reaches 30 at 10000, where the
            // linear part takes over and climbs from 30 to 100 at the target; e.g. target 21000
            // and 15500 steps gives 30 + 70 × 5500 / 11000 = 65. Zero steps scores 0 here without
            // a special case.
            if( stepsValue < 10000 )
            {
                percent = (float)(stepsValue * 0.003);
            }
            else
            {
                percent = 30 + 70 * (stepsValue - 10000) / (stepsHigh - 10000);
            }
        }
        if( stepsHigh < 1.0 )
            stepsHigh = 1.0f;

        // Only the upper end is clamped, so every count above the target reports 100.
        if( percent > 100.0 )
            percent = 100;
        // Stores the chosen target, truncated to int, as the pending steps goal on the shared
        // session singleton; each call overwrites the previous value.
        SessionState.getInstance().dailyGoalPending.stepsgoal = (int)stepsHigh;
        return percent;
    }

    /**
     * Calories percent: the target depends on level, four age bands (under 18, 18 to 34, 35 to 50,
     * over 50) and gender, and the result is caloriesValue as a linear share of it, capped at 100.
     * For example level 1, age 40, gender 0 picks 1900, so 950 scores 50.
     */
    public static float calcCaloriesPercent(int nLevel, int nGender, int nAge, float caloriesValue)
    {
        float percent = 0.0f;
        float caloriesHigh = 1200.0f;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 1600f;
                }
                else
                {
                    caloriesHigh = 1500f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 1400f;
                }
                else
                {
                    caloriesHigh = 1350f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 1300f;
                }
                else
                {
                    caloriesHigh = 1200f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 1200f;
                }
                else
                {
                    caloriesHigh = 1050f;
                }
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 2200f;
                }
                else
                {
                    caloriesHigh = 2100f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 2000f;
                }
                else
                {
                    caloriesHigh = 1950f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 1900f;
                }
                else
                {
                    caloriesHigh = 1800f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 1800f;
                }
                else
                {
                    caloriesHigh = 1500f;
                }
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 3000f;
                }
                else
                {
                    caloriesHigh = 2900f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 2500f;
                }
                else
                {
                    caloriesHigh = 2450f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 2400f;
                }
                else
                {
                    caloriesHigh = 2300f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 2100f;
                }
                else
                {
                    caloriesHigh = 2000f;
                }
            }
        }
        else
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 4000f;
                }
                else
                {
                    caloriesHigh = 3900f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 3700f;
                }
                else
                {
                    caloriesHigh = 3550f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 3400f;
                }
                else
                {
                    caloriesHigh = 3200f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    caloriesHigh = 3100f;
                }
                else
                {
                    caloriesHigh = 3000f;
                }
            }
        }
        // The target is stored as the pending calories goal before the percent is computed, so the
        // goal is set even for a zero reading.
        SessionState.getInstance().dailyGoalPending.caloriesgoal = (int)caloriesHigh;
        percent = caloriesValue * 100 / caloriesHigh;

        if( percent > 100 )
            percent = 100.0f;
        return percent;

    }

    /**
     * Sleep percent: only level and the four age bands are used, and gender is ignored. Each
     * branch pairs a target with a coefficient whose product with that target is close to 100
     * (0.2222 × 450 ≈ 100), so a reading equal to the target scores about 100. The result is the
     * reading times the coefficient, capped at 100.
     */
    public static float calcSleepPercent(int nLevel, int nGender, int nAge, float sleepValue)
    {
        float percent = 0.0f;
        float sleepHigh = 450.0f;
        // Multiplier paired with sleepHigh; changing one without the other moves the reading at
        // which 100 is reached.
        float sleepcoefficient = 0.2222f;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                sleepHigh = 480f;
                sleepcoefficient = 0.2083f;
            }
            else if( nAge < 35 )
            {
                sleepHigh = 420f;
                sleepcoefficient = 0.2380f;
            }
            else if( nAge <= 50 )
            {
                sleepHigh = 400f;
                sleepcoefficient = 0.2500f;
            }
            else
            {
                sleepHigh = 380f;
                sleepcoefficient = 0.2632f;
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                sleepHigh = 490f;
                sleepcoefficient = 0.2041f;
            }
            else if( nAge < 35 )
            {
                // default values apply
            }
            else if( nAge <= 50 )
            {
                sleepHigh = 430f;
                sleepcoefficient = 0.2326f;
            }
            else
            {
                sleepHigh = 400f;
                sleepcoefficient = 0.2500f;
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                sleepHigh = 510f;
                sleepcoefficient = 0.1961f;
            }
            else if( nAge < 35 )
            {
                sleepHigh = 465f;
                sleepcoefficient = 0.2151f;
            }
            else if( nAge <= 50 )
            {
                // default values apply
            }
            else
            {
                sleepHigh = 430f;
                sleepcoefficient = 0.2326f;
            }
        }
        else
        {
            if( nAge < 18 )
            {
                sleepHigh = 525f;
                sleepcoefficient = 0.1905f;
            }
            else if( nAge < 35 )
            {
                sleepHigh = 500f;
                sleepcoefficient = 0.2f;
            }
            else if( nAge <= 50 )
            {
                sleepHigh = 480f;
                sleepcoefficient = 0.2083f;
            }
            else
            {
                // default values apply
            }
        }

        if( sleepHigh < 1.0 )
            sleepHigh = 1;
        // The cast applies to sleepHigh before the multiplication, so a target of 450 stores 27000
        // as the pending sleep goal.
        SessionState.getInstance().dailyGoalPending.sleepgoal = (int)sleepHigh*60;

        // Example: level 0, age 25 gives a coefficient of 0.2380, so a reading of 210 scores
        // 49.98.
        percent = sleepcoefficient * sleepValue; // adjusted precent with respect to scale of sleep high

        if( percent > 100 )
            percent = 100.0f;
        return percent;

    }

    /**
     * Resting-heart-rate percent, where lower is better. Readings under 35 score 0 and readings at
     * or below the target score 100. Above the target the score drops by karklow points per beat
     * and is clamped at 0. Both the target and the slope depend on level, four age bands and
     * gender.
     */
    public static float calcRestHrPercent(int nLevel, int nGender, int nAge, float restHrValue)
    {
        float percent = 100.0f;
        float restHrHigh = 75.0f;
        // Points lost per beat above restHrHigh; every branch below replaces this default and the
        // default target.
        float karklow = 1;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    karklow = 3.571f;
                    restHrHigh = 72.0f;
                }
                else
                {
                    karklow = 4.35f;
                    restHrHigh = 77.0f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 73.0f;
                    karklow = 3.702f;
                }
                else
                {
                    restHrHigh = 78.0f;
                    karklow = 4.54f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 75.0f;
                    karklow = 4.001f;
                }
                else
                {
                    restHrHigh = 78.0f;
                    karklow = 4.54f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    restHrHigh = 76.0f;
                    karklow = 4.167f;
                }
                else
                {
                    restHrHigh = 77.0f;
                    karklow = 4.35f;
                }
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 64.0f;
                    karklow = 2.78f;
                }
                else
                {
                    restHrHigh = 68.0f;
                    karklow = 3.125f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 65.0f;
                    karklow = 2.86f;
                }
                else
                {
                    restHrHigh = 69.0f;
                    karklow = 3.23f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 66.0f;
                    karklow = 2.94f;
                }
                else
                {
                    restHrHigh = 69.0f;
                    karklow = 3.23f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    restHrHigh = 67.0f;
                    karklow = 3.03f;
                }
                else
                {
                    restHrHigh = 69.0f;
                    karklow = 3.23f;
                }
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 60.0f;
                    karklow = 2.5f;
                }
                else
                {
                    restHrHigh = 65.0f;
                    karklow = 2.86f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 61.0f;
                    karklow = 2.56f;
                }
                else
                {
                    restHrHigh = 65.0f;
                    karklow = 2.86f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 62.0f;
                    karklow = 2.63f;
                }
                else
                {
                    restHrHigh = 64.0f;
                    karklow = 2.78f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    restHrHigh = 63.0f;
                    karklow = 2.7f;
                }
                else
                {
                    restHrHigh = 65.0f;
                    karklow = 2.86f;
                }
            }
        }
        else
        {
            if( nAge < 18 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 54.0f;
                    karklow = 2.17f;
                }
                else
                {
                    restHrHigh = 59.0f;
                    karklow = 2.44f;
                }
            }
            else if( nAge < 35 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 55.0f;
                    karklow = 2.22f;
                }
                else
                {
                    restHrHigh = 60.0f;
                    karklow = 2.51f;
                }
            }
            else if( nAge <= 50 )
            {
                if( nGender == 0 )
                {
                    restHrHigh = 56.0f;
                    karklow = 2.27f;
                }
                else
                {
                    restHrHigh = 59.0f;
                    karklow = 2.44f;
                }
            }
            else
            {
                if( nGender == 0 )
                {
                    restHrHigh = 57.0f;
                    karklow = 2.33f;
                }
                else
                {
                    restHrHigh = 60.0f;
                    karklow = 2.51f;
                }
            }
        }

        // The target is stored, truncated to int, as the pending rest-HR goal before the reading
        // is checked.
        SessionState.getInstance().dailyGoalPending.restHrGoal = (int)restHrHigh;

        if( restHrValue < 35 )
        {
            percent = 0;
        }
        else if( restHrValue <= restHrHigh ) {
            percent = 100;
        }
        else {
            // Example: level 0, under 18, gender 0 gives target 72 and slope 3.571, so a reading
            // of 80 scores 100 − 3.571 × 8 = 71.43, and a reading of 101 falls below 0 and is
            // clamped.
            percent = 100 - karklow * (restHrValue - restHrHigh);
        }

        // Keeps the result within 0 to 100 so the weighted sums in calcTotalScore and
        // calcHealthIndexScore stay in range.
        if( percent > 100 )
        {
            percent = 100;
        }
        else if( percent < 0 )
        {
            percent = 0;
        }
        return percent;

    }

    /**
     * Intensity percent: a linear share of a target that depends only on level and on whether age
     * is under 18, capped at 100. Gender is accepted but unused, and nothing is written to session
     * state. For example an adult at level 2 gets target 80, so 40 scores 50.
     */
    public static float calcIntensityPercent(int nLevel, int nGender, int nAge, float intensityValue)
    {
        float percent = 100.0f;
        float intensityHigh = 30.0f;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                intensityHigh = 40.0f;
            }
            else
            {
                intensityHigh = 30.0f;
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                intensityHigh = 75.0f;
            }
            else
            {
                intensityHigh = 50.0f;
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                intensityHigh = 100.0f;
            }
            else
            {
                intensityHigh = 80.0f;
            }
        }
        else
        {
            if( nAge < 18 )
            {
                intensityHigh = 150.0f;
            }
            else
            {
                intensityHigh = 120.0f;
            }
        }

        percent = (intensityValue * 100.0f) / intensityHigh;

        if( percent > 100 )
            percent = 100.0f;
        return percent;

    }

    /**
     * Active-time percent, same shape as calcIntensityPercent with its own table; the local named
     * intensityHigh holds the active-time target, e.g. 25 for an adult at level 1, so 10 scores
     * 40.
     */
    public static float calcActiveTimePercent(int nLevel, int nGender, int nAge, float activeTimeValue)
    {
        float percent = 100.0f;
        float intensityHigh = 40.0f;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                intensityHigh = 20.0f;
            }
            else
            {
                intensityHigh = 15.0f;
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                intensityHigh = 40.0f;
            }
            else
            {
                intensityHigh = 25.0f;
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                intensityHigh = 55.0f;
            }
            else
            {
                intensityHigh = 40.0f;
            }
        }
        else
        {
            if( nAge < 18 )
            {
                intensityHigh = 75.0f;
            }
            else
            {
                intensityHigh = 60.0f;
            }
        }

        percent = (activeTimeValue * 100.0f) / intensityHigh;

        if( percent > 100 )
            percent = 100.0f;
        return percent;

    }

    /**
     * Mid-intensity percent; its table is identical to the one in calcHighIntensityPercent, so the
     * two differ only in the value passed in.
     */
    public static float calcMidIntensityPercent(int nLevel, int nGender, int nAge, float midIntensityValue)
    {
        float percent = 100.0f;
        float intensityHigh = 15.0f;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                intensityHigh = 15.0f;
            }
            else
            {
                intensityHigh = 10.0f;
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                intensityHigh = 20.0f;
            }
            else
            {
                intensityHigh = 15.0f;
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                intensityHigh = 30.0f;
            }
            else
            {
                intensityHigh = 20.0f;
            }
        }
        else
        {
            if( nAge < 18 )
            {
                intensityHigh = 40.0f;
            }
            else
            {
                intensityHigh = 30.0f;
            }
        }

        percent = (midIntensityValue * 100.0f) / intensityHigh;

        if( percent > 100 )
            percent = 100.0f;
        return percent;

    }

    /**
     * High-intensity percent, linear and capped at 100; e.g. an adult at level 3 has target 30, so
     * 45 still reports 100.
     */
    public static float calcHighIntensityPercent(int nLevel, int nGender, int nAge, float highIntensityValue)
    {
        float percent = 100.0f;
        float intensityHigh = 15.0f;
        if(nLevel == 0)
        {
            if( nAge < 18 )
            {
                intensityHigh = 15.0f;
            }
            else
            {
                intensityHigh = 10.0f;
            }
        }
        else if(nLevel == 1)
        {
            if( nAge < 18 )
            {
                intensityHigh = 20.0f;
            }
            else
            {
                intensityHigh = 15.0f;
            }
        }
        else if(nLevel == 2)
        {
            if( nAge < 18 )
            {
                intensityHigh = 30.0f;
            }
            else
            {
                intensityHigh = 20.0f;
            }
        }
        else
        {
            if( nAge < 18 )
            {
                intensityHigh = 40.0f;
            }
            else
            {
                intensityHigh = 30.0f;
            }
        }

        percent = (highIntensityValue * 100.0f) / intensityHigh;

        if( percent > 100 )
            percent = 100.0f;
        return percent;

    }

    /**
     * Exercise score built from four sub-percents. In every level branch the weights sum to 0.8,
     * so with each input capped at 100 the result tops out at 80, which leaves room for the 0.2
     * rest-HR share that calcTotalScore adds. Level 0 leans on intensity (0.5), while the last
     * table leans on mid- and high-intensity time.
     */
    public static float calcOverallScore(int nLevel, int nGender, int nAge, float intensityValue, float activeTimeValue, float midIntensityValue, float highIntensityValue)
    {
        float intensityPercent = calcIntensityPercent(nLevel, nGender, nAge, intensityValue);

        float activeTimePercent = calcActiveTimePercent(nLevel, nGender, nAge, activeTimeValue);

        float midIntensityPercent = calcMidIntensityPercent(nLevel, nGender, nAge, midIntensityValue);

        float highIntensityPercent = calcHighIntensityPercent(nLevel, nGender, nAge, highIntensityValue);

        // The arithmetic runs in double and is cast back; e.g. level 0 with all four percents at
        // 100 gives 80.
        if(nLevel == 0)
        {
            return (float)(0.1*activeTimePercent + 0.5*intensityPercent + 0.1*midIntensityPercent + 0.1*highIntensityPercent);
        }
        else if(nLevel == 1)
        {
            return (float)(0.2*activeTimePercent + 0.4*intensityPercent + 0.1*midIntensityPercent + 0.1*highIntensityPercent);
        }
        else if(nLevel == 2)
        {
            return (float)(0.3*activeTimePercent + 0.2*intensityPercent + 0.2*midIntensityPercent + 0.1*highIntensityPercent);
        }
        else
        {
            return (float)(0.2*activeTimePercent + 0.1*intensityPercent + 0.3*midIntensityPercent + 0.2*highIntensityPercent);
        }
    }

    /**
     * Adds 0.2 of the rest-HR percent to the exercise score; the two parts top out at 20 and 80,
     * so the cap at 100 only absorbs rounding. A call also updates the pending rest-HR goal
     * through calcRestHrPercent.
     */
    public static float calcTotalScore(int nLevel, int nGender, int nAge, float restHrValue, float intensityValue, float activeTimeValue, float midIntensityValue, float highIntensityValue)
    {
        float restHrPercent = calcRestHrPercent(nLevel, nGender, nAge, restHrValue);
        float exerciseScore = calcOverallScore(nLevel, nGender, nAge, intensityValue, activeTimeValue, midIntensityValue, highIntensityValue);
        float totalScore = (float)(exerciseScore + 0.2 * restHrPercent);
        if( totalScore > 100 )
            totalScore = 100;
        return totalScore;
    }

    /**
     * Blends five percents into one score, using only the metrics whose bit is set in indexBits.
     * Each per-level weight table sums to 1. Here level 3 has its own table, and level 0 shares
     * the final table with any other value.
     */
    static public float calcHealthIndexScore(int nLevel, long indexBits, float restHrPercent, float intensityPercent, float sleepPercent, float caloriesPercent, float stepsPercent)
    {
        float[] arrBitwisePercent = new float[5];
        float[] arrBitwiseKoeff = new float[5];
        float[] arrBitwiseKoeffOut = new float[5];
        // Slot order is steps, sleep, calories, rest HR, intensity, matching the weighted sum at
        // the end, so slot 1 reads bit 4 and slot 2 reads bit 2; change the bit-to-slot mapping
        // and the final sum together.
        arrBitwisePercent[0] = isBit1Set(indexBits) ? 1.0f : 0;
        arrBitwisePercent[1] = isBit4Set(indexBits) ? 1.0f : 0;
        arrBitwisePercent[2] = isBit2Set(indexBits) ? 1.0f : 0;
        arrBitwisePercent[3] = isBit8Set(indexBits) ? 1.0f : 0;
        arrBitwisePercent[4] = isBit16Set(indexBits) ? 1.0f : 0;

        if( nLevel == 1)
        {
            arrBitwiseKoeff[0] = 0.2f;
            arrBitwiseKoeff[1] = 0.2f;
            arrBitwiseKoeff[2] = 0.2f;
            arrBitwiseKoeff[3] = 0.2f;
            arrBitwiseKoeff[4] = 0.2f;
        }
        else if( nLevel == 2)
        {
            arrBitwiseKoeff[0] = 0.25f;
            arrBitwiseKoeff[1] = 0.15f;
            arrBitwiseKoeff[2] = 0.2f;
            arrBitwiseKoeff[3] = 0.25f;
            arrBitwiseKoeff[4] = 0.15f;
        }
        else if( nLevel == 3)
        {
            arrBitwiseKoeff[0] = 0.2f;
            arrBitwiseKoeff[1] = 0.1f;
            arrBitwiseKoeff[2] = 0.3f;
            arrBitwiseKoeff[3] = 0.3f;
            arrBitwiseKoeff[4] = 0.1f;
        }
        else
        {
            arrBitwiseKoeff[0] = 0.2f;
            arrBitwiseKoeff[1] = 0.3f;
            arrBitwiseKoeff[2] = 0.15f;
            arrBitwiseKoeff[3] = 0.15f;
            arrBitwiseKoeff[4] = 0.2f;
        }

        // calc the total score koeff of all health event baset on each of its own bits set
        float fPercentSum = 0;
        float fAllScore = 0;
        // Because each flag is 0 or 1, fPercentSum is the count of enabled metrics.
        for(int i = 0; i < 5; i++)
        {
            fPercentSum += arrBitwisePercent[i];
        }

        // For an enabled slot i, each disabled slot j adds its weight divided by 1 + count − 1 − 0
        // = count, and enabled slots add nothing, so the weight of each disabled metric is spread
        // evenly over the enabled ones. The denominator is at least 1 because i itself is enabled.
        // Example: level 1 with only steps and calories enabled gives each 0.2 + 3 × 0.2 / 2 =
        // 0.5. With no bits set every weight stays 0 and the score is 0.
        for(int i = 0; i < 5; i++)
        {
            arrBitwiseKoeffOut[i] = 0;
            if( arrBitwisePercent[i] > 0 )
            {
                arrBitwiseKoeffOut[i] = arrBitwiseKoeff[i];
                for(int j = 0; j< 5; j++)
                {
                    if(j != i)
                    {
                        arrBitwiseKoeffOut[i] += arrBitwiseKoeff[j]*(1-arrBitwisePercent[j])/(1+fPercentSum-arrBitwisePercent[i]-arrBitwisePercent[j]);
                    }
                }
            }
        }

        fAllScore = arrBitwiseKoeffOut[0] * stepsPercent + arrBitwiseKoeffOut[1] * sleepPercent + arrBitwiseKoeffOut[2] * caloriesPercent
                + arrBitwiseKoeffOut[3] * restHrPercent + arrBitwiseKoeffOut[4] * intensityPercent;
        // Raises sums that the float weights leave just under 100 to exactly 100.
        if( fAllScore > 99.999f )
            fAllScore = 100;
        return fAllScore;
    }

    /**
     * The profile overloads pass mHealthInfo.level, mGender and mnAge to the primitive versions,
     * so the model and its mHealthInfo must be non-null.
     */
    static public float calcStepsPercent(UserProfileModel model, float stepsValue)
    {
        return calcStepsPercent(model.mHealthInfo.level, model.mGender, model.mnAge, stepsValue);
    }

    static public float calcCaloriesPercent(UserProfileModel model, float caloriesValue)
    {
        return calcCaloriesPercent(model.mHealthInfo.level, model.mGender, model.mnAge, caloriesValue);
    }

    static public float calcSleepPercent(UserProfileModel model, float sleepValue)
    {
        return calcSleepPercent(model.mHealthInfo.level, model.mGender, model.mnAge, sleepValue);
    }

    static public float calcTotalScore(UserProfileModel model, float fRestHRData, float fIntensityData, float fActiveIntensityTime, float fMidIntensityTime, float fHighIntensityTime)
    {
        return calcTotalScore(model.mHealthInfo.level, model.mGender, model.mnAge, fRestHRData, fIntensityData, fActiveIntensityTime, fMidIntensityTime, fHighIntensityTime);
    }

    static public float calcOverallScore(UserProfileModel model, float fIntensityData, float fActiveIntensityTime, float fMidIntensityTime, float fHighIntensityTime)
    {
        return calcOverallScore(model.mHealthInfo.level, model.mGender, model.mnAge, fIntensityData, fActiveIntensityTime, fMidIntensityTime, fHighIntensityTime);
    }

    static public float calcRestHrPercent(UserProfileModel model, float fRestHrData)
    {
        return calcRestHrPercent(model.mHealthInfo.level, model.mGender, model.mnAge, fRestHrData);
    }

    /**
     * Uses the profile's mlHealthIndexBits as the enabled-metric mask; the caller computes the
     * five percents beforehand.
     */
    static public float calcHealthIndexScore(com.tortavia.clingsdk.model.UserProfileModel singleProfile, float restHrPercent, float intensityPercent, float sleepPercent, float caloriesPercent, float stepsPercent)
    {
        return calcHealthIndexScore(singleProfile.mHealthInfo.level, singleProfile.mlHealthIndexBits, restHrPercent, intensityPercent, sleepPercent, caloriesPercent, stepsPercent);
    }
}
