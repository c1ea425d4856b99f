/*
 * SMS sign names; used holds each constant's own name, so tomato.used is "tomato".
 */
package com.jz.sms.enums;

public enum Sign {
    JingZhong, PlayABC, tomato;

    public final String used = name();
}
