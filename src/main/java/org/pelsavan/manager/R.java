package org.pelsavan.manager;

/**
 * Outer class for Resource IDs.
 */
public final class R {
    private R() {
    }

    public static final class color {
        /* accent color of this app */
        public static int accent = 2131034137;
        public static int primary = 2131034306;
        public static int primary_dark = 2131034307;
        public static int white = 2131034333;

        private color() {
        }
    }

    public static final class dimen {
        public static int spacing_normal = 2131100052;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_stat_notify = 2131165319;

        private drawable() {
        }
    }

    public static final class id {
        public static int button_start = 2131230811;
        public static int field_server = 2131230882;
        public static int label_info = 2131230925;
        public static int label_name = 2131230926;
        public static int label_server = 2131230927;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int fragment_start = 2131427374;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int fenix_alert = 2131689472;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755035;
        public static int button_start = 2131755039;
        public static int error_connection = 2131755064;
        public static int file_browser = 2131755071;
        public static int gcm_defaultSenderId = 2131755072;
        public static int google_api_key = 2131755073;
        public static int google_app_id = 2131755074;
        public static int google_crash_reporting_api_key = 2131755075;
        public static int google_storage_bucket = 2131755076;
        public static int label_info = 2131755080;
        public static int label_server = 2131755081;
        public static int notification_channel = 2131755138;
        public static int notification_channel_id = 2131755139;
        public static int permission_location_rationale = 2131755145;
        public static int project_id = 2131755147;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820552;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {
        }
    }
}
