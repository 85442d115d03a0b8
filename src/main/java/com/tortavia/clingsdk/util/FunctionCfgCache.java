/*
 * Answers whether a numbered function is turned on for the current device type by looking it up in
 * a fixed table of flag sets that is built once. A single shared instance is created lazily
 * through a nested holder class, and its constructor fills one model per device type, each holding
 * boolean flags indexed 0 to 18. Callers get the instance with getInstance and then call
 * isFunctionEnabled. That method reads the device type from SdkUtils at call time, range-checks
 * both indexes and returns the matching flag. It returns false whenever either index falls outside
 * the filled part of the table.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.ClingDeviceFunctionCfgModel;

public class FunctionCfgCache {
    private final String tag = FunctionCfgCache.class.getSimpleName();
    /**
     * Indexed by device type. Slots 0 and 12 to 16 stay null, so every read must be range-guarded
     * as isFunctionEnabled does. It is filled only by the constructor and not reassigned anywhere
     * in this class afterwards.
     */
    private ClingDeviceFunctionCfgModel[] models = null;

    /**
     * Private, so the holder below creates the only instance, and initModels completes before any
     * caller can obtain the object.
     */
    private FunctionCfgCache(){
        initModels();
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this class, and so builds the instance,
     * on the first call to getInstance. Class initialization is serialized by the JVM, so
     * concurrent first callers all receive the same fully built object without explicit locking.
     */
    static class InstanceHolder
    {
        static FunctionCfgCache instance = new FunctionCfgCache();
        static FunctionCfgCache getInstance(){return instance;}
    };


    /**
     * Every call returns the same instance; the table is built on the first call, not when
     * FunctionCfgCache itself is loaded.
     */
    public static FunctionCfgCache getInstance(){
        return FunctionCfgCache.InstanceHolder.getInstance();
    }

    // Function table per device type; the array is indexed by device type, 1 to 11 are filled.
    private void initModels(){
        // Always null at this point, because only the constructor calls this method. A length of
        // 17 makes device types 0 to 16 valid indexes, matching the upper bound checked in
        // isFunctionEnabled.
        if (models == null){models = new ClingDeviceFunctionCfgModel[17];}
        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            // Each block assigns all 19 flags, 0 to 18, so the model's flag array must hold at
            // least 19 entries or these assignments throw during construction. Type 1 enables only
            // functions 0, 1, 9, 11 and 12.
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = false;
            model.mbarrayDeviceCfg[3] = false;
            model.mbarrayDeviceCfg[4] = false;
            model.mbarrayDeviceCfg[5] = false;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = false;
            model.mbarrayDeviceCfg[9] = true;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = true;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = false;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = false;
            model.mbarrayDeviceCfg[17] = false;
            model.mbarrayDeviceCfg[18] = false;

            models[1] = model;
        }
        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            // Type 2 differs from type 3 only at flag 14, which is true here and false there.
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = true;
            model.mbarrayDeviceCfg[7] = true;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = true;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = true;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = true;
            model.mbarrayDeviceCfg[14] = true;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = true;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = false;

            models[2] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = true;
            model.mbarrayDeviceCfg[7] = true;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = true;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = true;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = true;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = true;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = false;

            models[3] = model;
        }
        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = true;
            model.mbarrayDeviceCfg[7] = true;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = true;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = true;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = false;
            model.mbarrayDeviceCfg[14] = false;
            // Flag 15 is true for type 4 alone among the eleven tables, and type 4 leaves 13, 14,
            // 16 and 17 off.
            model.mbarrayDeviceCfg[15] = true;
            model.mbarrayDeviceCfg[16] = false;
            model.mbarrayDeviceCfg[17] = false;
            model.mbarrayDeviceCfg[18] = false;

            models[4] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            // Type 5 enables only functions 0 to 4; every later flag is false.
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = false;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = false;
            model.mbarrayDeviceCfg[9] = false;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = false;
            model.mbarrayDeviceCfg[13] = false;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = false;
            model.mbarrayDeviceCfg[17] = false;
            model.mbarrayDeviceCfg[18] = false;

            models[5] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = false;
            model.mbarrayDeviceCfg[1] = false;
            model.mbarrayDeviceCfg[2] = false;
            model.mbarrayDeviceCfg[3] = false;
            model.mbarrayDeviceCfg[4] = false;
            model.mbarrayDeviceCfg[5] = false;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = false;
            model.mbarrayDeviceCfg[9] = false;
            // Type 6 enables function 10 and nothing else, and no other type enables function 10.
            model.mbarrayDeviceCfg[10] = true;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = false;
            model.mbarrayDeviceCfg[13] = false;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = false;
            model.mbarrayDeviceCfg[17] = false;
            model.mbarrayDeviceCfg[18] = false;

            models[6] = model;
        }

        {
            // Types 7, 9 and 11 carry identical flags, so a change meant for all three must be
            // made in each block.
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = false;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = true;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = true;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = false;

            models[7] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = true;
            // Type 8 differs from type 7 only here, at flag 9.
            model.mbarrayDeviceCfg[9] = true;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = true;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = true;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = false;

            models[8] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = false;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = true;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = true;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = false;

            models[9] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = false;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = true;
            // Type 10 differs from type 7 in three places: flags 13 and 16 are off here, and flag
            // 18 below is on, which no other type enables.
            model.mbarrayDeviceCfg[13] = false;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = false;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = true;

            models[10] = model;
        }

        {
            ClingDeviceFunctionCfgModel model = new ClingDeviceFunctionCfgModel();
            model.mbarrayDeviceCfg[0] = true;
            model.mbarrayDeviceCfg[1] = true;
            model.mbarrayDeviceCfg[2] = true;
            model.mbarrayDeviceCfg[3] = true;
            model.mbarrayDeviceCfg[4] = true;
            model.mbarrayDeviceCfg[5] = true;
            model.mbarrayDeviceCfg[6] = false;
            model.mbarrayDeviceCfg[7] = false;
            model.mbarrayDeviceCfg[8] = true;
            model.mbarrayDeviceCfg[9] = false;
            model.mbarrayDeviceCfg[10] = false;
            model.mbarrayDeviceCfg[11] = false;
            model.mbarrayDeviceCfg[12] = true;
            model.mbarrayDeviceCfg[13] = true;
            model.mbarrayDeviceCfg[14] = false;
            model.mbarrayDeviceCfg[15] = false;
            model.mbarrayDeviceCfg[16] = true;
            model.mbarrayDeviceCfg[17] = true;
            model.mbarrayDeviceCfg[18] = false;

            models[11] = model;
        }


    }

    /**
     * Returns the flag for function _enumFuncID under the current device type, or false when
     * either the function index or the device type has no table entry. The device type is fetched
     * on every call rather than cached, so the answer follows whatever SdkUtils reports at that
     * moment.
     */
    public boolean isFunctionEnabled(int _enumFuncID){
        boolean blEnabled = false;
        // The do/while(false) acts as a block that can be left early: each break skips the lookup
        // and leaves the default false as the result.
        do {
            // Valid function indexes are 0 to 18, matching the 19 flags each model assigns. For
            // example, 19 or -1 returns false without touching the table.
            if (_enumFuncID < 0 || _enumFuncID >= 19) {
                break;
            }

            // Device types 12 to 16 have no entry in the table
            int devModel = SdkUtils.getDeviceType();
            // The lower bound also rejects 0, whose slot is null. Worked cases: type 6 with
            // function 10 passes this check and returns true; type 14 breaks here and returns
            // false; type 2 with function 10 passes and returns the stored false.
            if (devModel <= 0 || devModel >= 17
                    || devModel == 12 || devModel == 13 || devModel == 14
                    || devModel == 15 || devModel == 16) {
                break;
            }

            // Reached only for device types 1 to 11 and function indexes 0 to 18, so both array
            // reads stay in range and hit a non-null model.
            blEnabled = models[devModel].mbarrayDeviceCfg[_enumFuncID];
        }
        while (false);

        // Single exit point; every rejected input reaches it with blEnabled still false.
        return blEnabled;
    }
}
