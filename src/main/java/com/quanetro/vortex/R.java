package com.quanetro.vortex;

public final class R {

    private R() {
    }

    public static final class array {

        private array() {
        }

        public static int vortex_alert_filters = 2130903041;
        public static int vortex_server_authentication = 2130903042;
    }

    public static final class color {

        private color() {
        }

        public static int black = 2131099681;
        public static int white = 2131100616;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int backup_spinner_background = 2131230842;
        public static int backup_spinner_background_light = 2131230843;
        public static int baseline_backup_24 = 2131230844;
        public static int baseline_calendar_month_24 = 2131230845;
        public static int baseline_data_usage_24 = 2131230846;
        public static int baseline_developer_mode_24 = 2131230847;
        public static int baseline_devices_other_24 = 2131230848;
        public static int baseline_edit_note_24 = 2131230849;
        public static int baseline_keyboard_double_arrow_down_24 = 2131230850;
        public static int baseline_move_to_inbox_24 = 2131230851;
        public static int baseline_phonelink_setup_24 = 2131230852;
        public static int baseline_signal_wifi_connected_no_internet_4_24 = 2131230853;
        public static int baseline_sync_lock_24 = 2131230854;
        public static int baseline_system_update_alt_24 = 2131230855;
        public static int baseline_water_24 = 2131230856;
        public static int ic_launcher_background = 2131230963;
        public static int ic_launcher_foreground = 2131230964;
        public static int jellyfin = 2131230974;
        public static int topheader = 2131231110;
        public static int vortex_3d_alerts = 2131231111;
        public static int vortex_3d_background = 2131231112;
        public static int vortex_3d_bezel = 2131231113;
        public static int vortex_3d_button = 2131231114;
        public static int vortex_3d_button_amber = 2131231115;
        public static int vortex_3d_button_bezel = 2131231116;
        public static int vortex_3d_button_green = 2131231117;
        public static int vortex_3d_button_red = 2131231118;
        public static int vortex_3d_cooling = 2131231119;
        public static int vortex_3d_crimson = 2131231120;
        public static int vortex_3d_dashboard = 2131231121;
        public static int vortex_3d_green = 2131231122;
        public static int vortex_3d_header = 2131231123;
        public static int vortex_3d_network = 2131231124;
        public static int vortex_3d_panel = 2131231125;
        public static int vortex_3d_power_on = 2131231126;
        public static int vortex_3d_power_ring = 2131231127;
        public static int vortex_3d_red = 2131231128;
        public static int vortex_3d_server_control = 2131231129;
        public static int vortex_3d_servers = 2131231130;
        public static int vortex_3d_services = 2131231131;
        public static int vortex_3d_settings = 2131231132;
        public static int vortex_3d_settings_icon = 2131231133;
        public static int vortex_3d_shutdown = 2131231134;
        public static int vortex_3d_shutdown_now = 2131231135;
        public static int vortex_3d_spinner = 2131231136;
        public static int vortex_3d_storage = 2131231137;
        public static int vortex_3d_tile = 2131231138;
        public static int vortex_action_panel = 2131231139;
        public static int vortex_admin_icon = 2131231140;
        public static int vortex_alerts = 2131231141;
        public static int vortex_alerts_blue_button = 2131231142;
        public static int vortex_alerts_blue_button_light = 2131231143;
        public static int vortex_alerts_card = 2131231144;
        public static int vortex_alerts_card_light = 2131231145;
        public static int vortex_alerts_green_button = 2131231146;
        public static int vortex_alerts_green_button_light = 2131231147;
        public static int vortex_alerts_header = 2131231148;
        public static int vortex_alerts_header_light = 2131231149;
        public static int vortex_alerts_select = 2131231150;
        public static int vortex_alerts_select_light = 2131231151;
        public static int vortex_alerts_steel_button = 2131231152;
        public static int vortex_alerts_steel_button_light = 2131231153;
        public static int vortex_background = 2131231154;
        public static int vortex_background2 = 2131231155;
        public static int vortex_backup_button = 2131231156;
        public static int vortex_backup_field = 2131231157;
        public static int vortex_backup_panel = 2131231158;
        public static int vortex_camera_icon = 2131231159;
        public static int vortex_camera_icon1 = 2131231160;
        public static int vortex_command_background_light = 2131231161;
        public static int vortex_command_bezel_light = 2131231162;
        public static int vortex_command_light_ring = 2131231163;
        public static int vortex_command_section = 2131231164;
        public static int vortex_command_tile = 2131231165;
        public static int vortex_control_card = 2131231166;
        public static int vortex_control_header = 2131231167;
        public static int vortex_control_select = 2131231168;
        public static int vortex_cooling = 2131231169;
        public static int vortex_cooling_card = 2131231170;
        public static int vortex_cooling_card_light = 2131231171;
        public static int vortex_cooling_header = 2131231172;
        public static int vortex_cooling_header_light = 2131231173;
        public static int vortex_cooling_select = 2131231174;
        public static int vortex_cooling_select_light = 2131231175;
        public static int vortex_cp_alerts = 2131231176;
        public static int vortex_cp_cooling = 2131231177;
        public static int vortex_cp_dashboard = 2131231178;
        public static int vortex_cp_network = 2131231179;
        public static int vortex_cp_server_control = 2131231180;
        public static int vortex_cp_servers = 2131231181;
        public static int vortex_cp_services = 2131231182;
        public static int vortex_cp_storage = 2131231183;
        public static int vortex_dashboard = 2131231184;
        public static int vortex_dashboard_background = 2131231185;
        public static int vortex_dashboard_card = 2131231186;
        public static int vortex_dashboard_card_light = 2131231187;
        public static int vortex_dashboard_header = 2131231188;
        public static int vortex_dashboard_header_light = 2131231189;
        public static int vortex_dashboard_light_background = 2131231190;
        public static int vortex_dashboard_light_card = 2131231191;
        public static int vortex_dashboard_light_header = 2131231192;
        public static int vortex_dashboard_light_select = 2131231193;
        public static int vortex_dashboard_select = 2131231194;
        public static int vortex_dashboard_select_light = 2131231195;
        public static int vortex_drawer_panel = 2131231196;
        public static int vortex_glow_panel = 2131231197;
        public static int vortex_header_background = 2131231198;
        public static int vortex_header_card = 2131231199;
        public static int vortex_hero_panel = 2131231200;
        public static int vortex_icon_alerts = 2131231201;
        public static int vortex_icon_blue = 2131231202;
        public static int vortex_icon_cameras = 2131231203;
        public static int vortex_icon_command = 2131231204;
        public static int vortex_icon_cooling = 2131231205;
        public static int vortex_icon_dashboard = 2131231206;
        public static int vortex_icon_jellyfin = 2131231207;
        public static int vortex_icon_network = 2131231208;
        public static int vortex_icon_notes = 2131231209;
        public static int vortex_icon_services = 2131231210;
        public static int vortex_icon_settings = 2131231211;
        public static int vortex_icon_storage = 2131231212;
        public static int vortex_light_background = 2131231213;
        public static int vortex_light_background1 = 2131231214;
        public static int vortex_light_bezel = 2131231215;
        public static int vortex_light_button_bezel = 2131231216;
        public static int vortex_light_circle = 2131231217;
        public static int vortex_light_crimson = 2131231218;
        public static int vortex_light_green = 2131231219;
        public static int vortex_light_header = 2131231220;
        public static int vortex_light_panel = 2131231221;
        public static int vortex_light_power_ring = 2131231222;
        public static int vortex_light_red = 2131231223;
        public static int vortex_light_tile = 2131231224;
        public static int vortex_metric_panel = 2131231225;
        public static int vortex_network = 2131231226;
        public static int vortex_network_card = 2131231227;
        public static int vortex_network_card_light = 2131231228;
        public static int vortex_network_header = 2131231229;
        public static int vortex_network_header_light = 2131231230;
        public static int vortex_network_select = 2131231231;
        public static int vortex_network_select_light = 2131231232;
        public static int vortex_notes_button = 2131231233;
        public static int vortex_notes_button_light = 2131231234;
        public static int vortex_notes_panel = 2131231235;
        public static int vortex_notes_panel_light = 2131231236;
        public static int vortex_panel = 2131231237;
        public static int vortex_portrait_background = 2131231238;
        public static int vortex_power_circle = 2131231239;
        public static int vortex_power_on_icon = 2131231240;
        public static int vortex_progress_cyan = 2131231241;
        public static int vortex_progress_green = 2131231242;
        public static int vortex_progress_orange = 2131231243;
        public static int vortex_progress_purple = 2131231244;
        public static int vortex_progress_track = 2131231245;
        public static int vortex_round_power_button = 2131231246;
        public static int vortex_round_shutdown_button = 2131231247;
        public static int vortex_round_shutdown_now_button = 2131231248;
        public static int vortex_server_control = 2131231249;
        public static int vortex_server_specs_background = 2131231250;
        public static int vortex_servers = 2131231251;
        public static int vortex_servers_action_blue = 2131231252;
        public static int vortex_servers_action_green = 2131231253;
        public static int vortex_servers_add_button = 2131231254;
        public static int vortex_servers_add_button_normal = 2131231255;
        public static int vortex_servers_add_button_pressed = 2131231256;
        public static int vortex_servers_background_light = 2131231257;
        public static int vortex_servers_bezel_light = 2131231258;
        public static int vortex_servers_card = 2131231259;
        public static int vortex_servers_card_light = 2131231260;
        public static int vortex_servers_device_card = 2131231261;
        public static int vortex_servers_device_emblem = 2131231262;
        public static int vortex_servers_edit_button = 2131231263;
        public static int vortex_servers_edit_button_normal = 2131231264;
        public static int vortex_servers_edit_button_pressed = 2131231265;
        public static int vortex_servers_refresh_button = 2131231266;
        public static int vortex_servers_refresh_button_normal = 2131231267;
        public static int vortex_servers_refresh_button_pressed = 2131231268;
        public static int vortex_servers_remove_button = 2131231269;
        public static int vortex_servers_remove_button_normal = 2131231270;
        public static int vortex_servers_remove_button_pressed = 2131231271;
        public static int vortex_servers_select_row = 2131231272;
        public static int vortex_servers_status_badge = 2131231273;
        public static int vortex_servers_test_button = 2131231274;
        public static int vortex_servers_test_button_normal = 2131231275;
        public static int vortex_servers_test_button_pressed = 2131231276;
        public static int vortex_services = 2131231277;
        public static int vortex_services_card = 2131231278;
        public static int vortex_services_card_light = 2131231279;
        public static int vortex_services_header = 2131231280;
        public static int vortex_services_header_light = 2131231281;
        public static int vortex_services_select = 2131231282;
        public static int vortex_services_select_light = 2131231283;
        public static int vortex_settings = 2131231284;
        public static int vortex_settings_button = 2131231285;
        public static int vortex_settings_icon = 2131231286;
        public static int vortex_settings_input = 2131231287;
        public static int vortex_settings_panel = 2131231288;
        public static int vortex_shutdown_icon = 2131231289;
        public static int vortex_shutdown_now_icon = 2131231290;
        public static int vortex_software_icon = 2131231291;
        public static int vortex_storage = 2131231292;
        public static int vortex_storage_card = 2131231293;
        public static int vortex_storage_card_light = 2131231294;
        public static int vortex_storage_header = 2131231295;
        public static int vortex_storage_header_light = 2131231296;
        public static int vortex_storage_select = 2131231297;
        public static int vortex_storage_select_light = 2131231298;
        public static int vortex_tablet_background = 2131231299;
        public static int vortex_tablet_chart = 2131231300;
        public static int vortex_tablet_circle = 2131231301;
        public static int vortex_tablet_hero = 2131231302;
        public static int vortex_tablet_panel = 2131231303;
        public static int vortex_tablet_pill = 2131231304;
        public static int vortex_tablet_tile = 2131231305;
        public static int vortex_tile = 2131231306;
    }

