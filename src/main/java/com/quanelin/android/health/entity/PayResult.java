/*
 * Parses a raw payment result string of semicolon-separated key={value} parts into resultStatus,
 * result and memo, and further splits result into success and sign. All parsing happens in the
 * constructor; the getters only return what it stored.
 */
package com.quanelin.android.health.entity;

import android.text.TextUtils;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String success;
    private String sign;


    public PayResult(String rawResult) {

        // A null or empty input leaves every field null.
        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
                // Quotes are stripped before splitting on &, so for
                // result={success="true"&sign="abc"} the pieces are success=true and sign=abc.
                String[] rps = result.replaceAll("\"","").split("&");
                for(String rp:rps){
                    if (rp.startsWith("success")) {
                        success = getResultValue(rp, "success");
                    }
                    if (rp.startsWith("sign")) {
                        sign = getResultValue(rp, "sign");
                    }
                }
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Returns the text between key={ and the last } in content; for memo={ok} and key memo it
     * returns ok.
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * Returns everything after key=; for success=true it returns true.
     */
    private String getResultValue(String content, String key) {
        String prefix = key + "=";
        return content.substring(content.indexOf(prefix) + prefix.length());
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    /**
     * @return the sign
     */
    public String getSign() {
        return sign;
    }

    public String getSuccess() {
        return success;
    }

}
