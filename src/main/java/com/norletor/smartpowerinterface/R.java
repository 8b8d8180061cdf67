package com.norletor.smartpowerinterface;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int buttonBackgroundColor = 2131034117;
        public static final int buttonTextColor = 2131034118;
        public static final int buttonTextColorPressed = 2131034119;
        public static final int colorEnergySavingBackground = 2131034121;
        public static final int colorEnergySavingText = 2131034122;
        public static final int colorGreen = 2131034113;
        public static final int colorGreenHolo = 2131034112;
        public static final int colorWaterBlue = 2131034115;
        public static final int colorWaterBlueHolo = 2131034114;
        public static final int colorWindowBlue = 2131034116;
        public static final int focused_green_color = 2131034120;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int button_height = 2131099676;
        public static final int button_marginBottom = 2131099677;
        public static final int button_row_marginBottom = 2131099674;
        public static final int button_text_size = 2131099678;
        public static final int button_width = 2131099675;
        public static final int cancel_button_marginBetween = 2131099679;
        public static final int countdown_marginTop = 2131099680;
        public static final int energy_save_cntdown_text_size = 2131099684;
        public static final int energy_save_msg_marginTop = 2131099681;
        public static final int energy_save_msg_text_size = 2131099683;
        public static final int energy_save_tap_anywhere_marginTop = 2131099682;
        public static final int energy_save_tap_anywhere_text_size = 2131099685;
        public static final int seekbar_height = 2131099657;
        public static final int seekbar_paddingLeft = 2131099658;
        public static final int seekbar_paddingRight = 2131099659;
        public static final int seekbar_progress_bottom = 2131099669;
        public static final int seekbar_progress_stroke_width = 2131099670;
        public static final int seekbar_progress_top = 2131099668;
        public static final int seekbar_secondary_progress_bottom = 2131099672;
        public static final int seekbar_secondary_progress_stroke_width = 2131099673;
        public static final int seekbar_secondary_progress_top = 2131099671;
        public static final int seekbar_thumb_height = 2131099661;
        public static final int seekbar_thumb_nucleus_bottom = 2131099665;
        public static final int seekbar_thumb_nucleus_left = 2131099666;
        public static final int seekbar_thumb_nucleus_right = 2131099667;
        public static final int seekbar_thumb_nucleus_top = 2131099664;
        public static final int seekbar_thumb_stroke__focused_width = 2131099663;
        public static final int seekbar_thumb_stroke_width = 2131099662;
        public static final int seekbar_thumb_width = 2131099660;
        public static final int seekbar_width = 2131099656;
        public static final int soft_paddingBottom = 2131099650;
        public static final int soft_paddingLeft = 2131099651;
        public static final int soft_paddingRight = 2131099652;
        public static final int soft_paddingTop = 2131099653;
        public static final int text_marginBottom = 2131099654;
        public static final int text_size = 2131099655;
    }

    public static final class drawable {
        public static final int button_bordered = 2130837504;
        public static final int button_bordered_pressed = 2130837505;
        public static final int seekbar_progress = 2130837506;
        public static final int seekbar_thumb = 2130837507;
        public static final int seekbar_thumb_layered = 2130837508;
    }

    public static final class id {
        public static final int cancelButton = 2131296263;
        public static final int countdownTextView = 2131296258;
        public static final int restartButton = 2131296264;
        public static final int seekBar = 2131296262;
        public static final int seekBarTextView = 2131296257;
        public static final int tapAnywhereTextView = 2131296259;
        public static final int view_energy_save = 2131296256;
        public static final int view_power_off = 2131296260;
        public static final int view_soft_off = 2131296261;
    }

    public static final class layout {
        public static final int view_energy_save = 2130968576;
        public static final int view_power_off = 2130968577;
        public static final int view_soft_off = 2130968578;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int cancelButton_name = 2131165185;
        public static final int restartButton_name = 2131165186;
        public static final int seekBarTextView_energySaveMode = 2131165190;
        public static final int seekBarTextView_goodbye = 2131165188;
        public static final int seekBarTextView_init = 2131165187;
        public static final int seekBarTextView_saveEnergy = 2131165189;
        public static final int tapAnywhereToCancel = 2131165191;
    }

    public static final class style {
        public static final int AppTheme = 2131230720;
    }
}