    public static final class id {

        private id() {
        }

        public static int alertsRoot = 2131361867;
        public static int bandwidthClose = 2131361887;
        public static int bandwidthInterface = 2131361888;
        public static int bandwidthOutput = 2131361889;
        public static int bandwidthPeriod = 2131361890;
        public static int bandwidthRefresh = 2131361891;
        public static int bandwidthReload = 2131361892;

        public static int btnAcknowledgeAlert = 2131361905;
        public static int btnAcknowledgeAllAlerts = 2131361906;
        public static int btnAddServer = 2131361907;
        public static int btnAdminHostname = 2131361908;
        public static int btnAdminPasswords = 2131361909;
        public static int btnAdminSambaUsers = 2131361910;
        public static int btnAdminSecurity = 2131361911;
        public static int btnAdminUsers = 2131361912;
        public static int btnAdministration = 2131361913;
        public static int btnAlertDetails = 2131361914;
        public static int btnAlertSettings = 2131361915;
        public static int btnBackFromAdministration = 2131361916;
        public static int btnBackFromCleanup = 2131361917;
        public static int btnBackFromDateTime = 2131361918;
        public static int btnBackFromFirewall = 2131361919;
        public static int btnBackFromNginx = 2131361920;
        public static int btnBackFromPermissions = 2131361921;
        public static int btnBackFromSamba = 2131361922;
        public static int btnBackFromSoftware = 2131361923;
        public static int btnBackFromSsl = 2131361924;
        public static int btnBackupBack = 2131361925;
        public static int btnBackupCancelEdit = 2131361926;
        public static int btnBackupCheckSource = 2131361927;
        public static int btnBackupCopyTest = 2131361928;
        public static int btnBackupCreate = 2131361929;
        public static int btnBackupDryRun = 2131361930;
        public static int btnBackupPreviewPath = 2131361931;
        public static int btnBackupRefresh = 2131361932;
        public static int btnBackupScheduleDisable = 2131361933;
        public static int btnBackupScheduleRefresh = 2131361934;
        public static int btnBackupScheduleSave = 2131361935;
        public static int btnCameraBack = 2131361936;
        public static int btnCameraClearEvents = 2131361937;
        public static int btnCameraCloseViewer = 2131361938;
        public static int btnCameraPanel = 2131361939;
        public static int btnCameraRefresh = 2131361940;
        public static int btnCancelExistingBackupScript = 2131361941;
        public static int btnCancelServer = 2131361942;
        public static int btnCatalogInstall = 2131361943;
        public static int btnCatalogSetup = 2131361944;
        public static int btnCatalogUninstall = 2131361945;
        public static int btnCheckSoftware = 2131361946;
        public static int btnClamClose = 2131361947;
        public static int btnClamFull = 2131361948;
        public static int btnClamResults = 2131361949;
        public static int btnClamScan = 2131361950;
        public static int btnClamStatus = 2131361951;
        public static int btnClamUpdate = 2131361952;
        public static int btnCleanupAptCache = 2131361953;
        public static int btnCleanupAutoremove = 2131361954;
        public static int btnCleanupJournal = 2131361955;
        public static int btnCleanupReview = 2131361956;
        public static int btnClearResolvedAlerts = 2131361957;
        public static int btnCloseBackupPopup = 2131361958;
        public static int btnCloseCoolingDetails = 2131361959;
        public static int btnCloseNetwork = 2131361960;
        public static int btnCloseServerSpecs = 2131361961;
        public static int btnCloseServices = 2131361962;
        public static int btnCloseSetupPopup = 2131361963;
        public static int btnCloseStorageDrives = 2131361964;
        public static int btnCommandAdministrationMenu = 2131361965;
        public static int btnCommandAlertsMenu = 2131361966;
        public static int btnCommandBack = 2131361967;
        public static int btnCommandBandwidthMenu = 2131361968;
        public static int btnCommandDatabaseMenu = 2131361969;
        public static int btnCommandDateTime = 2131361970;
        public static int btnCommandDiskUsage = 2131361971;
        public static int btnCommandDiskUsageMenu = 2131361972;
        public static int btnCommandDrives = 2131361973;
        public static int btnCommandDrivesMenu = 2131361974;
        public static int btnCommandEditSudoers = 2131361975;
        public static int btnCommandEditSudoersMenu = 2131361976;
        public static int btnCommandFilesMenu = 2131361977;
        public static int btnCommandFirewallMenu = 2131361978;
        public static int btnCommandLogsMenu = 2131361979;
        public static int btnCommandNotesMenu = 2131361980;
        public static int btnCommandPowerScheduleMenu = 2131361981;
        public static int btnCommandProcessesMenu = 2131361982;
        public static int btnCommandRecoveryMenu = 2131361983;
        public static int btnCommandRunBackup = 2131361984;
        public static int btnCommandRunBackupMenu = 2131361985;
        public static int btnCommandRunSetup = 2131361986;
        public static int btnCommandRunSetupMenu = 2131361987;
        public static int btnCommandSaveSudoers = 2131361988;
        public static int btnCommandScriptMenu = 2131361989;
        public static int btnCommandSetServerTime = 2131361990;
        public static int btnCommandSettingsMenu = 2131361991;
        public static int btnCommandSoftwareMenu = 2131361992;
        public static int btnCommandSslMenu = 2131361993;
        public static int btnCommandSudoers = 2131361994;
        public static int btnCommandSudoersMenu = 2131361995;
        public static int btnCommandUpdateClose = 2131361996;
        public static int btnCommandUpsMenu = 2131361997;
        public static int btnCommandWebsiteMenu = 2131361998;
        public static int btnCoolingCard = 2131361999;
        public static int btnCronJobManager = 2131362000;
        public static int btnCrowdAlerts = 2131362001;
        public static int btnCrowdBan = 2131362002;
        public static int btnCrowdBouncer = 2131362003;
        public static int btnCrowdClose = 2131362004;
        public static int btnCrowdDecisions = 2131362005;
        public static int btnCrowdLogs = 2131362006;
        public static int btnCrowdProtection = 2131362007;
        public static int btnCrowdRestart = 2131362008;
        public static int btnCrowdStart = 2131362009;
        public static int btnCrowdStatus = 2131362010;
        public static int btnCrowdStop = 2131362011;
        public static int btnCrowdUnban = 2131362012;
        public static int btnDeleteBackupJob = 2131362013;
        public static int btnEditMonitoredServices = 2131362014;
        public static int btnFirewallAddPort = 2131362015;
        public static int btnFirewallAllowIp = 2131362016;
        public static int btnFirewallBlockIp = 2131362017;
        public static int btnFirewallDisable = 2131362018;
        public static int btnFirewallEnable = 2131362019;
        public static int btnFirewallInstall = 2131362020;
        public static int btnFirewallRemovePort = 2131362021;
        public static int btnFirewallRemoveRule = 2131362022;
        public static int btnFirewallStatus = 2131362023;
        public static int btnInstallAllMissing = 2131362024;
        public static int btnInstallApache = 2131362025;
        public static int btnInstallJellyfin = 2131362026;
        public static int btnInstallMysql = 2131362027;
        public static int btnInstallNginx = 2131362028;
        public static int btnInstallSamba = 2131362029;
        public static int btnInstallSsh = 2131362030;
        public static int btnInstallZoneminder = 2131362031;
        public static int btnLoadBackupJob = 2131362032;
        public static int btnMainAlerts = 2131362710;
        public static int btnMainEspAlarm = 2131362033;
        public static int btnMainEspSilence = 2131362034;
        public static int btnMainEspTest = 2131362035;
        public static int btnMainEspThresholds = 2131362036;
        public static int btnMainSecurityCameras = 2131362037;
        public static int btnMonitorLive = 2131362038;
        public static int btnNetworkPing = 2131362039;
        public static int btnNewServer = 2131362040;
        public static int btnNginxCloudflare = 2131362041;
        public static int btnNginxConfigure = 2131362042;
        public static int btnNginxPreview = 2131362043;
        public static int btnNginxReload = 2131362044;
        public static int btnNginxSave = 2131362045;
        public static int btnNginxTest = 2131362046;
        public static int btnNotesAdd = 2131362047;
        public static int btnNotesRefresh = 2131362048;
        public static int btnOpenExistingBackupScript = 2131362049;
        public static int btnOutputClose = 2131362050;
        public static int btnOutputCopy = 2131362051;
        public static int btnPermissionsCancel = 2131362052;
        public static int btnPermissionsSave = 2131362053;
        public static int btnPowerOverflow = 2131362054;
        public static int btnRecordingClose = 2131362055;
        public static int btnRecordingDownload = 2131362056;
        public static int btnRecordingPlay = 2131362057;
        public static int btnRefreshNetwork = 2131362058;
        public static int btnRefreshServers = 2131362059;
        public static int btnResetAlertThresholds = 2131362060;
        public static int btnSambaConfigure = 2131362061;
        public static int btnSambaEditorClose = 2131362062;
        public static int btnSambaEditorSave = 2131362063;
        public static int btnSambaEditorTest = 2131362064;
        public static int btnSambaInstallHelper = 2131362065;
        public static int btnSambaLoad = 2131362066;
        public static int btnSambaReload = 2131362067;
        public static int btnSambaSave = 2131362068;
        public static int btnSambaTest = 2131362069;
        public static int btnSaveAlertThresholds = 2131362070;
        public static int btnSaveBackupJob = 2131362071;
        public static int btnSaveExistingBackupScript = 2131362072;
        public static int btnSaveServer = 2131362073;
        public static int btnServerDetails = 2131362074;
        public static int btnServiceLogs = 2131362075;
        public static int btnServiceRestart = 2131362076;
        public static int btnServiceStart = 2131362077;
        public static int btnServiceStop = 2131362078;
        public static int btnSettingsClearAcknowledged = 2131362079;
        public static int btnSettingsEditServices = 2131362080;
        public static int btnSettingsForgetHostKey = 2131362081;
        public static int btnSettingsResetServices = 2131362082;
        public static int btnSettingsUpdates = 2131362083;
        public static int btnSetupPopupDryRun = 2131362084;
        public static int btnSetupPopupLiveInstall = 2131362085;
        public static int btnSoftwareAvailableTab = 2131362086;
        public static int btnSoftwareBackNew = 2131362087;
        public static int btnSoftwareConfigureSamba = 2131362088;
        public static int btnSoftwareInstalledTab = 2131362089;
        public static int btnSslAuthorizeStatus = 2131362090;
        public static int btnSslCheckDomain = 2131362091;
        public static int btnSslCheckLocal = 2131362092;
        public static int btnSslExportWindows = 2131362093;
        public static int btnSslRunDomainSetup = 2131362094;
        public static int btnSslRunLocalSetup = 2131362095;
        public static int btnSslSpectrumInstructions = 2131362096;
        public static int btnSslToggleToken = 2131362097;
        public static int btnSslWindowsInstructions = 2131362098;
        public static int btnStatusNetwork = 2131362099;
        public static int btnStatusServer = 2131362100;
        public static int btnStatusServices = 2131362101;
        public static int btnStorageCard = 2131362102;
        public static int btnSystemCleanup = 2131362103;
        public static int btnSystemCleanupMenu = 2131362104;
        public static int btnTaskClose = 2131362105;
        public static int btnTaskCopy = 2131362106;
        public static int btnUninstallApache = 2131362107;
        public static int btnUninstallFirewall = 2131362108;
        public static int btnUninstallJellyfin = 2131362109;
        public static int btnUninstallMysql = 2131362110;
        public static int btnUninstallSamba = 2131362111;
        public static int btnUninstallZoneminder = 2131362112;
        public static int btnUpdateSelectedServer = 2131362113;
        public static int btnVoiceTest = 2131362114;

