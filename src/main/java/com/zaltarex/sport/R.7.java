package com.zaltarex.sport;

public final class R {
    public static final class string {
    	public static final int title_weather = 2131231646;
		public static final int title_map = 2131231659;
		public static final int title_course = 2131231660;
		//WIFI
		public static final int wifi_changing_network = 2131231804;
		public static final int title_my_vip_card = 2131231603;
    	public static final int suitable_people = 2131231664;
    	public static final int  status = 2131231329;// 状态
    	public static final int vip_card_issuer = 2131231595;
    	public static final int title_vip_card_detail = 2131231594;
    	public static final int vip_card_available_time = 2131231596;
    	public static final int vip_card_available_time_to = 2131231597;
    	public static final int vip_card_available_times = 2131231598;
    	public static final int use_count = 2131231606;
    	public static final int vip_card_level = 2131231607;
    	public static final int vip_card_instructions = 2131231600;
    	public static final int sure_to_finish_run = 2131231581;
    	public static final int sure = 2131231582;
    	public static final int start_record = 2131231584;
    	public static final int title_run_record = 2131231583;
    	public static final int start_training = 2131231325;
    	


		public static final int wait=2131231462;
		public static final int target_heartrate = 2131231467;
    	public static final int target_height = 2131231465;
		 public static final int title_buy = 2131231431;
		 public static final int title_favor_list = 2131231432;
		 public static final int title_my_note = 2131231433;
		 public static final int title_note = 2131231434;
		 public static final int title_community = 2131231429;
		 public static final int title_friend = 2131231430;
		 public static final int title_modify_locationcity = 2131231639;
	    public static final int title_modify_location=2131231638;
	    public static final int title_modify_nick_name=2131231636;
	    public static final int title_modify_userinfo = 2131231632;
    	public static final int title_decode_result = 2131231428;
    	public static final int title_my_friend = 2131231435;
    	public static final int title_search = 2131231450;
    	public static final int title_find_pwd = 2131231452;
    	public static final int title_home = 2131231453;
    	public static final int title_course_question = 2131231451;
    	public static final int title_course_detail = 2131231447;
    	public static final int title_course_start = 2131231448;
    	public static final int title_discover = 2131231441;
    	public static final int title_near_people = 2131231442;
    	public static final int title_my_info = 2131231443;
    	public static final int title_friend_notice = 2131231444;
    	public static final int target_weight = 2131231212;
    	public static final int target_sport = 2131231206;
    	public static final int target_calorie_today = 2131231215;
    	public static final int title_sport_detail = 2131231189;
    	public static final int title_sport_detail1 = 2131231437;
    	public static final int title_sport_report = 2131231190;
        public static final int title_chat = 2131231185;//聊天
        public static final int title_mycode=2131231186;
        public static final int take_photo=2131231118;
        public static final int stop = 2131231120;
        public static final int start = 2131231121;
        public static final int standard = 2131231427;
        public static final int subscribe=2131231656;
        public static final int task_goal_2=2131231421;
    	public static final int task_top_label_km=2131231422;
    	public static final int task_top_label_step=2131231424;
    	public static final int task_goal_km = 2131231423;
    	public static final int task_goal_step = 2131231425;
		public static final int unknown=2131231119;
		public static final int title_user_profile=2131231030;
		public static final int text_ack_msg=2131230755;
		public static final int text_delivered_msg=2131230756;
		public static final int zk_password_error=2131231557;//常规的密码输错
		public static final int zk_conflict_title=2131231558;//帐号在其他手机登录了
		public static final int zk_conflict_tip=2131231560;
		public static final int zk_pwderror_title=2131231559;
		public static final int zk_pwderror_tip=2131231561;
	    public static final int zk_quit=2131231562;
	    public static final int zk_relogin=2131231563;
		public static final int w_setting = 2131231534;
		public static final int w_note = 2131231527;
		public static final int w_id = 2131231532;
		public static final int w_devices = 2131231531;
		public static final int w_data = 2131231533;
		public static final int w_zaltarex_mycard = 2131231529;
		public static final int w_zaltarex_gym = 2131231528;
		public static final int w_zaltarex_course = 2131231530;
		public static final int title_my_devices = 2131231624;
		public static final int title_sport_record = 2131231191;
		public static final int title_sport_data = 2131231192;
		public static final int title_settings = 2131231609;
		public static final int unsupportble = 2131231337;
		public static final int unknown_error = 2131231163;
		public static final int time = 2131231330;
		public static final int validity = 2131231332;
            public static final int you_are_group=2131230907;
            public static final int the_current_group=2131230908;
            public static final int temporary_does_not=2131230945;
            public static final int sure_to_empty_this=2131230933;

