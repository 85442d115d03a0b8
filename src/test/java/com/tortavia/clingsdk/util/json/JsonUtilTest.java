package com.tortavia.clingsdk.util.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** A cloud answer turned into the map the SDK's network service reads. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void arrayOfNumbersIsKeptAsTexts() throws Exception {
        Map<String, Object> map = new HashMap<>();
        // Casting null to String[] passes no array at all, rather than a one-element array holding
        // null.
        JsonUtil.jsonObjectToMap(new JSONObject("{\"status_code\":\"4000\",\"ids\":[3,5]}"), map, (String[]) null);

        assertEquals("4000", map.get("status_code"));
        // Numbers inside arrays come back as strings, "3" and "5".
        assertEquals(Arrays.asList("3", "5"), map.get("ids"));
    }
}