        public static int cameraDashboard = 2131362118;
        public static int cameraList = 2131362119;
        public static int cameraRecordingArea = 2131362120;
        public static int cameraViewerArea = 2131362121;

        public static int checkServerAutoConnect = 2131362133;

        public static int coolingDialogContent = 2131362152;

        public static int cronAll = 2131362157;
        public static int cronAllTitle = 2131362158;
        public static int cronClose = 2131362159;
        public static int cronCommand = 2131362160;
        public static int cronDelete = 2131362161;
        public static int cronInfo = 2131362162;
        public static int cronRefresh = 2131362163;
        public static int cronRun = 2131362164;
        public static int cronSave = 2131362165;
        public static int cronSchedule = 2131362166;
        public static int cronSelect = 2131362167;
        public static int cronStatus = 2131362168;
        public static int cronTitle = 2131362169;
        public static int cronToggle = 2131362170;

        public static int dbBackup = 2131362176;
        public static int dbClose = 2131362177;
        public static int dbCreate = 2131362178;
        public static int dbDrop = 2131362179;
        public static int dbList = 2131362180;
        public static int dbName = 2131362181;
        public static int dbOutput = 2131362182;
        public static int dbPath = 2131362183;
        public static int dbRestore = 2131362184;
        public static int dbRun = 2131362185;
        public static int dbSql = 2131362186;
        public static int dbStatus = 2131362187;
        public static int dbTables = 2131362188;
        public static int dbUsers = 2131362189;

