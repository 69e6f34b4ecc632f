/*
 * Holds one shared public string constant for other code to reference.
 */
package com.soltetec.im.common;

public class EaseConstant {
    public static final String REDID = "redid";
}
