package com.renvavio.pos;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int app_logo = 2131165263;
    public static int ic_launcher_foreground = 2131165299;
    public static int renvavio_logo = 2131165313;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131623964;
    public static int gcm_defaultSenderId = 2131623996;
    public static int google_api_key = 2131623997;
    public static int google_app_id = 2131623998;
    public static int google_crash_reporting_api_key = 2131623999;
    public static int google_storage_bucket = 2131624000;
    public static int project_id = 2131624063;
  }

  public static final class style {
    private style() {}

    public static int Theme_RenvavioPOS = 2131689741;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131820544;
  }
}