        public static int editAdminFieldOne = 2131362224;
        public static int editAdminFieldThree = 2131362225;
        public static int editAdminFieldTwo = 2131362226;
        public static int editBackupFolder = 2131362227;
        public static int editBackupJobName = 2131362228;
        public static int editBackupSourcePath = 2131362229;
        public static int editDialogPassword = 2131362230;
        public static int editDialogSingleInput = 2131362231;
        public static int editExistingBackupScript = 2131362232;
        public static int editJellyfinBaseDomain = 2131362233;
        public static int editJellyfinSubdomain = 2131362234;
        public static int editNginxBackendValue = 2131362235;
        public static int editNginxDomain = 2131362236;
        public static int editNginxHost = 2131362237;
        public static int editNginxPort = 2131362238;
        public static int editNginxSubdomain = 2131362239;
        public static int editPermissionsFull = 2131362240;
        public static int editSambaFullConfig = 2131362241;
        public static int editServerIp = 2131362242;
        public static int editServerName = 2131362243;
        public static int editServerPassword = 2131362244;
        public static int editServerPort = 2131362245;
        public static int editServerUsername = 2131362246;
        public static int editSslCloudflareToken = 2131362247;
        public static int editSslDomain = 2131362248;

        public static int eventsList = 2131362260;

        public static int fmClose = 2131362330;
        public static int fmDelete = 2131362331;
        public static int fmList = 2131362332;
        public static int fmMkdir = 2131362333;
        public static int fmName = 2131362334;
        public static int fmOpen = 2131362335;
        public static int fmPath = 2131362336;
        public static int fmRefresh = 2131362337;
        public static int fmRename = 2131362338;
        public static int fmStatus = 2131362339;
        public static int fmUp = 2131362340;

