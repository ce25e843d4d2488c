package com.syrenex.xuyuanchi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
