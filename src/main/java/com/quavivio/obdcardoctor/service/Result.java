/*
 * Carries one service reply as a request type, a payload object and two integer arguments.
 */
package com.quavivio.obdcardoctor.service;

import java.io.Serializable;

public class Result implements Serializable {
    private static final long serialVersionUID = 1630073513355731311L;

    public int requestType;

    public Object obj;

    public int arg1;
    public int arg2;
}