        public static int imageCameraRecording = 2131362369;

        public static int inputDiskCritical = 2131362375;
        public static int inputDiskWarning = 2131362376;
        public static int inputNetworkPingHost = 2131362377;
        public static int inputNotesSearch = 2131362378;
        public static int inputRamCritical = 2131362379;
        public static int inputRamWarning = 2131362380;
        public static int inputTempCritical = 2131362381;
        public static int inputTempWarning = 2131362382;

        public static int layoutAlertsContainer = 2131362392;
        public static int layoutBackupDestination = 2131362393;
        public static int layoutBackupManagerHome = 2131362394;
        public static int layoutBackupSchedule = 2131362395;
        public static int layoutCommandAdministration = 2131362396;
        public static int layoutCommandCleanup = 2131362397;
        public static int layoutCommandDateTime = 2131362398;
        public static int layoutCommandFirewall = 2131362399;
        public static int layoutCommandLegacyTools = 2131362400;
        public static int layoutCommandMenu = 2131362401;
        public static int layoutCommandNginx = 2131362402;
        public static int layoutCommandPermissionsEditor = 2131362403;
        public static int layoutCommandSamba = 2131362404;
        public static int layoutCommandSoftware = 2131362405;
        public static int layoutCommandSoftwareLegacy = 2131362406;
        public static int layoutCommandSsl = 2131362407;
        public static int layoutCommandUpdate = 2131362408;
        public static int layoutEsp32Status = 2131362409;
        public static int layoutExistingBackupScript = 2131362410;
        public static int layoutMainSecurityCameras = 2131362411;
        public static int layoutNoAlerts = 2131362412;
        public static int layoutNotesList = 2131362413;
        public static int layoutSambaButtonHome = 2131362414;
        public static int layoutServersContainer = 2131362415;
        public static int layoutServicesContainer = 2131362416;
        public static int layoutSoftwareCatalogNew = 2131362417;

