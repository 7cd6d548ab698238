package com.rensatec.bbva_tagger;

public final class R {
    public static final class attr {
        public static final int circleCrop=0x7f010016;
        /** Ratio between width and height of the image.
         <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int imageAspectRatio=0x7f010015;
        /** <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>none</code></td><td>0</td><td></td></tr>
<tr><td><code>adjust_width</code></td><td>1</td><td></td></tr>
<tr><td><code>adjust_height</code></td><td>2</td><td></td></tr>
</table>
         */
        public static final int imageAspectRatioAdjust=0x7f010014;
        public static final int icon=0x7f010007;
        public static final int subtitle=0x7f010006;
        public static final int title=0x7f010005;
    }
    public static final class color {
        /** Color of the action bar splitter line above contextual bars (such as the select / edit / delete
             bar that appears at the top of the app when choosing items in a list view). 
         */
        public static final int common_action_bar_splitter=0x7f0a000d;
        /** Color used for the text applied to a dark version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_dark_text_default=0x7f0a000e;
        /** Color used for the disabled text for a dark version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_dark_text_disabled=0x7f0a000f;
        /** Color used for the focused text for a dark version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_dark_text_focused=0x7f0a0010;
        /** Color used for the pressed text for a dark version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_dark_text_pressed=0x7f0a0011;
        /** Color used for the standard background for the sign in button.
             @hide 
         */
        public static final int common_signin_btn_default_background=0x7f0a0012;
        /** Color used for the text applied to a light version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_light_text_default=0x7f0a0013;
        /** Color used for the disabled text applied to a light version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_light_text_disabled=0x7f0a0014;
        /** Color used for the focused text applied to a light version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_light_text_focused=0x7f0a0015;
        /** Color used for the pressed text applied to a light version of the sign-in button.
             @hide 
         */
        public static final int common_signin_btn_light_text_pressed=0x7f0a0016;
        /** Color used for common styling of sign-in button text.
             @hide 
         */
        public static final int common_signin_btn_text_dark=0x7f0a003a;
        /** Color used for common styling of sign-in button text.
             @hide 
         */
        public static final int common_signin_btn_text_light=0x7f0a003b;
    }
    public static final class drawable {
        /** An image used with translucent backgrounds
             @hide 
         */
        public static final int common_full_open_on_phone=0x7f02007a;
        /** A drawable demonstrating the Google+ platform icon used to represent Google apps
             @hide 
         */
        public static final int common_ic_googleplayservices=0x7f02007b;
        /** Normal state for the branding icon on a dark styled sign-in button.
         */
        public static final int common_signin_btn_icon_dark=0x7f02007c;
        /** Disabled state for the branding icon on a dark styled sign-in button.
         */
        public static final int common_signin_btn_icon_disabled_dark=0x7f02007d;
        /** Focused state for the branding icon on a dark styled sign-in button.
         */
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02007e;
        /** Focused state for the branding icon on a light styled sign-in button.
         */
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02007f;
        /** Normal state for the branding icon on a light styled sign-in button.
         */
        public static final int common_signin_btn_icon_disabled_light=0x7f020080;
        /** Hover state for the branding icon on a dark styled sign-in button.
         */
        public static final int common_signin_btn_icon_focus_dark=0x7f020081;
        /** Hover state for the branding icon on a light styled sign-in button.
         */
        public static final int common_signin_btn_icon_focus_light=0x7f020082;
        /** Default branding icon for the sign-in button.
         */
        public static final int common_signin_btn_icon_light=0x7f020083;
        /** Normal state for the branding icon on a dark styled sign-in button.
         */
        public static final int common_signin_btn_icon_normal_dark=0x7f020084;
        /** Normal state for the branding icon on a light styled sign-in button.
         */
        public static final int common_signin_btn_icon_normal_light=0x7f020085;
        /** Pressed state for the branding icon on a dark styled sign-in button.
         */
        public static final int common_signin_btn_icon_pressed_dark=0x7f020086;
        /** Pressed state for the branding icon on a light styled sign-in button.
         */
        public static final int common_signin_btn_icon_pressed_light=0x7f020087;
        /** Normal state for the branding text on a dark styled sign-in button.
         */
        public static final int common_signin_btn_text_dark=0x7f020088;
        /** Disabled state for the branding text on a dark styled sign-in button.
         */
        public static final int common_signin_btn_text_disabled_dark=0x7f020089;
        /** Disabled + Hover state for the branding text on a dark styled sign-in button.
         */
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02008a;
        /** Disabled + Hover state for the branding text on a light styled sign-in button.
         */
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02008b;
        /** Disabled state for the branding text on a light styled sign-in button.
         */
        public static final int common_signin_btn_text_disabled_light=0x7f02008c;
        /** Hover state for the branding text on a dark styled sign-in button.
         */
        public static final int common_signin_btn_text_focus_dark=0x7f02008d;
        /** Hover state for the branding text on a light styled sign-in button.
         */
        public static final int common_signin_btn_text_focus_light=0x7f02008e;
        /** Default branding text for the sign-in button.
         */
        public static final int common_signin_btn_text_light=0x7f02008f;
        /** Normal state for the branding text on a dark styled sign-in button.
         */
        public static final int common_signin_btn_text_normal_dark=0x7f020090;
        /** Normal state for the branding text on a light styled sign-in button.
         */
        public static final int common_signin_btn_text_normal_light=0x7f020091;
        /** Pressed state for the branding text on a dark styled sign-in button.
         */
        public static final int common_signin_btn_text_pressed_dark=0x7f020092;
        /** Pressed state for the branding text on a light styled sign-in button.
         */
        public static final int common_signin_btn_text_pressed_light=0x7f020093;
        public static final int ic_launcher=0x7f0200b6;
        public static final int ic_plusone_medium_off_client=0x7f0200b8;
        public static final int ic_plusone_small_off_client=0x7f0200b9;
        public static final int ic_plusone_standard_off_client=0x7f0200ba;
        public static final int ic_plusone_tall_off_client=0x7f0200bb;
    }
    public static final class id {
        public static final int adjust_height=0x7f0b0097;
        public static final int adjust_width=0x7f0b0098;
        public static final int none=0x7f0b0099;
        public static final int scrollView=0x7f0b00a8;
    }
    public static final class integer {
        /** The version of the Google Play services SDK that was used to build the application.
             @hide 
         */
        public static final int google_play_services_version=0x7f0c0004;
    }
    public static final class string {
        /** Message text when there is a problem with Android Wear used by Google API Client.
             @hide 
         */
        public static final int common_android_wear_notification_needs_update_text=0x7f070000;
        /** A button allowing users to update Android Wear, used by Google API Client.
             @hide 
         */
        public static final int common_android_wear_update_text=0x7f070001;
        /** Label for a button allowing users to update Android Wear, used by Google API Client.
             @hide 
         */
        public static final int common_android_wear_update_title=0x7f070002;
        /** Text indicating a generic Google API error. Used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_api_unavailable_text=0x7f070003;
        /** A button allowing users to enable Google Play services, if installed, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_enable_button=0x7f070004;
        /** A reason users should enable Google Play services, if instaled, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_enable_text=0x7f070005;
        /** Label for a button allowing users to enable Google Play services, if installed, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_enable_title=0x7f070006;
        /** The text to use for notification when GCM requests that Google Play services resolve an error.
         *		Used by Google GCM Connection Pool.
         *		Parameters: 	 param1: application package name
         *		             param2: account name
         */
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f070007;
        /** A button allowing users to install Google Play services, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_install_button=0x7f070008;
        /** A reason users need to install Google Play services, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_install_text_phone=0x7f070009;
        /** A reason users need to install Google Play services, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_install_text_tablet=0x7f07000a;
        /** A label for a button allowing users to install Google Play services, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_install_title=0x7f07000b;
        /** The text to use in a toast notification when GCM determines that Google Play services has rejected a developer's account for being invalid.
         *		Used by a Google Cloud Messaging
         */
        public static final int common_google_play_services_invalid_account_text=0x7f07000c;
        /** The title for the notification shown when Google Play Services rejects a developer's account for being invalid.
         *		Used by Google GCM Connection Pool.
         */
        public static final int common_google_play_services_invalid_account_title=0x7f07000d;
        /** Text indicating Google Play services needs to be enabled, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_needs_enabling_title=0x7f07000e;
        /** Text indicating that there is a network error, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_network_error_text=0x7f07000f;
        /** Text indicating that there is a generic network error, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_network_error_title=0x7f070010;
        /** Text indicating Google Play services needs to be updated, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_notification_needs_update_title=0x7f070011;
        /** Text indicating Google Play services needs an update, used by Google API Client. 
             @hide 
         */
        public static final int common_google_play_services_notification_ticker=0x7f070012;
        /** Text displayed when authorization is required, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_sign_in_failed_text=0x7f070013;
        /** Title displayed when authorization is required, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_sign_in_failed_title=0x7f070014;
        /** Text indicating an unknown issue has occurred, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_unknown_issue=0x7f070015;
        /** Text indicating a device is incompatible with Google Play Services, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_unsupported_text=0x7f070016;
        /** Title indicating a device is incompatible with Google Play Services, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_unsupported_title=0x7f070017;
        /** A button allowing users to update Google Play services, if it's out of date, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_update_button=0x7f070018;
        /** A reason users should update Google Play services, if it's out of date, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_update_text=0x7f070019;
        /** Label for a button allowing users to update Google Play services, if it's out of date,
             used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_update_title=0x7f07001a;
        /** Message displayed at the top of the screen while the device is updating, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_updating_text=0x7f07001b;
        /** Title displayed at the top of the screen while the device is updating, used by Google API Client.
             @hide 
         */
        public static final int common_google_play_services_updating_title=0x7f07001c;
        /** Label for a message indicating that this action will do something on the device.
             @hide 
         */
        public static final int common_open_on_phone=0x7f07001d;
        public static final int common_signin_button_text=0x7f07001e;
        /** Generic label for long sign-in button.
             @hide 
         */
        public static final int common_signin_button_text_long=0x7f07001f;
        public static final int accept=0x7f07002e;
        public static final int app_name=0x7f070083;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f0700aa;
        public static final int auth_google_play_services_client_google_display_name=0x7f0700ab;
    }
    public static final class styleable {
        public static final int[] LoadingImageView={0x7f010014, 0x7f010015, 0x7f010016};
        /**
          <p>Includes the following attributes:</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #LoadingImageView_circleCrop com.rensatec.tagger:circleCrop}</code></td><td></td></tr>
          <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.rensatec.tagger:imageAspectRatio}</code></td><td></td></tr>
          <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.rensatec.tagger:imageAspectRatioAdjust}</code></td><td></td></tr>
          </table>
          @see #LoadingImageView_circleCrop
          @see #LoadingImageView_imageAspectRatio
          @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
