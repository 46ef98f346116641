package com.evvidor.common.utils;

import com.evvidor.common.constant.WebPortalConstant;

public class PreferContactUtils {

    public static Integer convertPreferContactToInteger(boolean email, boolean sms, boolean directMail, boolean phoneCall) {
        // The flags are added, so the sum matches a bitwise OR only when the four constants share
        // no bits; decoding below relies on that with &.
        return (email ? WebPortalConstant.ivEmail : 0) + (sms ? WebPortalConstant.ivSms : 0) + (directMail ? WebPortalConstant.ivDm : 0) + (phoneCall ? WebPortalConstant.ivPhone : 0);
    }

    /**
     * position is matched case-insensitively; an unknown position gives false, and a null
     * preferContact throws when unboxed.
     */
    public static boolean getPreferContactFromInteger(String position, Integer preferContact) {
        boolean result = false;
        if ("EMAIL".equalsIgnoreCase(position)) {
            int value = preferContact & WebPortalConstant.ivEmail;
            if (value > 0) {
                result = true;
            }
        } else if ("SMS".equalsIgnoreCase(position)) {
            int value = preferContact & WebPortalConstant.ivSms;
            if (value > 0) {
                result = true;
            }
        } else if ("DIRECTMAIL".equalsIgnoreCase(position)) {
            int value = preferContact & WebPortalConstant.ivDm;
            if (value > 0) {
                result = true;
            }
        } else if ("PHONE".equalsIgnoreCase(position)) {
            int value = preferContact & WebPortalConstant.ivPhone;
            if (value > 0) {
                result = true;
            }
        }
        return result;
    }
}
