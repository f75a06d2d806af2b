package com.example.dovecotetrading;

/**
 * Resource identifiers for the app's resources.
 *
 * <p>This class contains static integer constants (resource IDs) that point to the
 * app's colors, drawables, mipmaps, raw files, strings, styles and XML resources.
 */
public final class R {
    /**
     * Private constructor to prevent instantiation.
     */
    private R() {
    }

    /**
     * Resource IDs for color values.
     */
    public static final class color {
        /**
         * Private constructor to prevent instantiation.
         */
        private color() {
        }

        /**
         * Resource ID for the brand navy color.
         */
        public static int brand_navy = 2130837506;
    }

    /**
     * Resource IDs for drawable resources.
     */
    public static final class drawable {
        /**
         * Private constructor to prevent instantiation.
         */
        private drawable() {
        }

        /**
         * Resource ID for the Dovecote logo drawable.
         */
        public static int dovecote_logo = 2130968576;

        /**
         * Resource ID for the cabinet tour image.
         */
        public static int tour_cabinet = 2130968596;

        /**
         * Resource ID for the dresser tour image.
         */
        public static int tour_dresser = 2130968597;

        /**
         * Resource ID for the front room tour image.
         */
        public static int tour_front_room = 2130968598;

        /**
         * Resource ID for the menswear tour image.
         */
        public static int tour_menswear = 2130968599;

        /**
         * Resource ID for the motorbike tour image.
         */
        public static int tour_motorbike = 2130968600;

        /**
         * Resource ID for the shirts tour image.
         */
        public static int tour_shirts = 2130968601;

        /**
         * Resource ID for the shop floor tour image.
         */
        public static int tour_shop_floor = 2130968602;

        /**
         * Resource ID for the window tour image.
         */
        public static int tour_window = 2130968603;

        /**
         * Resource ID for the window display tour image.
         */
        public static int tour_window_display = 2130968604;

        /**
         * Resource ID for the womenswear tour image.
         */
        public static int tour_womenswear = 2130968605;
    }

    /**
     * Resource IDs for mipmap resources such as launcher icons.
     */
    public static final class mipmap {
        /**
         * Private constructor to prevent instantiation.
         */
        private mipmap() {
        }

        /**
         * Resource ID for the standard launcher icon.
         */
        public static int ic_launcher = 2131230720;

        /**
         * Resource ID for the launcher icon foreground layer.
         */
        public static int ic_launcher_foreground = 2131230721;

        /**
         * Resource ID for the round launcher icon.
         */
        public static int ic_launcher_round = 2131230722;
    }

    /**
     * Resource IDs for raw resources.
     */
    public static final class raw {
        /**
         * Private constructor to prevent instantiation.
         */
        private raw() {
        }

        /**
         * Resource ID for the ratchet click raw resource.
         */
        public static int ratchet_click = 2131296256;
    }

    /**
     * Resource IDs for string values.
     */
    public static final class string {
        /**
         * Private constructor to prevent instantiation.
         */
        private string() {
        }

        /**
         * Resource ID for the application name string.
         */
        public static int app_name = 2131361795;
    }

    /**
     * Resource IDs for style resources.
     */
    public static final class style {
        /**
         * Private constructor to prevent instantiation.
         */
        private style() {
        }

        /**
         * Resource ID for the Theme.DovecoteTrading theme.
         */
        public static int Theme_DovecoteTrading = 2131427337;
    }

    /**
     * Resource IDs for XML resources.
     */
    public static final class xml {
        /**
         * Private constructor to prevent instantiation.
         */
        private xml() {
        }

        /**
         * Resource ID for the backup rules.
         */
        public static int backup_rules = 2131558400;

        /**
         * Resource ID for the data extraction rules.
         */
        public static int data_extraction_rules = 2131558401;

        /**
         * Resource ID for the shared files configuration.
         */
        public static int shared_files = 2131558402;
    }
}
