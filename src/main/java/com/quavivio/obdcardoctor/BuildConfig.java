package com.quavivio.obdcardoctor;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