		public static final int voice_prefix = 2131230802;// 语音部分
		
		public static final int update_contact_list = 2131231049;// 联系人

		public static final int update_black_list = 2131231050;

		public static final int update_groups = 2131231051;
		public static final int update_contact_list_failed = 2131231052;

		public static final int update_black_list_failed = 2131231053;

		public static final int update_groups_failed = 2131231054;

	    public static final int video= 2131230799;
	    public static final int voice_call = 2131230803;

	    public static final int voice = 2131230797;
        public static final int title_sport_history_record=2131231438;
        public static final int title_gym_message=2131231439;
        public static final int title_news=2131231440;
        public static final int title_scanned=2131231445;

        public static final int  title_my_gyms=2131231650;
        public static final int  title_gyms=2131231649;
    	public static final int unit_minute_en = 2131231127;
		public static final int unit_calorie_big_en = 2131231140;
		public static final int unit_cm = 2131231141;
		
		public static final int unable_to_connect = 2131230866;
		
		public static final int unable_to_get_loaction=2131230894;
		public static final int unit_rmb = 2131231144;
	    public static final int title_mycourse=2131231661;

		public static final int unit_kg = 2131231129;
		
		public static final int yangshengqi = 2131230825;
		//名片
		public static final int user_card = 2131230769;
        public static final int title_vip_center=2131231187;
		public static final int with_picture = 2131231571;
        public static final int title_check_record = 2131231593;
		public static final int zd_code_scan=2131231179;
		public static final int title_user_info=2131231446;
		public static final int title_weight_record=2131231449;
		public static final int toast_nick_not_isnull = 2131231039;
		public static final int toast_no_support = 2131231035;
		public static final int toast_updatenick_fail = 2131231044;
		public static final int toast_updatenick_success = 2131231043;
		public static final int toast_updatephoto_fail = 2131231046;
		public static final int toast_updatephoto_success = 2131231045;
		
		public static final int unit_age = 2131231128;
		public static final int unit_calorie_big = 2131231139;
		public static final int unit_calorie = 2131231137;
		public static final int unit_calorie_s = 2131231138;
		public static final int unit_day = 2131231131;
		public static final int unit_day_ri = 2131231133;
		public static final int unit_grade = 2131231135;
		public static final int unit_kg_zh = 2131231130;
		public static final int unit_km_zh = 2131231143;
		public static final int unit_m_zh = 2131231142;
		public static final int unit_minute = 2131231126;
		
		public static final int unit_month = 2131231132;
		public static final int unit_step= 2131231136;
		public static final int unit_year = 2131231134;
		
		public static final int user_name = 2131230857;
		public static final int title_area_info=2131231651;
		public static final int vitamio_library_app_name=2131230736;
		public static final int vitamio_init_decoders=2131230737;
		
		
		public static final int the_current_network = 2131230957;
		
		public static final int top_bar_title = 2131231102;

		public static final int ssdk_sinaweibo = 2131231089;
		public static final int ssdk_wechat = 2131231092;
		public static final int ssdk_wechatfavorite = 2131231094;
		public static final int ssdk_wechatmoments = 2131231093;
		
		//zxing module
		public static final int zxing_app_name = 2131230720;
		
		public static final int zxing_msg_camera_framework_bug = 2131230722;
		
		public static final int zxing_msg_default_status = 2131230723;
		public static final int zxing_button_ok = 2131230721;
		//zxing module 结束
	}

	public static final class style {

		public static final int WindowAnimationEnToTopExToBottom = 2131296291;
		public static final int DialogThemeEnToTopExToBottom = 2131296290;
		public static final int DialogFloatingWithWhiteCornerBackground = 2131296289;
		public static final int ResultButton = 2131296293;
		public static final int DialogTransparentFullScreen = 2131296294;
		
		public static final int AnimHead = 2131296271;
		public static final int DialogTheme2 = 2131296295;
		public static final int DialogFloating = 2131296292;
		public static final int TagGroup = 2131296296;
		public static final int TagGroup_Beauty_Red = 2131296299;
		public static final int TagGroup_Beauty_Red_Inverse = 2131296300;
		public static final int TagGroup_Beauty_Yellow = 2131296301;
		public static final int TagGroup_Large = 2131296298;
		public static final int TagGroup_Small = 2131296297;
		