        public static int lvAuto = 2131362426;
        public static int lvClose = 2131362427;
        public static int lvErrors = 2131362428;
        public static int lvLimit = 2131362429;
        public static int lvOutput = 2131362430;
        public static int lvRefresh = 2131362431;
        public static int lvSearch = 2131362432;
        public static int lvSource = 2131362433;
        public static int lvStatus = 2131362434;

        public static int main = 2131362436;

        public static int networkDialogRoot = 2131362512;

        public static int notesRoot = 2131362521;

        public static int pickerCommandServerDate = 2131362562;
        public static int pickerCommandServerTime = 2131362563;

        public static int pmClose = 2131362565;
        public static int pmCpu = 2131362566;
        public static int pmKill = 2131362567;
        public static int pmList = 2131362568;
        public static int pmRam = 2131362569;
        public static int pmRefresh = 2131362570;
        public static int pmSearch = 2131362571;
        public static int pmStatus = 2131362572;
        public static int pmTerm = 2131362573;

        public static int powerScheduleAction = 2131362577;
        public static int powerScheduleClose = 2131362578;
        public static int powerScheduleDate = 2131362579;
        public static int powerScheduleDelete = 2131362580;
        public static int powerScheduleDisable = 2131362581;
        public static int powerScheduleEnable = 2131362582;
        public static int powerScheduleName = 2131362583;
        public static int powerScheduleOutput = 2131362584;
        public static int powerScheduleRefresh = 2131362585;
        public static int powerScheduleRepeat = 2131362586;
        public static int powerScheduleSave = 2131362587;
        public static int powerScheduleTime = 2131362588;

        public static int recoveryAttempts = 2131362595;
        public static int recoveryClose = 2131362596;
        public static int recoveryDisable = 2131362597;
        public static int recoveryEnable = 2131362598;
        public static int recoveryInterval = 2131362599;
        public static int recoveryOutput = 2131362600;
        public static int recoveryService = 2131362601;
        public static int recoveryStatus = 2131362602;

        public static int scriptBody = 2131362618;
        public static int scriptChoice = 2131362619;
        public static int scriptClose = 2131362620;
        public static int scriptCron = 2131362621;
        public static int scriptDelete = 2131362622;
        public static int scriptLoad = 2131362623;
        public static int scriptName = 2131362624;
        public static int scriptOutput = 2131362625;
        public static int scriptRefresh = 2131362626;
        public static int scriptRename = 2131362627;
        public static int scriptRun = 2131362628;
        public static int scriptSave = 2131362629;

        public static int scrollCloudflareInstructions = 2131362631;
        public static int scrollCommandOutput = 2131362632;
        public static int scrollCommandUpdate = 2131362633;

        public static int scrollTaskOutput = 2131362636;

        public static int serverDetailsContent = 2131362652;
        public static int serverInfoFooter = 2131362653;
        public static int serversRoot = 2131362654;
        public static int servicesRoot = 2131362655;
        public static int settingsRoot = 2131362656;

        public static int spinnerBackupDrive = 2131362675;
        public static int spinnerBackupScheduleDay = 2131362676;
        public static int spinnerBackupScheduleFrequency = 2131362677;
        public static int spinnerBackupScheduleHour = 2131362678;
        public static int spinnerBackupScheduleMinute = 2131362679;
        public static int spinnerBackupSourceType = 2131362680;
        public static int spinnerSavedBackupJobs = 2131362681;

        public static int storageDialogContent = 2131362701;

        public static int switchMainCameraNotifications = 2131362707;
        public static int switchMainStartOnBoot = 2131362709;

        public static int systemActivityChart = 2131362708;

