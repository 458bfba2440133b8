package android.arch.persistence.room.guava;

public final class R {
  private R() {}

  public static final class attr {
    public static final int font = 0x7f03011f;
    public static final int fontProviderAuthority = 0x7f030121;
    public static final int fontProviderCerts = 0x7f030122;
    public static final int fontProviderFetchStrategy = 0x7f030123;
    public static final int fontProviderFetchTimeout = 0x7f030124;
    public static final int fontProviderPackage = 0x7f030125;
    public static final int fontProviderQuery = 0x7f030126;
    public static final int fontStyle = 0x7f030127;
    public static final int fontWeight = 0x7f030129;

    private attr() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f040000;

    private bool() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f05006d;
    public static final int notification_icon_bg_color = 0x7f05006e;
    public static final int ripple_material_light = 0x7f050079;
    public static final int secondary_text_default_material_light = 0x7f05007b;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f06004f;
    public static final int compat_button_inset_vertical_material = 0x7f060050;
    public static final int compat_button_padding_horizontal_material = 0x7f060051;
    public static final int compat_button_padding_vertical_material = 0x7f060052;
    public static final int compat_control_corner_material = 0x7f060053;
    public static final int notification_action_icon_size = 0x7f0600c2;
    public static final int notification_action_text_size = 0x7f0600c3;
    public static final int notification_big_circle_margin = 0x7f0600c4;
    public static final int notification_content_margin_start = 0x7f0600c5;
    public static final int notification_large_icon_height = 0x7f0600c6;
    public static final int notification_large_icon_width = 0x7f0600c7;
    public static final int notification_main_column_padding_top = 0x7f0600c8;
    public static final int notification_media_narrow_margin = 0x7f0600c9;
    public static final int notification_right_icon_size = 0x7f0600ca;
    public static final int notification_right_side_padding_top = 0x7f0600cb;
    public static final int notification_small_icon_background_padding = 0x7f0600cc;
    public static final int notification_small_icon_size_as_large = 0x7f0600cd;
    public static final int notification_subtext_size = 0x7f0600ce;
    public static final int notification_top_pad = 0x7f0600cf;
    public static final int notification_top_pad_large_text = 0x7f0600d0;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f07007a;
    public static final int notification_bg = 0x7f07007b;
    public static final int notification_bg_low = 0x7f07007c;
    public static final int notification_bg_low_normal = 0x7f07007d;
    public static final int notification_bg_low_pressed = 0x7f07007e;
    public static final int notification_bg_normal = 0x7f07007f;
    public static final int notification_bg_normal_pressed = 0x7f070080;
    public static final int notification_icon_background = 0x7f070081;
    public static final int notification_template_icon_bg = 0x7f070082;
    public static final int notification_template_icon_low_bg = 0x7f070083;
    public static final int notification_tile_bg = 0x7f070084;
    public static final int notify_panel_notification_icon_bg = 0x7f070085;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 0x7f08002f;
    public static final int action_divider = 0x7f080031;
    public static final int action_image = 0x7f080036;
    public static final int action_text = 0x7f08004c;
    public static final int actions = 0x7f08004e;
    public static final int async = 0x7f080059;
    public static final int blocking = 0x7f080062;
    public static final int chronometer = 0x7f08006d;
    public static final int forever = 0x7f0800b0;
    public static final int icon = 0x7f0800bf;
    public static final int icon_group = 0x7f0800c1;
    public static final int info = 0x7f0800c8;
    public static final int italic = 0x7f0800cc;
    public static final int line1 = 0x7f0800d4;
    public static final int line3 = 0x7f0800d5;
    public static final int normal = 0x7f0800f4;
    public static final int notification_background = 0x7f0800f5;
    public static final int notification_main_column = 0x7f0800f6;
    public static final int notification_main_column_container = 0x7f0800f7;
    public static final int right_icon = 0x7f080111;
    public static final int right_side = 0x7f080112;
    public static final int text = 0x7f080156;
    public static final int text2 = 0x7f080157;
    public static final int time = 0x7f08015f;
    public static final int title = 0x7f080160;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 0x7f09000e;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 0x7f0b004b;
    public static final int notification_action_tombstone = 0x7f0b004c;
    public static final int notification_template_custom_big = 0x7f0b004d;
    public static final int notification_template_icon_group = 0x7f0b004e;
    public static final int notification_template_part_chronometer = 0x7f0b004f;
    public static final int notification_template_part_time = 0x7f0b0050;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 0x7f0d0080;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0e0137;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0138;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0139;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0e013a;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0e013b;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0e01e1;
    public static final int Widget_Compat_NotificationActionText = 0x7f0e01e2;

    private style() {}
  }

  public static final class styleable {
    public static final int FontFamilyFont_android_font = 0x00000000;
    public static final int FontFamilyFont_android_fontStyle = 0x00000002;
    public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
    public static final int FontFamilyFont_android_fontWeight = 0x00000001;
    public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
    public static final int FontFamilyFont_font = 0x00000005;
    public static final int FontFamilyFont_fontStyle = 0x00000006;
    public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
    public static final int FontFamilyFont_fontWeight = 0x00000008;
    public static final int FontFamilyFont_ttcIndex = 0x00000009;
    public static final int FontFamily_fontProviderAuthority = 0x00000000;
    public static final int FontFamily_fontProviderCerts = 0x00000001;
    public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
    public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
    public static final int FontFamily_fontProviderPackage = 0x00000004;
    public static final int FontFamily_fontProviderQuery = 0x00000005;
    public static final int[] FontFamily = {
      0x7f030121, 0x7f030122, 0x7f030123, 0x7f030124, 0x7f030125, 0x7f030126
    };
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f,
      0x0101056f, 0x01010570, 0x7f03011f, 0x7f030127,
      0x7f030128, 0x7f030129, 0x7f0302bb
    };

    private styleable() {}
  }
}
