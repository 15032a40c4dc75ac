/*
 * Declares an enum of Android phone brands, with NONE as the no-brand value.
 */
package com.lorvevik.lecture;

public class ScreenAdaptation {
    public enum AndroidPhoneType {
        // XiaoMi米的，huawei华为的，VIVO的，OPPO的
        NONE, HuaWei, XiaoMi, OPPO, VIVO;
    }
}