        public static int txtActiveAlerts = 2131362762;
        public static int txtActivityCaption = 2131362763;
        public static int txtAdminUserDropdown = 2131362764;
        public static int txtAlertCategory = 2131362765;
        public static int txtAlertDescription = 2131362766;
        public static int txtAlertFilter = 2131362767;
        public static int txtAlertServerName = 2131362768;
        public static int txtAlertServerSelector = 2131362769;
        public static int txtAlertSeverity = 2131362770;
        public static int txtAlertSource = 2131362771;
        public static int txtAlertStatus = 2131362772;
        public static int txtAlertTimestamp = 2131362773;
        public static int txtAlertTitle = 2131362774;
        public static int txtAlertsConnectionStatus = 2131362775;
        public static int txtAlertsServer = 2131362776;
        public static int txtBackupDestinationStatus = 2131362777;
        public static int txtBackupDropdownOption = 2131362778;
        public static int txtBackupDryRunStatus = 2131362779;
        public static int txtBackupPathPreview = 2131362780;
        public static int txtBackupScheduleStatus = 2131362781;
        public static int txtBackupSourceStatus = 2131362782;
        public static int txtCameraRecordingStatus = 2131362783;
        public static int txtCameraRecordingTitle = 2131362784;
        public static int txtCameraStatus = 2131362785;
        public static int txtCameraViewerTitle = 2131362786;
        public static int txtCatalogDescription = 2131362787;
        public static int txtCatalogIcon = 2131362788;
        public static int txtCatalogName = 2131362789;
        public static int txtCatalogStatus = 2131362790;
        public static int txtClamStatus = 2131362791;
        public static int txtCleanupDescription = 2131362792;
        public static int txtCleanupHeading = 2131362793;
        public static int txtCleanupWarning = 2131362794;
        public static int txtCloudflareInstructions = 2131362795;
        public static int txtCommandDateTimeServer = 2131362796;
        public static int txtCommandDateTimeTitle = 2131362797;
        public static int txtCommandDateTimeWarning = 2131362798;
        public static int txtCommandEditor = 2131362799;
        public static int txtCommandOutput = 2131362800;
        public static int txtCommandServer = 2131362801;
        public static int txtCommandUpdateProgress = 2131362802;
        public static int txtCommandUpdateTitle = 2131362803;
        public static int txtConnectionStatus = 2131362804;
        public static int txtCpu = 2131362805;
        public static int txtCpuTemperature = 2131362806;
        public static int txtCriticalAlerts = 2131362807;
        public static int txtCrowdStatus = 2131362808;
        public static int txtDownload = 2131362809;
        public static int txtEspAlarm = 2131362810;
        public static int txtEspConnection = 2131362811;
        public static int txtEspHumidity = 2131362812;
        public static int txtEspTemperature = 2131362813;
        public static int txtEspThresholdSummary = 2131362814;
        public static int txtExistingBackupScriptStatus = 2131362815;
        public static int txtFailedServices = 2131362816;
        public static int txtFirewallInstallState = 2131362817;
        public static int txtHealthDetails = 2131362818;
        public static int txtHealthStatus = 2131362819;
        public static int txtInfoAlerts = 2131362820;
        public static int txtJellyfinDomainInstruction = 2131362821;
        public static int txtKernelVersion = 2131362822;
        public static int txtMainCameraNotificationStatus = 2131362823;
        public static int txtMainHostname = 2131362824;
        public static int txtMainServerIp = 2131362825;
        public static int txtMainUptime = 2131362826;
        public static int txtMemory = 2131362827;
        public static int txtMemoryAvailable = 2131362828;
        public static int txtMemoryOom = 2131362829;
        public static int txtMemoryPressure = 2131362830;
        public static int txtMemorySwap = 2131362831;
        public static int txtMemoryTop = 2131362832;
        public static int txtMonitorEvents = 2131362833;
        public static int txtMonitorName = 2131362834;
        public static int txtMonitorStatus = 2131362835;
        public static int txtNetworkAddressMode = 2131362836;
        public static int txtNetworkDns = 2131362837;
        public static int txtNetworkGateway = 2131362838;
        public static int txtNetworkInterfaces = 2131362839;
        public static int txtNetworkIp = 2131362840;
        public static int txtNetworkMtu = 2131362841;
        public static int txtNetworkPingResult = 2131362842;
        public static int txtNetworkPorts = 2131362843;
        public static int txtNginxService = 2131362844;
        public static int txtNginxServiceOption = 2131362845;
        public static int txtNginxStatus = 2131362846;
        public static int txtNotesServer = 2131362847;
        public static int txtNotesStatus = 2131362848;
        public static int txtOfflineServers = 2131362849;
        public static int txtOnlineServers = 2131362850;
        public static int txtOperatingSystem = 2131362851;
        public static int txtOutputFull = 2131362852;
        public static int txtPermissionsHeading = 2131362853;
        public static int txtPermissionsServer = 2131362854;
        public static int txtRebootRequired = 2131362855;
        public static int txtRunningServices = 2131362856;
        public static int txtSambaConfigStatus = 2131362857;
        public static int txtSambaEditorHeading = 2131362858;
        public static int txtSambaEditorServer = 2131362859;
        public static int txtSelectedServer = 2131362860;
        public static int txtServerAuthentication = 2131362861;
        public static int txtServerBackupJobs = 2131362862;
        public static int txtServerFormTitle = 2131362863;
        public static int txtServersConnectionInfo = 2131362864;
        public static int txtServiceDescription = 2131362865;
        public static int txtServiceName = 2131362866;
        public static int txtServiceStartup = 2131362867;
        public static int txtServiceStatus = 2131362868;
        public static int txtServiceUnit = 2131362869;
        public static int txtSettingsServers = 2131362870;
        public static int txtSettingsTheme = 2131362871;
        public static int txtSoftwareCategory = 2131362872;
        public static int txtSoftwareScanNew = 2131362873;
        public static int txtSslSharedStatus = 2131362874;
        public static int txtSslTokenState = 2131362875;
        public static int txtStatusApache = 2131362876;
        public static int txtStatusJellyfin = 2131362877;
        public static int txtStatusMysql = 2131362878;
        public static int txtStatusNetwork = 2131362879;
        public static int txtStatusNginx = 2131362880;
        public static int txtStatusSamba = 2131362881;
        public static int txtStatusServer = 2131362882;
        public static int txtStatusServices = 2131362883;
        public static int txtStatusSsh = 2131362884;
        public static int txtStatusUptime = 2131362885;
        public static int txtStatusZoneminder = 2131362886;
        public static int txtStoppedServices = 2131362887;
        public static int txtStorage = 2131362888;
        public static int txtStorageDriveSummary = 2131362889;
        public static int txtSystemLoad = 2131362890;
        public static int txtTaskHeading = 2131362891;
        public static int txtTaskOutput = 2131362892;
        public static int txtTemperature = 2131362893;
        public static int txtTotalServers = 2131362894;
        public static int txtTotalServices = 2131362895;
        public static int txtUpload = 2131362896;
        public static int txtUptime = 2131362897;
        public static int txtVortexVersion = 2131362898;
        public static int txtWarningAlerts = 2131362899;

