package mobi.rallebex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int label_updateSites=0x7f060000;
        public static final int value_updateSites=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int textEditBg=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int adView=0x7f08000a;
        public static final int btn_applyRalleBex=0x7f080005;
        public static final int btn_cancel=0x7f08000c;
        public static final int btn_changeSite=0x7f080006;
        public static final int btn_editHosts=0x7f080008;
        public static final int btn_save=0x7f08000b;
        public static final int btn_toggle=0x7f080007;
        public static final int chk_checkUpdate=0x7f080009;
        public static final int menu_about=0x7f080010;
        public static final int menu_cancel=0x7f08000f;
        public static final int menu_feedback=0x7f080012;
        public static final int menu_help=0x7f080011;
        public static final int menu_revert=0x7f08000e;
        public static final int menu_save=0x7f08000d;
        public static final int text=0x7f080000;
        public static final int text_lastUpdate=0x7f080003;
        public static final int text_updateSite=0x7f080004;
        public static final int text_welcome=0x7f080002;
        public static final int view_editor=0x7f080001;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int editor=0x7f030001;
        public static final int home=0x7f030002;
        public static final int sections=0x7f030003;
    }
    public static final class menu {
        public static final int editor_options_menu=0x7f070000;
        public static final int home_options_menu=0x7f070001;
    }
    public static final class string {
        public static final int app_name=0x7f040003;
        public static final int build_date=0x7f040000;
        public static final int build_num=0x7f040001;
        public static final int build_version=0x7f040002;
        public static final int email_debug=0x7f040034;
        public static final int email_reportProblem_body=0x7f040033;
        public static final int error_cannotSaveEdit=0x7f040036;
        public static final int error_downloadFailed=0x7f040035;
        public static final int label_about=0x7f040012;
        public static final int label_applyRalleBex=0x7f04000d;
        public static final int label_blockAds=0x7f040014;
        public static final int label_cancel=0x7f040021;
        public static final int label_changeSite=0x7f04000f;
        public static final int label_checkUpdate=0x7f04000e;
        public static final int label_checkUpdateDaily=0x7f04001b;
        public static final int label_editHosts=0x7f040011;
        public static final int label_editOriginalHosts=0x7f04001a;
        public static final int label_editSystemHosts=0x7f040019;
        public static final int label_feedback=0x7f040018;
        public static final int label_help=0x7f04001c;
        public static final int label_lastUpdate=0x7f04000b;
        public static final int label_no=0x7f04001f;
        public static final int label_ok=0x7f040020;
        public static final int label_original=0x7f040013;
        public static final int label_revert=0x7f04001d;
        public static final int label_save=0x7f040022;
        public static final int label_status=0x7f04000a;
        public static final int label_toggle=0x7f040010;
        public static final int label_toggleClean=0x7f040017;
        public static final int label_toggleOriginal=0x7f040016;
        public static final int label_toggleRalleBex=0x7f040015;
        public static final int label_updateSite=0x7f04000c;
        public static final int label_yes=0x7f04001e;
        public static final int msg_about=0x7f04002d;
        public static final int msg_backupToOriginal=0x7f040031;
        public static final int msg_checkingUpdate=0x7f040024;
        public static final int msg_comingSoon=0x7f04002c;
        public static final int msg_hasUpdate=0x7f04002b;
        public static final int msg_help_url=0x7f040030;
        public static final int msg_neverUpdate=0x7f040029;
        public static final int msg_noMount=0x7f040028;
        public static final int msg_noRoot=0x7f040027;
        public static final int msg_noSectionSelected=0x7f040026;
        public static final int msg_noUpdate=0x7f040025;
        public static final int msg_originalHostsReadMe=0x7f04002f;
        public static final int msg_permissionError=0x7f04002e;
        public static final int msg_reboot=0x7f04002a;
        public static final int msg_saveConfirmation=0x7f040032;
        public static final int msg_welcome=0x7f040023;
        public static final int release_note=0x7f040037;
        public static final int title_alert=0x7f040009;
        public static final int title_default=0x7f040004;
        public static final int title_editHosts=0x7f040007;
        public static final int title_error=0x7f040005;
        public static final int title_releaseNote=0x7f040008;
        public static final int title_sections=0x7f040006;
    }
}
