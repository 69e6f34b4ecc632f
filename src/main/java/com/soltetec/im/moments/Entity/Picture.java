/*
 * Serializable picture record with a key, a small URL and an origin URL.
 */
package com.soltetec.im.moments.Entity;

import java.io.Serializable;

public class Picture implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;// url

    public String smallUrl;// url

    public String originUrl;

}
