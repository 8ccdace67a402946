/*
 * Turns a JSONObject into a typed result chosen by an integer flag; only the VERIFYCODE flag
 * builds a bean, and any other flag returns an empty string.
 */
package com.dorvira.utils;

import com.dorvira.entity.VerifycodeBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static final int VERIFYCODE = 0;

    /**
     * 解析json公共类
     *
     * @param json JSONObject
     * @param type 标识符
     * @return Object
     * @throws JSONException
     */
    public static Object handleResult(JSONObject json, int type)
            throws JSONException {
        // An unmatched flag yields an empty String rather than null, so callers must check the
        // type before casting.
        Object result = "";
        switch (type) {
            case VERIFYCODE:
                VerifycodeBean verifVodeBean = new VerifycodeBean();
                // org.json's getString throws JSONException when a key is absent, so one missing
                // field aborts the whole parse.
                verifVodeBean.setCode(json.getString("code"));
                verifVodeBean.setSignature(json.getString("signature"));
                verifVodeBean.setTimestamp(json.getString("timestamp"));
                result = verifVodeBean;
                break;
            default:
                break;
        }
        return result;
    }
}