		public static final int zxing_CaptureTheme = 2131296256;
		
	    public static final int ActivityPerformDialog = 2131296258;
		public static final int MediaController_SeekBar = 2131296259;
		public static final int MediaController_Text = 2131296260;
		public static final int CropButton = 2131296261;
		public static final int dialog = 2131296262;
		public static final int chat_content_date_style = 2131296263;
		public static final int chat_text_name_style = 2131296264;
		public static final int chat_text_date_style = 2131296265;
		public static final int AnimFade = 2131296266;
		public static final int AnimFade2 = 2131296267;
		public static final int AnimBottom = 2131296268;
		public static final int AnimTop = 2131296269;
		public static final int AnimTop2 = 2131296270;
		public static final int horizontal_slide = 2131296274;
		public static final int nornal_style = 2131296275;
		public static final int MyDialogStyle = 2131296276;
		public static final int MyDialogStyleBottom = 2131296278;
		public static final int MyDialogStyleTop = 2131296279;
		
		public static final int devide_line_eee = 2131296281;
		public static final int bottom_line_edit_text_style = 2131296282;
		public static final int AppBaseTheme=2131296286;
		public static final int AppTheme=2131296287;

        public static final int AndroidImageSlider_Corner_Oval_Orange = 2131296283;
        public static final int MyAlertDialog = 2131296277;
        public static final int ActivityAnimation = 2131296288;
        public static final int ActivityPerformDialogAnimation = 2131296257;
		public static final int AndroidImageSlider_Attractive_Rect_Blue = 2131296284;
        public static final int AndroidImageSlider_Magnifier_Oval_Black = 2131296285;
        public static final int HeadScale = 2131296280;
        public static final int Anim_style=2131296272;
        public static final int Anim_style2=2131296273;
        public static final int Theme1=2131296302;
        public static final int Theme2=2131296303;

	}

	public static final class styleable {
        public static final int[] zxing_view={
                2130771968
        };
        public static final int zxing_view_zxing_scanner_layout=0;

        public static final int[] zxing_finder={
                2130771973,
                2130771974,
                2130771975,
                2130771976
        };
        public static final int zxing_finder_zxing_possible_result_points=0;
        public static final int zxing_finder_zxing_result_view=1;
        public static final int zxing_finder_zxing_viewfinder_laser=2;
        public static final int zxing_finder_zxing_viewfinder_mask=3;

		public static final int[] zxing_camera_preview={
				2130771969, 2130771970,
				2130771971, 2130771972,
		};
		public static final int zxing_camera_preview_zxing_framing_rect_width=0;
		public static final int zxing_camera_preview_zxing_framing_rect_height=1;
		public static final int zxing_camera_preview_zxing_use_texture_view=2;
		public static final int zxing_camera_preview_zxing_preview_scaling_strategy=3;

		//环信module
		public static final int[] EaseChatExtendMenu = { 2130772012 };
		public static final int EaseChatExtendMenu_numColumns = 0;
		public static final int[] EaseChatMessageList = { 2130771995, 2130771996, 2130771997, 2130771998 };
		public static final int[] EaseConversationList = { 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004 };
		public static final int[] EaseContactList = { 2130772005, 2130772006, 2130772007, 2130772008, 2130772009 };
		public static final int[] EaseEmojiconMenu = { 2130772010, 2130772011 };
		public static final int EaseEmojiconMenu_bigEmojiconRows = 0;
		public static final int EaseEmojiconMenu_emojiconColumns = 1;
		public static final int[] EaseTitleBar = { 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020 };
		public static final int EaseTitleBar_titleBarTitle = 0;
		public static final int EaseTitleBar_titleBarTitleTextColor = 1;

		public static final int EaseTitleBar_titleBarTitleTextSize = 2;
		public static final int EaseTitleBar_titleBarLeftImage = 3;

		public static final int EaseTitleBar_titleBarRightImage = 4;
		public static final int EaseTitleBar_titleBarBackground = 5;

		public static final int EaseTitleBar_titleBarLeftBackground = 6;
		public static final int EaseTitleBar_titleBarRightBackground = 7;

		public static final int EaseConversationList_cvsListPrimaryTextColor = 0;
		public static final int EaseConversationList_cvsListPrimaryTextSize = 3;
		public static final int EaseConversationList_cvsListSecondaryTextColor = 1;
		public static final int EaseConversationList_cvsListSecondaryTextSize = 4;

