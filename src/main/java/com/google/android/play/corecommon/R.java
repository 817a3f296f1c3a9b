package com.google.android.play.corecommon;

/** Utility class used to access app/res resources. */
public final class R {

  /** Style resources used by the Play Core-Common lib. */
  public static final class style {
    public static int Theme_PlayCore_Transparent = 2131820960;

    private style() {}
  }

  private R() {}
}
