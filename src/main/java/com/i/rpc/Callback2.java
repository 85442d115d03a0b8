/*
 * Callback interface receiving an integer code and a response string from a request.
 */
package com.i.rpc;

public interface Callback2 {
    void onResult(int code, String resp);
}