		public static final int EaseConversationList_cvsListTimeTextColor = 2;
		public static final int EaseConversationList_cvsListTimeTextSize = 5;

		public static final int EaseContactList_ctsListPrimaryTextSize = 1;
		public static final int EaseContactList_ctsListShowSiderBar = 2;
		public static final int EaseContactList_ctsListInitialLetterBg = 3;
		public static final int EaseContactList_ctsListInitialLetterColor = 4;
		
		public static final int ContactItemView[] = { 
			2130772024, 
			2130772025 };
		public static final int ContactItemView_contactItemImage = 0;
		public static final int ContactItemView_contactItemName = 1;

		public static final int EaseChatMessageList_msgListMyBubbleBackground = 0;
		public static final int EaseChatMessageList_msgListOtherBubbleBackground = 1;
		public static final int EaseChatMessageList_msgListShowUserAvatar = 2;
		public static final int EaseChatMessageList_msgListShowUserNick = 3;

		public static final int EaseContactList_ctsListPrimaryTextColor = 0;
		
		public final static int[] EaseSwitchButton = { 
			2130772021, 
			2130772022,
			2130772023 };
		public static final int EaseSwitchButton_switchOpenImage = 0;
		public static final int EaseSwitchButton_switchStatus = 2;

		public static final int EaseSwitchButton_switchCloseImage = 1;
		 public static final int[] GridLayout = {
			    2130771977,
			    2130771978,
			    2130771979,
			    2130771980,
			    2130771981,
			    2130771982,
			    2130771983,
			};

		 public static final int GridLayout_alignmentMode = 4;
		 public static final int GridLayout_columnCount = 2;
		 public static final int GridLayout_columnOrderPreserved = 6;

		 public static final int GridLayout_rowCount = 1;
		 public static final int GridLayout_rowOrderPreserved = 5;

		 public static final int GridLayout_useDefaultMargins = 3;

		 public static final int[] GridLayout_Layout = {
		   
		 			16842996,
		 			    16842997,
		 			    16842998,
		 			    16842999,
		 			    16843000,
		 			    16843001,
		 			    16843002,
		 			    2130771984,
		 			    2130771985,
		 			    2130771986,
		 			    2130771987,
		 			    2130771988,
		 			    2130771989,
		 			    2130771990,

		 };

		 public static final int GridLayout_Layout_android_layout_height = 1;
		 public static final int GridLayout_Layout_android_layout_margin = 2;

		 public static final int GridLayout_Layout_android_layout_marginBottom = 6;
		 public static final int GridLayout_Layout_android_layout_marginLeft = 3;
		 public static final int GridLayout_Layout_android_layout_marginRight = 5;
		 public static final int GridLayout_Layout_android_layout_marginTop = 4;
		 public static final int GridLayout_Layout_android_layout_width = 0;
		 public static final int GridLayout_Layout_layout_column = 10;
		 public static final int GridLayout_Layout_layout_columnSpan = 11;
		 public static final int GridLayout_Layout_layout_columnWeight = 12;
		 public static final int GridLayout_Layout_layout_gravity = 13;
		 public static final int GridLayout_Layout_layout_row = 7;
		 public static final int GridLayout_Layout_layout_rowSpan = 8;
		 public static final int GridLayout_Layout_layout_rowWeight = 9;

		 public static final int GridLayout_orientation = 0;

		 public static final int[] PagerIndicator = {
		            2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
		            2130772035, 2130772036, 2130772037, 2130772038, 2130772039,
		            2130772040, 2130772041, 2130772042, 2130772043, 2130772044,
		            2130772045, 2130772046, 2130772047, 2130772048, 2130772049,
		            2130772050, 2130772051, 2130772052, 2130772053, 2130772054,
		            2130772055
		    };
		 public static final int PagerIndicator_padding_bottom = 0x11;
		 public static final int PagerIndicator_padding_left = 0x0e;

		 public static final int PagerIndicator_padding_right = 0x0f;
		 public static final int PagerIndicator_padding_top = 0x10;

		 public static final int PagerIndicator_selected_color = 6;

		 public static final int PagerIndicator_selected_drawable = 8;
		 public static final int PagerIndicator_selected_height = 0x0b;
		 public static final int PagerIndicator_selected_padding_bottom = 0x15;

