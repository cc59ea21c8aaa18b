package xsc.cn.nicespinner;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int arrowDrawable = 0x7f040035;
        public static final int arrowTint = 0x7f040038;
        public static final int backgroundSelector = 0x7f040048;
        public static final int dropDownListPaddingBottom = 0x7f04012c;
        public static final int entries = 0x7f040140;
        public static final int hideArrow = 0x7f040190;
        public static final int popupTextAlignment = 0x7f040291;
        public static final int textTint = 0x7f040360;

        private attr() {
        }
    }

    public static final class color {
        public static final int light_gray = 0x7f060077;

        private color() {
        }
    }

    public static final class dimen {
        public static final int one_and_a_half_grid_unit = 0x7f070163;
        public static final int three_grid_unit = 0x7f07016a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int arrow = 0x7f08005f;
        public static final int drop_down_shadow = 0x7f0800b2;
        public static final int ic_arrow_drop_down_black_24dp = 0x7f0800bc;
        public static final int selector = 0x7f08012c;
        public static final int spinner_drawable = 0x7f08012f;


        private drawable() {
        }
    }

    public static final class id {
        public static final int center = 0x7f090072;
        public static final int end = 0x7f0900cd;
        public static final int start = 0x7f090234;
        public static final int text_view_spinner = 0x7f09026f;

        private id() {
        }
    }

    public static final class layout {
        public static final int spinner_list_item = 0x7f0c0093;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int NiceSpinner_arrowDrawable = 0;
        public static final int NiceSpinner_arrowTint = 1;
        public static final int NiceSpinner_backgroundSelector = 2;
        public static final int NiceSpinner_dropDownListPaddingBottom = 3;
        public static final int NiceSpinner_entries = 4;
        public static final int NiceSpinner_hideArrow = 5;
        public static final int NiceSpinner_popupTextAlignment = 6;
        public static final int NiceSpinner_textTint = 7;
        public static final int[] NiceSpinner = {
                0x7f040035, 0x7f040038, 0x7f040048, 0x7f04012c,
                0x7f040140, 0x7f040190, 0x7f040291, 0x7f040360
        };

        private styleable() {
        }
    }
}
