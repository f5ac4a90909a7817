/*
 * Holds 382 int constants, one per name, in the nested class Id of the final class Resources.
 * Nothing here runs logic, keeps mutable state or needs any call order. Names are listed in
 * case-sensitive character-code order, and each value is exactly one greater than the value on the
 * line above it. A value can therefore be worked out from its position: ALT, the first, is
 * 2131296256, and yesTextView, the 382nd, is 2131296256 plus 381, which is 2131296637, still well
 * below Integer.MAX_VALUE, 2147483647.
 */
package com.cylevel.frances_provider;

/**
 * The class is final, so it cannot be extended. Id is a static nested class, so its constants are
 * read as Resources.Id.name without any Resources instance.
 */
public final class Resources {
    // Generated view IDs referenced from the layouts.
    public static final class Id {
        /**
         * Each field is static final with a constant initializer, which makes it a compile-time
         * constant that javac copies into every class reading it. A changed value here therefore
         * reaches an already compiled reader only after that reader is rebuilt. These fields can
         * also be used as switch case labels, where two equal values would fail to compile as
         * duplicate labels.
         */
        public static final int ALT = 2131296256;
        public static final int CTRL = 2131296257;
        public static final int FUNCTION = 2131296258;
        public static final int META = 2131296259;
        public static final int SHIFT = 2131296260;
        public static final int SYM = 2131296261;
        /**
         * action0 is 2131296262, one above SYM at 2131296261. The six all-uppercase names come
         * first because 'A' to 'Z' have lower character codes than 'a' to 'z', and the lowercase
         * run continues the same count with no gap.
         */
        public static final int action0 = 2131296262;
        /**
         * The digit '0' (code 48) sorts before '_' (code 95), so action0 comes before action_bar.
         * In the same way, action_bar comes before action_bar_activity_content, because a name
         * that is a prefix of another sorts first.
         */
        public static final int action_bar = 2131296263;
        public static final int action_bar_activity_content = 2131296264;
        public static final int action_bar_container = 2131296265;
        public static final int action_bar_root = 2131296266;
        public static final int action_bar_spinner = 2131296267;
        public static final int action_bar_subtitle = 2131296268;
        public static final int action_bar_title = 2131296269;
        public static final int action_container = 2131296270;
        public static final int action_context_bar = 2131296271;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_menu_divider = 2131296274;
        public static final int action_menu_presenter = 2131296275;
        public static final int action_mode_bar = 2131296276;
        public static final int action_mode_bar_stub = 2131296277;
        public static final int action_mode_close_button = 2131296278;
        public static final int action_text = 2131296279;
        /**
         * actions (2131296280) comes after action_text (2131296279) because '_' (95) is below 's'
         * (115). Keeping the sorted, consecutive pattern means placing a name by these codes, not
         * by a dictionary order that ignores punctuation.
         */
        public static final int actions = 2131296280;
        public static final int activity_chooser_view_content = 2131296281;
        public static final int activity_fingerprint_refresh_button = 2131296282;
        public static final int activity_fingerprint_textview = 2131296283;
        public static final int add = 2131296284;
        public static final int adjust_height = 2131296285;
        public static final int adjust_width = 2131296286;
        public static final int alertTitle = 2131296287;
        public static final int all = 2131296288;
        public static final int always = 2131296289;
        /**
         * After the shared "app", uppercase 'U' and 'V' (85, 86) rank below lowercase 'o' (111).
         * So appUsername and appVersionTextView come ahead of appointmentTimeTextView, whose value
         * 2131296292 is 2131296256 plus 36, its zero-based position.
         */
        public static final int appUsername = 2131296290;
        public static final int appVersionTextView = 2131296291;
        public static final int appointmentTimeTextView = 2131296292;
        public static final int async = 2131296293;
        public static final int auto = 2131296294;
        public static final int barrier = 2131296295;
        public static final int beginning = 2131296296;
        public static final int blocking = 2131296297;
        public static final int bottom = 2131296298;
        public static final int btn_cancel = 2131296299;
        public static final int buttonPanel = 2131296300;
        public static final int buttonsLayout = 2131296301;
        public static final int cadButton = 2131296302;
        /**
         * callCconciergeLayout (2131296303) comes before callConciergeTextView (2131296304). After
         * the shared "callC", the next characters are 'c' (99) and 'o' (111), so the exact
         * spelling of each name decides where it lands.
         */
        public static final int callCconciergeLayout = 2131296303;
        public static final int callConciergeTextView = 2131296304;
        public static final int cancelButton = 2131296305;
        public static final int cancel_action = 2131296306;
        public static final int center = 2131296307;
        public static final int center_horizontal = 2131296308;
        public static final int center_vertical = 2131296309;
        public static final int chains = 2131296310;
        public static final int changePasswordLayout = 2131296311;
        public static final int changePasswordTextView = 2131296312;
        public static final int chatIconImageView = 2131296313;
        public static final int chatLayout = 2131296314;
        public static final int chatMessageTextView = 2131296315;
        public static final int checkbox = 2131296316;
        public static final int chronometer = 2131296317;
        public static final int clearButton = 2131296318;
        public static final int clip_horizontal = 2131296319;
        public static final int clip_vertical = 2131296320;
        public static final int collapseActionView = 2131296321;
        public static final int companyLayout = 2131296322;
        public static final int companyNameTextView = 2131296323;
        public static final int companyTextView = 2131296324;
        /**
         * company_layout (2131296325) follows companyTextView (2131296324) because 'T' (84) is
         * below '_' (95). Names that differ only in casing or separators still each get their own
         * distinct value.
         */
        public static final int company_layout = 2131296325;
        public static final int confirmButton = 2131296326;
        public static final int confirmPasswordEditText = 2131296327;
        public static final int container = 2131296328;
        public static final int content = 2131296329;
        public static final int contentPanel = 2131296330;
        public static final int contentTextView = 2131296331;
        public static final int conversationSendButton = 2131296332;
        public static final int coordinator = 2131296333;
        public static final int credentialsLayout = 2131296334;
        public static final int custom = 2131296335;
        public static final int customPanel = 2131296336;
        public static final int custom_toast_container = 2131296337;
        public static final int dark = 2131296338;
        public static final int dataBinding = 2131296339;
        public static final int decor_content_parent = 2131296340;
        public static final int default_activity_button = 2131296341;
        public static final int design_bottom_sheet = 2131296342;
        public static final int design_menu_item_action_area = 2131296343;
        public static final int design_menu_item_action_area_stub = 2131296344;
        public static final int design_menu_item_text = 2131296345;
        public static final int design_navigation_view = 2131296346;
        public static final int destAddressTextView = 2131296347;
        public static final int dimensions = 2131296348;
        public static final int direct = 2131296349;
        public static final int disableHome = 2131296350;
        /**
         * divder4 at 2131296351 sorts before divider2TextView because its fifth character 'd'
         * precedes 'i'. Its value is 2131296256 plus 95, matching its zero-based position in the
         * list.
         */
        public static final int divder4 = 2131296351;
        public static final int divider2TextView = 2131296352;
        public static final int divider3TextView = 2131296353;
        public static final int divider4TextView = 2131296354;
        public static final int divider5TextView = 2131296355;
        public static final int divider6TextView = 2131296356;
        public static final int dividerImageView = 2131296357;
        public static final int driverCodeEditText = 2131296358;
        public static final int driverLayout = 2131296359;
        public static final int driverNameTextView = 2131296360;
        public static final int driverSignImageView = 2131296361;
        public static final int driverSignProgressBar = 2131296362;
        public static final int driverTextView = 2131296363;
        /**
         * dropOffCheckBox (2131296364) comes before dropoffTimeTextView (2131296365). The ordering
         * is case-sensitive, so 'O' (79) ranks ahead of 'o' (111) even though the two words differ
         * only in case.
         */
        public static final int dropOffCheckBox = 2131296364;
        public static final int dropoffTimeTextView = 2131296365;
        public static final int edit_query = 2131296366;
        public static final int end = 2131296367;
        public static final int end_padder = 2131296368;
        public static final int enterAlways = 2131296369;
        public static final int enterAlwaysCollapsed = 2131296370;
        public static final int enterMessageEditText = 2131296371;
        public static final int exitUntilCollapsed = 2131296372;
        public static final int expand_activities_button = 2131296373;
        public static final int expanded_menu = 2131296374;
        /**
         * The order here is fill, then fill_horizontal and fill_vertical, then filled. A name that
         * is a prefix of another comes first, and '_' (95) ranks below 'e' (101). The four values
         * run from 2131296375 to 2131296378 without a gap.
         */
        public static final int fill = 2131296375;
        public static final int fill_horizontal = 2131296376;
        public static final int fill_vertical = 2131296377;
        public static final int filled = 2131296378;
        public static final int filterImageView = 2131296379;
        public static final int fixed = 2131296380;
        public static final int forever = 2131296381;
        public static final int fullNameTextView = 2131296382;
        public static final int getMapTextView = 2131296383;
        public static final int getRegisteredFingerprintIdButton = 2131296384;
        public static final int getRegisteredFingerprintNameButton = 2131296385;
        public static final int ghost_view = 2131296386;
        public static final int give_us_a_review_landmine_button = 2131296387;
        public static final int give_us_a_review_landmine_main_layout = 2131296388;
        public static final int give_us_a_review_landmine_text_1 = 2131296389;
        public static final int give_us_a_review_landmine_text_2 = 2131296390;
        public static final int gone = 2131296391;
        public static final int group_divider = 2131296392;
        public static final int groups = 2131296393;
        /**
         * guideline, guideline2 and guideline3 take 2131296394 to 2131296396. Digit suffixes sort
         * as characters, not as numbers, so a name such as guideline10 would land between
         * guideline and guideline2 rather than after guideline3.
         */
        public static final int guideline = 2131296394;
        public static final int guideline2 = 2131296395;
        public static final int guideline3 = 2131296396;
        public static final int headerTextView = 2131296397;
        public static final int home = 2131296398;
        public static final int homeAsUp = 2131296399;
        public static final int icChatImageView = 2131296400;
        public static final int icon = 2131296401;
        public static final int icon_group = 2131296402;
        public static final int icon_only = 2131296403;
        public static final int identifyButton = 2131296404;
        public static final int identifyDialogButtonAndStandbyTextButton = 2131296405;
        public static final int identifyDialogSetDialogDismissButton = 2131296406;
        public static final int identifyDialogTitleAndLogoButton = 2131296407;
        public static final int identifyDialogTransparencyButton = 2131296408;
        public static final int identifyDialogWithIndexButton = 2131296409;
        public static final int identifyDialogWithPWButton = 2131296410;
        public static final int identifyDialogWithoutPWButton = 2131296411;
        public static final int identifyWithIndexButton = 2131296412;
        public static final int ifRoom = 2131296413;
        public static final int image = 2131296414;
        public static final int imageLayout = 2131296415;
        /**
         * imageView (2131296416) and imageView2 (2131296417) differ by one. img_fingerprint comes
         * after both because "ima" ranks below "img".
         */
        public static final int imageView = 2131296416;
        public static final int imageView2 = 2131296417;
        public static final int img_fingerprint = 2131296418;
        public static final int img_logo = 2131296419;
        public static final int info = 2131296420;
        public static final int invisible = 2131296421;
        public static final int italic = 2131296422;
        public static final int item_description = 2131296423;
        public static final int item_status = 2131296424;
        public static final int item_subtitle = 2131296425;
        public static final int item_title = 2131296426;
        public static final int item_touch_helper_previous_elevation = 2131296427;
        public static final int labeled = 2131296428;
        public static final int largeLabel = 2131296429;
        public static final int layoutSignature = 2131296430;
        public static final int left = 2131296431;
        public static final int light = 2131296432;
        public static final int line1 = 2131296433;
        public static final int line3 = 2131296434;
        public static final int linearLayout = 2131296435;
        /**
         * After the shared "list", listMode, listView1, list_item and listview_item show the
         * ordering of 'M' (77), 'V' (86), '_' (95) and 'v' (118). Their values, 2131296436 to
         * 2131296439, are consecutive.
         */
        public static final int listMode = 2131296436;
        public static final int listView1 = 2131296437;
        public static final int list_item = 2131296438;
        public static final int listview_item = 2131296439;
        public static final int llbottum = 2131296440;
        public static final int llbottum_separator = 2131296441;
        public static final int loginTextView = 2131296442;
        public static final int login_test_version_textview = 2131296443;
        public static final int logoImageView = 2131296444;
        public static final int logoutTextView = 2131296445;
        public static final int mainMenu = 2131296446;
        public static final int mapWebView = 2131296447;
        public static final int masked = 2131296448;
        public static final int media_actions = 2131296449;
        public static final int menu_home = 2131296450;
        public static final int message = 2131296451;
        public static final int messageDetailsListView = 2131296452;
        public static final int messageHistory = 2131296453;
        public static final int messageImageView = 2131296454;
        public static final int messageTextView = 2131296455;
        /**
         * message_details (2131296456) ends the run of message names, right after messageTextView
         * (2131296455), because '_' ranks above every uppercase letter.
         */
        public static final int message_details = 2131296456;
        public static final int middle = 2131296457;
        public static final int mini = 2131296458;
        public static final int mot_image = 2131296459;
        public static final int mot_type = 2131296460;
        public static final int mtrl_child_content_container = 2131296461;
        public static final int mtrl_internal_children_alpha_tag = 2131296462;
        public static final int multiply = 2131296463;
        public static final int navigation_header_container = 2131296464;
        public static final int never = 2131296465;
        public static final int newPasswordEditText = 2131296466;
        /**
         * The six names from noConversationTextView to notification_background branch as "noC",
         * "noT", "no_", "non", "nor" and "not". They hold 2131296467 through 2131296472 in that
         * order.
         */
        public static final int noConversationTextView = 2131296467;
        public static final int noTextView = 2131296468;
        public static final int no_trip = 2131296469;
        public static final int none = 2131296470;
        public static final int normal = 2131296471;
        public static final int notification_background = 2131296472;
        public static final int notification_main_column = 2131296473;
        public static final int notification_main_column_container = 2131296474;
        public static final int oldPasswordEditText = 2131296475;
        public static final int onAttachStateChangeListener = 2131296476;
        public static final int onDateChanged = 2131296477;
        public static final int orgAddressTextView = 2131296478;
        public static final int outline = 2131296479;
        public static final int packed = 2131296480;
        public static final int parallax = 2131296481;
        /**
         * parent (2131296482) is followed by parentMessageIdTextView, parentPanel and
         * parent_matrix. The bare prefix comes first, then 'M' and 'P', then '_', and each step
         * adds one to the value.
         */
        public static final int parent = 2131296482;
        public static final int parentMessageIdTextView = 2131296483;
        public static final int parentPanel = 2131296484;
        public static final int parent_matrix = 2131296485;
        public static final int passwordEditText = 2131296486;
        public static final int patientNameTextView = 2131296487;
        public static final int patientSignImageView = 2131296488;
        public static final int patientSignProgressBar = 2131296489;
        public static final int percent = 2131296490;
        public static final int phoneNumberTextView = 2131296491;
        public static final int pickedUpCheckBox = 2131296492;
        public static final int pickupScheduleTimeTextView = 2131296493;
        public static final int pickupTimeTextView = 2131296494;
        public static final int pin = 2131296495;
        public static final int progress_circular = 2131296496;
        public static final int progress_horizontal = 2131296497;
        public static final int providerChatMessageTextView = 2131296498;
        public static final int providerEditText = 2131296499;
        public static final int providerMessageLayout = 2131296500;
        public static final int providerNameTextView = 2131296501;
        public static final int providerNotesTextView = 2131296502;
        public static final int providerSettingLayout = 2131296503;
        public static final int radio = 2131296504;
        public static final int ratingTextView = 2131296505;
        public static final int registerFingerButton = 2131296506;
        public static final int rememberMeCheckBox = 2131296507;
        public static final int requiredTextView = 2131296508;
        public static final int right = 2131296509;
        public static final int right_icon = 2131296510;
        public static final int right_side = 2131296511;
        public static final int saveButton = 2131296512;
        public static final int save_image_matrix = 2131296513;
        public static final int save_non_transition_alpha = 2131296514;
        public static final int save_scale_type = 2131296515;
        public static final int screen = 2131296516;
        public static final int scroll = 2131296517;
        public static final int scrollIndicatorDown = 2131296518;
        public static final int scrollIndicatorUp = 2131296519;
        /**
         * scrollView (2131296520) precedes scrollable (2131296521) because 'V' (86) is below 'a'
         * (97). This is why camel-case names often come before all-lowercase ones that share their
         * prefix.
         */
        public static final int scrollView = 2131296520;
        public static final int scrollable = 2131296521;
        public static final int search_badge = 2131296522;
        public static final int search_bar = 2131296523;
        public static final int search_button = 2131296524;
        public static final int search_close_btn = 2131296525;
        public static final int search_edit_frame = 2131296526;
        public static final int search_go_btn = 2131296527;
        public static final int search_mag_icon = 2131296528;
        public static final int search_plate = 2131296529;
        public static final int search_src_text = 2131296530;
        public static final int search_voice_btn = 2131296531;
        public static final int selectPickupImageView = 2131296532;
        public static final int selectTripIDImageView = 2131296533;
        public static final int select_dialog_listview = 2131296534;
        /**
         * selected (2131296535) follows select_dialog_listview (2131296534) because '_' (95) ranks
         * below 'e' (101). The three names beginning "select" plus a capital letter or '_' all
         * come earlier.
         */
        public static final int selected = 2131296535;
        public static final int senderChatMessageTextView = 2131296536;
        public static final int senderNameTextView = 2131296537;
        public static final int settingTextView = 2131296538;
        public static final int shortcut = 2131296539;
        public static final int showCustom = 2131296540;
        public static final int showHome = 2131296541;
        public static final int showTitle = 2131296542;
        public static final int signatureDescriptionTextView = 2131296543;
        public static final int signatureImageView = 2131296544;
        public static final int signature_pad = 2131296545;
        public static final int signature_pad_container = 2131296546;
        public static final int sliding_tabs = 2131296547;
        public static final int smallLabel = 2131296548;
        public static final int snackbar_action = 2131296549;
        public static final int snackbar_text = 2131296550;
        public static final int snap = 2131296551;
        public static final int snapMargins = 2131296552;
        public static final int sortByPickupTimeTextView = 2131296553;
        public static final int sortByTripIdTextView = 2131296554;
        public static final int sortCancelTextView = 2131296555;
        public static final int spacer = 2131296556;
        public static final int split_action_bar = 2131296557;
        public static final int spread = 2131296558;
        public static final int spread_inside = 2131296559;
        public static final int src_atop = 2131296560;
        public static final int src_in = 2131296561;
        public static final int src_over = 2131296562;
        public static final int standard = 2131296563;
        public static final int start = 2131296564;
        public static final int statusIconImageView = 2131296565;
        public static final int status_bar_latest_event_content = 2131296566;
        public static final int stretch = 2131296567;
        public static final int submenuarrow = 2131296568;
        /**
         * submitChangePasswordTextView (2131296569) comes before submit_area (2131296570),
         * following the same rule that uppercase letters rank below '_'.
         */
        public static final int submitChangePasswordTextView = 2131296569;
        public static final int submit_area = 2131296570;
        public static final int switchVehicleTextView = 2131296571;
        public static final int tabMode = 2131296572;
        public static final int tag_transition_group = 2131296573;
        public static final int tag_unhandled_key_event_manager = 2131296574;
        public static final int tag_unhandled_key_listeners = 2131296575;
        public static final int text = 2131296576;
        public static final int text2 = 2131296577;
        public static final int textSpacerNoButtons = 2131296578;
        public static final int textSpacerNoTitle = 2131296579;
        public static final int textStart = 2131296580;
        public static final int textView = 2131296581;
        public static final int textView2 = 2131296582;
        /**
         * textWatcher, text_input_password_toggle and textinput_counter are ordered by 'W' (87),
         * '_' (95) and 'i' (105). They take the consecutive values 2131296583 to 2131296585.
         */
        public static final int textWatcher = 2131296583;
        public static final int text_input_password_toggle = 2131296584;
        public static final int textinput_counter = 2131296585;
        public static final int textinput_error = 2131296586;
        public static final int textinput_helper_text = 2131296587;
        public static final int time = 2131296588;
        public static final int title = 2131296589;
        public static final int titleDividerNoCustom = 2131296590;
        public static final int titleTextView = 2131296591;
        public static final int title_template = 2131296592;
        public static final int title_view = 2131296593;
        public static final int toolbar = 2131296594;
        public static final int toolbar_title = 2131296595;
        public static final int top = 2131296596;
        public static final int topPanel = 2131296597;
        public static final int touch_outside = 2131296598;
        public static final int transition_current_scene = 2131296599;
        public static final int transition_layout_save = 2131296600;
        public static final int transition_position = 2131296601;
        public static final int transition_scene_layoutid_cache = 2131296602;
        public static final int transition_transform = 2131296603;
        /**
         * tripIdTextView, tripRatingBar, trip_list and trip_list_refresh_layout hold 2131296604 to
         * 2131296607. 'I' and 'R' come before '_', and trip_list comes before its longer form
         * because it is a prefix of it.
         */
        public static final int tripIdTextView = 2131296604;
        public static final int tripRatingBar = 2131296605;
        public static final int trip_list = 2131296606;
        public static final int trip_list_refresh_layout = 2131296607;
        public static final int txt_content = 2131296608;
        public static final int txt_header = 2131296609;
        public static final int txt_mottype = 2131296610;
        public static final int txt_yes = 2131296611;
        public static final int uniform = 2131296612;
        public static final int unlabeled = 2131296613;
        public static final int unreadMessageTextView = 2131296614;
        /**
         * unreadMessagesCountBadge (2131296615) comes after unreadMessageTextView (2131296614). At
         * the character following "unreadMessage", 'T' (84) ranks below 's' (115).
         */
        public static final int unreadMessagesCountBadge = 2131296615;
        public static final int unreadMessagesCountTextView = 2131296616;
        public static final int up = 2131296617;
        public static final int useDefaultSignCheckBox = 2131296618;
        public static final int useLogo = 2131296619;
        public static final int vehicleColorContainer = 2131296620;
        public static final int vehicleColorTextView = 2131296621;
        public static final int vehicleMakeContainer = 2131296622;
        public static final int vehicleMakeTextView = 2131296623;
        public static final int vehicleModelContainer = 2131296624;
        public static final int vehicleModelTextView = 2131296625;
        public static final int vehicleVinCodeContainer = 2131296626;
        public static final int vehicleVinCodeEditText = 2131296627;
        /**
         * viewScheduleLayout, viewScheduleTextView, view_offset_helper, vinCodeTextView and
         * visible follow "vie" < "vin" < "vis". Within "view", 'S' comes before '_'.
         */
        public static final int viewScheduleLayout = 2131296628;
        public static final int viewScheduleTextView = 2131296629;
        public static final int view_offset_helper = 2131296630;
        public static final int vinCodeTextView = 2131296631;
        public static final int visible = 2131296632;
        public static final int wide = 2131296633;
        public static final int withText = 2131296634;
        public static final int wrap = 2131296635;
        public static final int wrap_content = 2131296636;
        /**
         * yesTextView ends the list at 2131296637, which is 2131296256 plus 381. The span of 382
         * values from ALT to here matches the 382 declared names, so no value is skipped or
         * repeated.
         */
        public static final int yesTextView = 2131296637;
    }
}
