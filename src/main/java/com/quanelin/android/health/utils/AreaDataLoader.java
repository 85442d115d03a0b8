/*
 * Loads text from the app's assets and turns a JSON array of provinces, each optionally holding a
 * citys array, into province and city entities. readAssetText can supply the JSON that
 * parseProvinceList expects. The parser adds a synthetic first entry with id "-1" to the province
 * list (全国) and to every city list (全省), so index 0 always means "no specific choice".
 */
package com.quanelin.android.health.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.quanelin.android.health.entity.PayCitySelectEntity;
import com.quanelin.android.health.entity.PayProvinceSelectEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaDataLoader {


    public static String readAssetText(Context context, String filename) {
        StringBuilder returnString = new StringBuilder();
        AssetManager assets = context.getAssets();
        BufferedReader bf = null;
        try {
            // Lines are appended without separators, so line breaks are dropped; this does no harm
            // to JSON text.
            InputStream in = assets.open(filename);
            bf = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = bf.readLine()) != null) {
                returnString.append(line);
            }

        } catch (IOException e) {
            // On a read failure the text gathered so far is returned, which is empty if the asset
            // could not be opened at all.
            e.printStackTrace();
        }
        return returnString.toString();
    }


    public static List<PayProvinceSelectEntity> parseProvinceList(String json) {
        List<PayProvinceSelectEntity> provinceList = null;
        try {
            provinceList = new ArrayList<PayProvinceSelectEntity>();
            JSONArray jsonProvList = new JSONArray(json);
            PayProvinceSelectEntity provinceEntity = null;
            // The 全国 entry always comes first, so "[]" produces a one-element list.
            provinceEntity = new PayProvinceSelectEntity("-1", "全国", new ArrayList<PayCitySelectEntity>());
            provinceList.add(provinceEntity);
            for (int i = 0; i < jsonProvList.length(); i++) {
                provinceEntity = new PayProvinceSelectEntity();
                JSONObject jsonProv = jsonProvList.getJSONObject(i);
                if (jsonProv.has("id")) {
                    provinceEntity.setId(jsonProv.getString("id"));
                }
                if (jsonProv.has("text")) {
                    provinceEntity.setText(jsonProv.getString("text"));
                }
                if (jsonProv.has("citys")) {
                    // getString gives the JSON text even when citys is an actual array, so this
                    // re-parse handles both an array and a string holding one.
                    JSONArray citys = new JSONArray(jsonProv.getString("citys"));
                    List<PayCitySelectEntity> parsedCityList = new ArrayList<PayCitySelectEntity>();
                    // Created after the id is read so that the 全省 entry carries this province's
                    // id; a province with two cities ends up with three.
                    PayCitySelectEntity parsedCityEntity = new PayCitySelectEntity("-1", "全省", provinceEntity.getId());
                    parsedCityList.add(parsedCityEntity);
                    for (int j = 0; j < citys.length(); j++) {
                        parsedCityEntity = new PayCitySelectEntity();
                        JSONObject city = citys.getJSONObject(j);
                        if (city.has("id")) {
                            parsedCityEntity.setId(city.getString("id"));
                        }
                        if (city.has("text")) {
                            parsedCityEntity.setText(city.getString("text"));
                        }
                        if (city.has("provinceId")) {
                            parsedCityEntity.setProvinceId(city.getString("provinceId"));
                        }
                        parsedCityList.add(parsedCityEntity);
                    }
                    provinceEntity.setCitys(parsedCityList);
                }
                provinceList.add(provinceEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed element discards the whole result, so callers get null instead of a
            // partial list.
            provinceList = null;
        }
        return provinceList;
    }
}
