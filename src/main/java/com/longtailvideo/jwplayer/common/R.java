package com.longtailvideo.jwplayer.common;

public final class R {
	public static final class attr {
		public static final int jw_autostart = 0x7f0300cd;
		public static final int jw_captions_backgroundColor = 0x7f0300ce;
		public static final int jw_captions_backgroundOpacity = 0x7f0300cf;
		public static final int jw_captions_color = 0x7f0300d0;
		public static final int jw_captions_edgeStyle = 0x7f0300d1;
		public static final int jw_captions_fontFamily = 0x7f0300d2;
		public static final int jw_captions_fontOpacity = 0x7f0300d3;
		public static final int jw_captions_fontSize = 0x7f0300d4;
		public static final int jw_captions_windowColor = 0x7f0300d5;
		public static final int jw_captions_windowOpacity = 0x7f0300d6;
		public static final int jw_controls = 0x7f0300d7;
		public static final int jw_file = 0x7f0300d8;
		public static final int jw_image = 0x7f0300d9;
		public static final int jw_logo_file = 0x7f0300da;
		public static final int jw_logo_hide = 0x7f0300db;
		public static final int jw_logo_link = 0x7f0300dc;
		public static final int jw_logo_margin = 0x7f0300dd;
		public static final int jw_logo_position = 0x7f0300de;
		public static final int jw_mute = 0x7f0300df;
		public static final int jw_preload = 0x7f0300e0;
		public static final int jw_related_autoplayMessage = 0x7f0300e1;
		public static final int jw_related_autoplayTimer = 0x7f0300e2;
		public static final int jw_related_file = 0x7f0300e3;
		public static final int jw_related_heading = 0x7f0300e4;
		public static final int jw_related_onComplete = 0x7f0300e5;
		public static final int jw_repeat = 0x7f0300e6;
		public static final int jw_skin_active = 0x7f0300e7;
		public static final int jw_skin_background = 0x7f0300e8;
		public static final int jw_skin_inactive = 0x7f0300e9;
		public static final int jw_skin_name = 0x7f0300ea;
		public static final int jw_skin_url = 0x7f0300eb;
		public static final int jw_stretching = 0x7f0300ec;
		public static final int jw_time_slider_above = 0x7f0300ed;
	}
	public static final class string {
		public static final int jw_error_cast_loading_failed = 0x7f0d0127;
		public static final int jw_error_cast_loading_failed_no_connection = 0x7f0d0128;
		public static final int jw_error_cast_loading_failed_with_status_code = 0x7f0d0129;
		public static final int jw_error_cast_media_format_unsupported = 0x7f0d012a;
		public static final int jw_error_decoder_initialization_exception = 0x7f0d012b;
		public static final int jw_error_http_data_source_exception = 0x7f0d012c;
		public static final int jw_error_illegal_argument_exception = 0x7f0d012d;
		public static final int jw_error_invalid_response_code_exception = 0x7f0d012e;
		public static final int jw_error_io_exception = 0x7f0d012f;
		public static final int jw_error_unrecognized_input_format_exception = 0x7f0d0130;
		public static final int license_error = 0x7f0d0135;
		public static final int invalid_key_edition = 0x7f0d0123;
		public static final int license_contains_expiration = 0x7f0d0133;
		public static final int license_edition_not_valid_for_player = 0x7f0d0134;
		public static final int license_has_expired = 0x7f0d0136;
		public static final int segmentation_log_tag = 0x7f0d017d;
	}
	public static final class styleable {
		public static final int JWPlayerView_jw_autostart = 0;
		public static final int JWPlayerView_jw_captions_backgroundColor = 1;
		public static final int JWPlayerView_jw_captions_backgroundOpacity = 2;
		public static final int JWPlayerView_jw_captions_color = 3;
		public static final int JWPlayerView_jw_captions_edgeStyle = 4;
		public static final int JWPlayerView_jw_captions_fontFamily = 5;
		public static final int JWPlayerView_jw_captions_fontOpacity = 6;
		public static final int JWPlayerView_jw_captions_fontSize = 7;
		public static final int JWPlayerView_jw_captions_windowColor = 8;
		public static final int JWPlayerView_jw_captions_windowOpacity = 9;
		public static final int JWPlayerView_jw_controls = 10;
		public static final int JWPlayerView_jw_file = 11;
		public static final int JWPlayerView_jw_image = 12;
		public static final int JWPlayerView_jw_logo_file = 13;
		public static final int JWPlayerView_jw_logo_hide = 14;
		public static final int JWPlayerView_jw_logo_link = 15;
		public static final int JWPlayerView_jw_logo_margin = 16;
		public static final int JWPlayerView_jw_logo_position = 17;
		public static final int JWPlayerView_jw_mute = 18;
		public static final int JWPlayerView_jw_preload = 19;
		public static final int JWPlayerView_jw_related_autoplayMessage = 20;
		public static final int JWPlayerView_jw_related_autoplayTimer = 21;
		public static final int JWPlayerView_jw_related_file = 22;
		public static final int JWPlayerView_jw_related_heading = 23;
		public static final int JWPlayerView_jw_related_onComplete = 24;
		public static final int JWPlayerView_jw_repeat = 25;
		public static final int JWPlayerView_jw_skin_active = 26;
		public static final int JWPlayerView_jw_skin_background = 27;
		public static final int JWPlayerView_jw_skin_inactive = 28;
		public static final int JWPlayerView_jw_skin_name = 29;
		public static final int JWPlayerView_jw_skin_url = 30;
		public static final int JWPlayerView_jw_stretching = 31;
		public static final int JWPlayerView_jw_time_slider_above = 32;
		public static final int[] JWPlayerView = {
			0x7f0300cd, 0x7f0300ce, 0x7f0300cf,
			0x7f0300d0, 0x7f0300d1, 0x7f0300d2,
			0x7f0300d3, 0x7f0300d4, 0x7f0300d5,
			0x7f0300d6, 0x7f0300d7, 0x7f0300d8,
			0x7f0300d9, 0x7f0300da, 0x7f0300db,
			0x7f0300dc, 0x7f0300dd, 0x7f0300de,
			0x7f0300df, 0x7f0300e0, 0x7f0300e1,
			0x7f0300e2, 0x7f0300e3, 0x7f0300e4,
			0x7f0300e5, 0x7f0300e6, 0x7f0300e7,
			0x7f0300e8, 0x7f0300e9, 0x7f0300ea,
			0x7f0300eb, 0x7f0300ec, 0x7f0300ed
		};
	}
}
