package com.tortavia.clingsdk.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{

    //
    // Put a key/value pair into the map if the key length is more than 0 and
    // the value is not null.
    //
    public static void putIfValid( String key, Object value, Map<String, Object> map )
    {
        if ( key != null && key.length() > 0 && value != null )
            map.put( key, value );
    }


    /**
     * Objects become maps and other elements are converted to String, so a number, boolean or
     * nested array is added as its text. A JSONException stops the loop, leaving the list partly
     * filled.
     */
    public static void jsonArrayToList( JSONArray jarray,
                                        List<Object> resultsList,
                                        String... parentIdfields )
    {
        try
        {
            for ( int i = 0; i < jarray.length(); i++ )
            {
                Object element = jarray.get( i );
                if ( element instanceof JSONObject )
                {
                    Map<String, Object> resultsMap = new HashMap<String, Object>();
                    // The parent id pairs are passed down, so every map, at any depth, gets them.
                    jsonObjectToMap( (JSONObject) jarray.get( i ), resultsMap, parentIdfields );
                    resultsList.add( resultsMap );
                } else
                {
                    // todo: what if it is another array?
                    resultsList.add( String.valueOf( element ) );
                }
            }
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
    }


    //
    // parentIdfields - optional parent id / value pairs (one or two pairs)
    // that are added to every resulting map.
    //
    public static void jsonObjectToMap( JSONObject jobject,
                                        Map<String, Object> resultsMap,
                                        String... parentIdfields )
    {
        try
        {
            Iterator<?> keys = jobject.keys();

            while ( keys.hasNext() )
            {
                String key = (String) keys.next();
                // The key is trimmed before the lookup, so a key with surrounding spaces is looked
                // up under a name it does not have and throws JSONException.
                key = key.trim();
                if ( jobject.get( key ) instanceof JSONArray )
                {
                    List<Object> resultsList = new ArrayList<Object>();
                    JsonUtil.jsonArrayToList( (JSONArray) jobject.get( key ), resultsList, parentIdfields );
                    resultsMap.put( key, resultsList );
                } else if ( jobject.get( key ) instanceof JSONObject )
                {
                    Map<String, Object> resultsMapBase = new HashMap<String, Object>();
                    JsonUtil.jsonObjectToMap( (JSONObject) jobject.get( key ), resultsMapBase, parentIdfields );
                    resultsMap.put( key, resultsMapBase );
                } else
                {
                    // Null values and empty keys are skipped.
                    JsonUtil.putIfValid( key, jobject.get( key ), resultsMap );
                }
            }

            // Only exactly two or four strings are applied; any other count adds nothing. The
            // pairs are put after the object's own keys, so on a clash they overwrite them.
            if ( null != parentIdfields && 2 == parentIdfields.length )
            {
                resultsMap.put( parentIdfields[0], parentIdfields[1] );
            }

            if ( null != parentIdfields && 4 == parentIdfields.length )
            {
                resultsMap.put( parentIdfields[0], parentIdfields[1] );
                resultsMap.put( parentIdfields[2], parentIdfields[3] );
            }
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
    }


}
