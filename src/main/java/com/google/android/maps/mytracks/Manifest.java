package com.google.android.maps.mytracks;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name is scoped to the JalveTec package, not this class's package.
     */
    public static final String C2D_MESSAGE="com.jalvetec.JalveTec.permission.C2D_MESSAGE";
  }
}