        public static int videoCameraRecording = 2131362907;

        public static int vortexSetupPanelInclude = 2131362919;
        public static int webCameraViewer = 2131362920;

        public static int websiteClose = 2131362921;
        public static int websiteCreate = 2131362922;
        public static int websiteDelete = 2131362923;
        public static int websiteDisable = 2131362924;
        public static int websiteEnable = 2131362925;
        public static int websiteHost = 2131362926;
        public static int websiteOutput = 2131362927;
        public static int websiteRefresh = 2131362928;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_alerts = 2131558428;
        public static int activity_camera = 2131558429;
        public static int activity_command_screen = 2131558430;
        public static int activity_main = 2131558431;
        public static int activity_notes = 2131558432;
        public static int activity_servers = 2131558433;
        public static int activity_settings = 2131558434;

        public static int dialog_admin_fields = 2131558451;
        public static int dialog_admin_user_selection = 2131558452;
        public static int dialog_backup_manager = 2131558453;
        public static int dialog_bandwidth_monitor = 2131558454;
        public static int dialog_clamav_manager = 2131558455;
        public static int dialog_cloudflare_instructions = 2131558456;
        public static int dialog_command_output = 2131558457;
        public static int dialog_command_task_output = 2131558458;
        public static int dialog_cooling_details = 2131558459;
        public static int dialog_cron_manager = 2131558460;
        public static int dialog_crowdsec_manager = 2131558461;
        public static int dialog_database_manager = 2131558462;
        public static int dialog_file_manager = 2131558463;
        public static int dialog_jellyfin_domain = 2131558464;
        public static int dialog_log_viewer = 2131558465;
        public static int dialog_network = 2131558466;
        public static int dialog_nginx_backend_input = 2131558467;
        public static int dialog_password_input = 2131558468;
        public static int dialog_permissions_editor = 2131558469;
        public static int dialog_power_scheduler = 2131558470;
        public static int dialog_process_manager = 2131558471;
        public static int dialog_recovery_manager = 2131558472;
        public static int dialog_samba_config_editor = 2131558473;
        public static int dialog_script_manager = 2131558474;
        public static int dialog_server_details = 2131558475;
        public static int dialog_server_specs = 2131558476;
        public static int dialog_services = 2131558477;
        public static int dialog_single_input = 2131558478;
        public static int dialog_website_manager = 2131558479;

        public static int item_alert = 2131558492;
        public static int item_backup_dropdown_option = 2131558493;
        public static int item_camera_monitor = 2131558494;
        public static int item_file_manager = 2131558495;
        public static int item_log_spinner = 2131558496;
        public static int item_process_manager = 2131558497;
        public static int item_service = 2131558498;
        public static int item_software_catalog = 2131558499;
        public static int item_software_category = 2131558500;
        public static int item_storage_drive = 2131558501;

        public static int layout_command_administration = 2131558502;
        public static int layout_command_cleanup = 2131558503;
        public static int layout_command_datetime = 2131558504;
        public static int layout_command_firewall = 2131558505;
        public static int layout_command_menu = 2131558506;
        public static int layout_command_nginx = 2131558507;
        public static int layout_command_permissions = 2131558508;
        public static int layout_command_samba = 2131558509;
        public static int layout_command_setup = 2131558510;
        public static int layout_command_software = 2131558511;
        public static int layout_command_update = 2131558512;
        public static int layout_ssl_manager = 2131558513;

        public static int popup_nginx_service = 2131558586;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131820572;
    }

    public static final class style {

        private style() {
        }

        public static int Base_Theme_Vortex = 2131886207;
        public static int Theme_Vortex = 2131886966;
        public static int VortexAlertsInfo = 2131887128;
        public static int VortexControlButton = 2131887129;
        public static int VortexCoolingInfo = 2131887130;
        public static int VortexDashboardInfo = 2131887131;
        public static int VortexDateTimePickerTheme = 2131887132;
        public static int VortexImageTile = 2131887133;
        public static int VortexNetworkInfo = 2131887134;
        public static int VortexPremiumArrow = 2131887135;
        public static int VortexPremiumDescription = 2131887136;
        public static int VortexPremiumIcon = 2131887137;
        public static int VortexPremiumTile = 2131887138;
        public static int VortexPremiumTitle = 2131887139;
        public static int VortexServerControlInfo = 2131887140;
        public static int VortexServerInput = 2131887141;
        public static int VortexServersInfo = 2131887142;
        public static int VortexServicesInfo = 2131887143;
        public static int VortexStorageInfo = 2131887144;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int vortex_device_admin = 2132017159;
        public static int vortex_update_file_paths = 2132017160;
    }
}
