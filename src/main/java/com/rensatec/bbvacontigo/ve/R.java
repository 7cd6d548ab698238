package com.rensatec.bbvacontigo.ve;

/**
 * Generated resource-ID class. The nested styleable class holds the attribute index constants
 * and index arrays for the custom view styles.
 */
public final class R {
    public static final class styleable {
        // AppTheme attributes
        public static final int AppTheme_GeneralSecondaryButtonStyle = 0;
        public static final int AppTheme_GeneralPositiveButtonStyle = 1;
        public static final int AppTheme_SlidingOptionButtonStyle = 2;
        public static final int AppTheme_PublicAreaButtons = 3;
        public static final int[] AppTheme = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };

        // BtnComponent attributes
        public static final int BtnComponent_title = 0;
        public static final int BtnComponent_subtitle = 1;
        public static final int BtnComponent_icon = 2;
        public static final int[] BtnComponent = { 0x7f010005, 0x7f010006, 0x7f010007 };

        // CollapsibleComponent attributes
        public static final int CollapsibleComponent_reverse = 0;
        public static final int CollapsibleComponent_state_open = 1;
        public static final int CollapsibleComponent_title_text_view = 2;
        public static final int CollapsibleComponent_title_color_open = 3;
        public static final int CollapsibleComponent_title_color_closed = 4;
        public static final int[] CollapsibleComponent = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c };

        // CollapsibleComponentParent attributes
        public static final int CollapsibleComponentParent_auto_numerate_childs = 0;
        public static final int[] CollapsibleComponentParent = { 0x7f01000d };

        // Component attributes
        public static final int Component_titleText = 0;
        public static final int[] Component = { 0x7f01000e };

        // CustomEditText attributes
        public static final int CustomEditText_state_error = 0;
        public static final int CustomEditText_forceActionDone = 1;
        public static final int[] CustomEditText = { 0x7f01000f, 0x7f010010 };

        // CustomTextView attributes
        public static final int CustomTextView_fading_margin = 0;
        public static final int[] CustomTextView = { 0x7f010011 };

        // CustomTypeface attributes
        public static final int CustomTypeface_typeface = 0;
        public static final int[] CustomTypeface = { 0x7f010012 };

        // DecimalTextView attributes
        public static final int DecimalTextView_decimalTextSize = 0;
        public static final int[] DecimalTextView = { 0x7f010013 };

        // LoadingImageView attributes
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView = { 0x7f010014, 0x7f010015, 0x7f010016 };

        // LstDatItem attributes
        public static final int LstDatItem_text = 0;
        public static final int[] LstDatItem = { 0x7f010017 };

        // PullToRefreshHeader attributes
        public static final int PullToRefreshHeader_ptrHeaderBackground = 0;
        public static final int PullToRefreshHeader_ptrHeaderHeight = 1;
        public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance = 2;
        public static final int PullToRefreshHeader_ptrProgressBarColor = 3;
        public static final int PullToRefreshHeader_ptrPullText = 4;
        public static final int PullToRefreshHeader_ptrRefreshingText = 5;
        public static final int PullToRefreshHeader_ptrReleaseText = 6;
        public static final int[] PullToRefreshHeader = { 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
                0x7f01001d, 0x7f01001e };

        // SlidingMenu attributes
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int[] SlidingMenu = { 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
                0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
                0x7f01002c };
    }
}
