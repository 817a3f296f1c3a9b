/*
 * Integer status codes numbered consecutively from 2000; interface fields are implicitly public
 * static final constants.
 */
package com.t4f.sdk.core;

public interface Codes {
    int CODE_SUCCEED             = 2000;

    int CODE_FAIL                = 2001;

    int CODE_TOKEN_REQUEST_FAIL  = 2002;

    int CODE_CANCELED            = 2003;

    int CODE_REJECT              = 2004;

    int CODE_ARGS_INVALID        = 2005;

    int CODE_NOT_FOUND        = 2006;
}
