/*
 * String key constants; interface fields are implicitly public static final.
 */
package com.t4f.sdk.core;

public interface Labels {
    String ID = "id";
    String NAME = "name";
}