		 public static final int PagerIndicator_selected_padding_left = 0x12;
		 public static final int PagerIndicator_selected_padding_right = 0x13;
		 public static final int PagerIndicator_selected_padding_top = 0x14;
		 public static final int PagerIndicator_selected_stroke_width = 4;
		 public static final int PagerIndicator_selected_style = 2;
		 public static final int PagerIndicator_selected_width = 0x0a;
		 public static final int PagerIndicator_shape = 1;
		 public static final int PagerIndicator_unselected_color = 7;
		 public static final int PagerIndicator_unselected_drawable = 9;
		 public static final int PagerIndicator_unselected_height = 13;
		 public static final int PagerIndicator_unselected_padding_bottom = 25;
		 public static final int PagerIndicator_unselected_padding_left = 22;
		 public static final int PagerIndicator_unselected_padding_right = 23;
		 public static final int PagerIndicator_unselected_padding_top = 24;
		 public static final int PagerIndicator_unselected_stroke_width = 5;
		 public static final int PagerIndicator_unselected_style = 3;
		 public static final int PagerIndicator_unselected_width = 12;
		 public static final int PagerIndicator_visibility = 0;

		 public static final int[] RecyclerView = {
		            16842948,
		            2130771991,
		            2130771992,
		            2130771993,
		            2130771994
		    };

		 public static final int RecyclerView_android_orientation = 0;

		    public static final int RecyclerView_layoutManager = 1;
		    public static final int RecyclerView_spanCount = 2;
		    public static final int RecyclerView_reverseLayout = 3;
		    public static final int RecyclerView_stackFromEnd = 4;

		    public static final int[] SliderLayout = {
		            2130772026,
		            2130772027,
		            2130772028,
		            2130772029
		    };
		    public static final int SliderLayout_indicator_visibility = 0;
		    public static final int SliderLayout_auto_cycle = 1;
		    public static final int SliderLayout_pager_animation = 2;
		    public static final int SliderLayout_pager_animation_span = 3;

		 public static final int[] TagGroup = {
         2130772058,
         2130772059,
         2130772060,
         2130772061,
         2130772062,
         2130772063,
         2130772064,
         2130772065,
         2130772066,
         2130772067,
         2130772068,
         2130772069,
         2130772070,
         2130772071,
         2130772072,
         2130772073,
         2130772074,
         2130772075,
        2130772076,
     };

     public static final int TagGroup_atg_backgroundColor = 4;
     public static final int TagGroup_atg_borderColor = 2;

     public static final int TagGroup_atg_borderStrokeWidth = 13;
     public static final int TagGroup_atg_checkedBackgroundColor = 11;
     public static final int TagGroup_atg_checkedBorderColor = 8;
     public static final int TagGroup_atg_checkedMarkerColor = 10;
     public static final int TagGroup_atg_checkedTextColor = 9;
     public static final int TagGroup_atg_dashBorderColor = 5;
     public static final int TagGroup_atg_horizontalPadding = 17;
     public static final int TagGroup_atg_horizontalSpacing = 15;
     public static final int TagGroup_atg_inputHint = 1;

     public static final int TagGroup_atg_inputHintColor = 6;
     public static final int TagGroup_atg_inputTextColor = 7;

     public static final int TagGroup_atg_isAppendMode = 0;
     public static final int TagGroup_atg_pressedBackgroundColor = 12;
     public static final int TagGroup_atg_textColor = 3;
     public static final int TagGroup_atg_textSize = 14;

     public static final int TagGroup_atg_verticalPadding = 18;
     public static final int TagGroup_atg_verticalSpacing = 16;

     public static final int[] Themes = {
        2130772056,
        2130772057,2130772077
    };
		 public static final int Themes_SliderStyle = 0;
		 public static final int Themes_PagerIndicatorStyle = 1;
		 public static final int Themes_tagGroupStyle = 2;
		
		//环信 module end
		
		 
			 public static final int[] ZkConversationList =
				{ 2130772111,
					2130772112,
					2130772113,
					2130772114,
					2130772115,
					2130772116
				};
				public static final int ZkConversationList_zkcvsListPrimaryTextColor = 0;
				public static final int ZkConversationList_zkcvsListPrimaryTextSize = 3;
				public static final int ZkConversationList_zkcvsListSecondaryTextColor = 1;
				public static final int ZkConversationList_zkcvsListSecondaryTextSize = 4;
				public static final int ZkConversationList_zkcvsListTimeTextColor = 2;

				public static final int ZkConversationList_zkcvsListTimeTextSize = 5;
			 
 	  
	}
}
