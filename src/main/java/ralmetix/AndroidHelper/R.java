package ralmetix.AndroidHelper;

public final class R {

    public static final class attr {
        public static final int fastScrollEnabled = 2130968767;
        public static final int fastScrollHorizontalThumbDrawable = 2130968768;
        public static final int fastScrollHorizontalTrackDrawable = 2130968769;
        public static final int fastScrollVerticalThumbDrawable = 2130968770;
        public static final int fastScrollVerticalTrackDrawable = 2130968771;
        public static final int font = 2130968773;
        public static final int fontProviderAuthority = 2130968776;
        public static final int fontProviderCerts = 2130968777;
        public static final int fontProviderFetchStrategy = 2130968778;
        public static final int fontProviderFetchTimeout = 2130968779;
        public static final int fontProviderPackage = 2130968780;
        public static final int fontProviderQuery = 2130968781;
        public static final int fontStyle = 2130968782;
        public static final int fontWeight = 2130968783;
        public static final int layoutManager = 2130968818;
        public static final int reverseLayout = 2130968936;
        public static final int spanCount = 2130968952;
        public static final int stackFromEnd = 2130968958;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099768;
        public static final int notification_icon_bg_color = 2131099769;
        public static final int ripple_material_light = 2131099795;
        public static final int secondary_text_default_material_light = 2131099805;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165266;
        public static final int compat_button_inset_vertical_material = 2131165267;
        public static final int compat_button_padding_horizontal_material = 2131165268;
        public static final int compat_button_padding_vertical_material = 2131165269;
        public static final int compat_control_corner_material = 2131165270;
        public static final int fastscroll_default_thickness = 2131165312;
        public static final int fastscroll_margin = 2131165313;
        public static final int fastscroll_minimum_range = 2131165314;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165326;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165327;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165328;
        public static final int notification_action_icon_size = 2131165339;
        public static final int notification_action_text_size = 2131165340;
        public static final int notification_big_circle_margin = 2131165341;
        public static final int notification_content_margin_start = 2131165342;
        public static final int notification_large_icon_height = 2131165343;
        public static final int notification_large_icon_width = 2131165344;
        public static final int notification_main_column_padding_top = 2131165345;
        public static final int notification_media_narrow_margin = 2131165346;
        public static final int notification_right_icon_size = 2131165347;
        public static final int notification_right_side_padding_top = 2131165348;
        public static final int notification_small_icon_background_padding = 2131165349;
        public static final int notification_small_icon_size_as_large = 2131165350;
        public static final int notification_subtext_size = 2131165351;
        public static final int notification_top_pad = 2131165352;
        public static final int notification_top_pad_large_text = 2131165353;
    }

    public static final class drawable {
        public static final int camera_buttons = 2131230830;
        public static final int camera_switch = 2131230833;
        public static final int change_size = 2131230836;
        public static final int flash_off = 2131230877;
        public static final int flash_on = 2131230878;
        public static final int ic_camera_switch = 2131230897;
        public static final int ic_camera_switch_pressed = 2131230898;
        public static final int ic_change_size = 2131230899;
        public static final int ic_change_size_pressed = 2131230900;
        public static final int ic_clear_black_24dp = 2131230901;
        public static final int ic_flash_off = 2131230911;
        public static final int ic_flash_off_pressed = 2131230913;
        public static final int ic_flash_on = 2131230914;
        public static final int ic_flash_on_pressed = 2131230916;
        public static final int no_flash = 2131230959;
        public static final int notification_action_background = 2131230961;
        public static final int notification_bg = 2131230962;
        public static final int notification_bg_low = 2131230963;
        public static final int notification_bg_low_normal = 2131230964;
        public static final int notification_bg_low_pressed = 2131230965;
        public static final int notification_bg_normal = 2131230966;
        public static final int notification_bg_normal_pressed = 2131230967;
        public static final int notification_icon_background = 2131230968;
        public static final int notification_template_icon_bg = 2131230969;
        public static final int notification_template_icon_low_bg = 2131230970;
        public static final int notification_tile_bg = 2131230971;
        public static final int notify_panel_notification_icon_bg = 2131230972;
    }

    public static final class id {
        public static final int action_container = 2131361819;
        public static final int action_divider = 2131361821;
        public static final int action_image = 2131361822;
        public static final int action_text = 2131361828;
        public static final int actions = 2131361829;
        public static final int async = 2131361852;
        public static final int blocking = 2131361861;
        public static final int cameraButtonsHolder = 2131361914;
        public static final int cameraSwitch = 2131361915;
        public static final int camerapreview = 2131361916;
        public static final int chooseSize = 2131361927;
        public static final int chronometer = 2131361929;
        public static final int editTextDialog = 2131361990;
        public static final int forever = 2131362028;
        public static final int icon = 2131362051;
        public static final int icon_group = 2131362055;
        public static final int info = 2131362079;
        public static final int italic = 2131362082;
        public static final int item_touch_helper_previous_elevation = 2131362092;
        public static final int line1 = 2131362132;
        public static final int line3 = 2131362133;
        public static final int normal = 2131362216;
        public static final int notification_background = 2131362217;
        public static final int notification_main_column = 2131362218;
        public static final int notification_main_column_container = 2131362219;
        public static final int right_icon = 2131362279;
        public static final int right_side = 2131362280;
        public static final int tag_transition_group = 2131362355;
        public static final int text = 2131362365;
        public static final int text2 = 2131362366;
        public static final int time = 2131362382;
        public static final int title = 2131362386;
        public static final int toggleFlash = 2131362394;
        public static final int txtPhotoPrompt = 2131362462;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427338;
    }

    public static final class layout {
        public static final int camerapreview = 2131492911;
        public static final int front_camerapreview = 2131492959;
        public static final int notification_action = 2131492966;
        public static final int notification_action_tombstone = 2131492967;
        public static final int notification_template_custom_big = 2131492974;
        public static final int notification_template_icon_group = 2131492975;
        public static final int notification_template_part_chronometer = 2131492979;
        public static final int notification_template_part_time = 2131492980;
        public static final int view_edit_in_dialog = 2131493040;
    }

    public static final class string {
        public static final int CAMERA_PICTURE_SIZES = 2131755074;
        public static final int no = 2131755658;
        public static final int status_bar_notification_info_overflow = 2131755739;
        public static final int yes = 2131755781;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820810;
        public static final int TextAppearance_Compat_Notification_Info = 2131820811;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820813;
        public static final int TextAppearance_Compat_Notification_Time = 2131820816;
        public static final int TextAppearance_Compat_Notification_Title = 2131820818;
        public static final int Widget_Compat_NotificationActionContainer = 2131820938;
        public static final int Widget_Compat_NotificationActionText = 2131820939;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968773, 2130968782, 2130968783};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] RecyclerView = {16842948, 16842993, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968818, 2130968936, 2130968952, 2130968958};
    }
}
