package com.quanelin.android.health.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quanelin.android.health.ApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.lang.reflect.Type;

/**
 * 服务器请求：路径接在 ApiConfig.API_BASE_URL 后面（以 http 开头的完整地址原样使用），带上 ApiConfig.getHeaders()
 */
public class HttpUtils {

    private HttpUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static GetBuilder get(String path) {
        // Headers are read from ApiConfig each time a request is built, so a header added or
        // removed later affects only new requests.
        return OkHttpUtils.get().url(url(path)).headers(ApiConfig.getHeaders());
    }

    /**
     * 表单 POST，加了文件时为 multipart
     */
    public static PostFormBuilder post(String path) {
        return OkHttpUtils.post().url(url(path)).headers(ApiConfig.getHeaders());
    }

    /**
     * 解析服务器回复：空回复和不是 JSON 的回复（如错误页）都得 null
     */
    public static <T> T parse(String reply, Type type) {
        // Gson gives null for a null or empty reply. JsonSyntaxException is a JsonParseException,
        // so malformed text and type mismatches also give null.
        try {
            return new Gson().fromJson(reply, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String url(String path) {
        // Anything starting with "http", including "https", is used unchanged. Every other path is
        // appended to the base URL as-is.
        return path.startsWith("http") ? path : ApiConfig.API_BASE_URL + path;
    }
}
