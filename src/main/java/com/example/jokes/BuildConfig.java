package com.example.jokes;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "whatsapp.hindi.status";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hindiStatus";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.4";
  public static final String[] node_names = new String[] {"love", "sad", "shayari","app_list"};
  public static final String[] tab_names = new String[] {"Love", "Sad", "Shayari","Cool Apps"};
}
