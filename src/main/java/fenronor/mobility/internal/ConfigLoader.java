package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.location.Location;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConfigLoader {

    public static void loadStringSettings(UserState userState, PropertyStore preferenceStore) {
        userState.urlScheme = preferenceStore.properties.getProperty(decode(20, '\0', 0).intern()) != null ? preferenceStore.properties.getProperty(decode(20, '\0', 0).intern()) : decode(13, '\0', 20).intern();
        userState.urlBase = preferenceStore.properties.getProperty(decode(17, '\u6fac', 33).intern()) != null ? preferenceStore.properties.getProperty(decode(17, '\u6fac', 33).intern()) : decode(31, '\0', 50).intern();
        userState.urlHost = preferenceStore.properties.getProperty(decode(14, '\0', 81).intern()) != null ? preferenceStore.properties.getProperty(decode(14, '\0', 81).intern()) : decode(13, '\u00d4', 95).intern();
        userState.urlPath = preferenceStore.properties.getProperty(decode(19, '\0', 108).intern()) != null ? preferenceStore.properties.getProperty(decode(19, '\0', 108).intern()) : decode(31, '\0', 127).intern();
        userState.urlQuery = preferenceStore.properties.getProperty(decode(21, '\ua093', 158).intern()) != null ? preferenceStore.properties.getProperty(decode(21, '\ua093', 158).intern()) : decode(14, '\0', 179).intern();
        userState.userAgent = preferenceStore.properties.getProperty(decode(17, '\ubb39', 193).intern()) != null ? preferenceStore.properties.getProperty(decode(17, '\ubb39', 193).intern()) : decode(14, '\uec89', 210).intern();
        userState.apiKey = preferenceStore.properties.getProperty(decode(27, '\0', 224).intern()) != null ? preferenceStore.properties.getProperty(decode(27, '\0', 224).intern()) : decode(31, '\0', 251).intern();
        userState.deviceId = preferenceStore.properties.getProperty(decode(25, '\0', 282).intern()) != null ? preferenceStore.properties.getProperty(decode(25, '\0', 282).intern()) : decode(33, '\uc089', 307).intern();
        userState.statsEndpoint = preferenceStore.properties.getProperty(decode(26, '\0', 340).intern()) != null ? preferenceStore.properties.getProperty(decode(26, '\0', 340).intern()) : decode(33, '\0', 366).intern();
        userState.eventsEndpoint = preferenceStore.properties.getProperty(decode(31, '\u172a', 399).intern()) != null ? preferenceStore.properties.getProperty(decode(31, '\u172a', 399).intern()) : decode(33, '\0', 430).intern();
        userState.customEndpoint = preferenceStore.properties.getProperty(decode(26, '\u1edf', 463).intern()) != null ? preferenceStore.properties.getProperty(decode(26, '\u1edf', 463).intern()) : "";
        userState.configEndpoint = preferenceStore.properties.getProperty(decode(21, '\0', 489).intern()) != null ? preferenceStore.properties.getProperty(decode(21, '\0', 489).intern()) : decode(33, '\u93cb', 510).intern();
        userState.uploadEndpoint = preferenceStore.properties.getProperty(decode(22, '\uc614', 543).intern()) != null ? preferenceStore.properties.getProperty(decode(22, '\uc614', 543).intern()) : decode(33, '\0', 565).intern();
        userState.reportEndpoint = preferenceStore.properties.getProperty(decode(20, '\u3ee9', 598).intern()) != null ? preferenceStore.properties.getProperty(decode(20, '\u3ee9', 598).intern()) : decode(40, '\0', 618).intern();
        userState.feedbackEndpoint = preferenceStore.properties.getProperty(decode(19, '\u9a86', 658).intern()) != null ? preferenceStore.properties.getProperty(decode(19, '\u9a86', 658).intern()) : decode(40, '\0', 677).intern();
        userState.formCharset = preferenceStore.properties.getProperty(decode(18, '\u010a', 717).intern()) != null ? preferenceStore.properties.getProperty(decode(18, '\u010a', 717).intern()) : decode(33, '\uac91', 735).intern();
        userState.separator = preferenceStore.properties.getProperty(decode(40, '\u5bff', 768).intern()) != null ? preferenceStore.properties.getProperty(decode(40, '\u5bff', 768).intern()) : decode(34, '\u0ad5', 808).intern();
        HttpUtils.setUrlScheme(userState.urlScheme);
        HttpUtils.setUrlQuery(userState.urlQuery);
        HttpUtils.setUrlPath(userState.urlPath);
        HttpUtils.setUrlHost(userState.urlHost);
        HttpUtils.setUserAgent(userState.userAgent);
        HttpUtils.setUrlBase(userState.urlBase);
        HttpUtils.setApiKey(userState.apiKey);
        HttpUtils.setDeviceId(userState.deviceId);
        HttpUtils.init();
        HttpUtils.setFormCharset(userState.formCharset);
        HttpUtils.setSeparator(userState.separator);
    }

    public static void loadSettings(UserState userState, PropertyStore store) {
        userState.firstRunTime = store.getLong(decode(13, '\ud1fb', 842).intern(), 0L);
        userState.lastSyncTime = store.getLong(decode(28, '\0', 855).intern(), 0L);
        userState.syncCount = store.getInt(decode(27, '\u0780', 883).intern(), 0);
        userState.sessionCount = store.getInt(decode(31, '\ubb8c', 910).intern(), 0);
        userState.homeLatitude = store.getFloat(decode(27, '\uccd8', 941).intern(), -1000.0F).floatValue();
        userState.homeLongitude = store.getFloat(decode(28, '\0', 968).intern(), -1000.0F).floatValue();
        userState.lastActivityType = store.getInt(decode(32, '\0', 996).intern(), -1);
        userState.lastSignalLevel = store.getInt(decode(20, '\0', 1028).intern(), -9999);
        userState.lastStopLatitude = store.getFloat(decode(16, '\0', 1048).intern(), -1000.0F).floatValue();
        userState.lastStopLongitude = store.getFloat(decode(17, '\0', 1064).intern(), -1000.0F).floatValue();
        userState.visitCount = store.getInt(decode(18, '\u8a43', 1081).intern(), 0);
        userState.lastPlaceId = store.properties.getProperty(decode(16, '\0', 1099).intern()) != null ? store.properties.getProperty(decode(16, '\0', 1099).intern()) : "";
        userState.lastVisitTime = store.getLong(decode(27, '\0', 1115).intern(), 0L);
        userState.registered = store.getBoolean(decode(39, '\u1b46', 1142).intern(), false);
        userState.lastAddress = store.properties.getProperty(decode(20, '\uacbd', 1181).intern()) != null ? store.properties.getProperty(decode(20, '\uacbd', 1181).intern()) : "";
        userState.parkingLongitude = store.getDouble(decode(21, '\u932d', 1201).intern(), -1000.0);
        userState.parkingLatitude = store.getDouble(decode(21, '\0', 1222).intern(), -1000.0);
        userState.parkingAltitude = store.getDouble(decode(21, '\0', 1243).intern(), -9999.0);
        userState.parkingAddress = store.properties.getProperty(decode(22, '\u71e1', 1264).intern()) != null ? store.properties.getProperty(decode(22, '\u71e1', 1264).intern()) : "";
        userState.batterySaverEnabled = store.getBoolean(decode(32, '\uf86b', 1286).intern(), false);
        userState.maxLogSize = store.getInt(decode(30, '\ud276', 1318).intern(), 1000000);
        userState.maxUploadSize = store.getLong(decode(26, '\0', 1348).intern(), 1000000L);
        userState.uploadBatchSize = store.getLong(decode(31, '\u0ce7', 1374).intern(), 20L);
        userState.maxRetries = store.getInt(decode(39, '\u6360', 1405).intern(), 5);
        userState.lowBatteryThreshold = store.getInt(decode(24, '\0', 1444).intern(), 40);
        userState.highBatteryThreshold = store.getInt(decode(49, '\0', 1468).intern(), 85);
        userState.minSpeed = store.getInt(decode(29, '\0', 1517).intern(), 10);
        userState.maxWalkingSpeed = store.getInt(decode(23, '\0', 1546).intern(), 20);
        userState.mediumConfidence = store.getInt(decode(20, '\0', 1569).intern(), 50);
        userState.highConfidence = store.getInt(decode(49, '\ue1a2', 1589).intern(), 75);
        userState.minConfirmations = store.getInt(decode(39, '\uda45', 1638).intern(), 3);
        userState.scanInterval = store.getLong(decode(47, '\uf0b0', 1677).intern(), 10000L);
        userState.stationaryTimeout = store.getLong(decode(31, '\ucec5', 1724).intern(), 120000L);
        userState.dailyInterval = store.getLong(decode(26, '\u70e3', 1755).intern(), 86400000L);
        userState.reportInterval = store.getLong(decode(32, '\0', 1781).intern(), 14400000L);
        userState.reportingEnabled = store.getBoolean(decode(24, '\ua24d', 1813).intern(), false);
        userState.lastReportTime = store.getLong(decode(19, '\uee1d', 1837).intern(), 0L);
        userState.geofencesEnabled = store.getBoolean(decode(25, '\0', 1856).intern(), false);
        userState.lastGeofenceTime = store.getLong(decode(20, '\0', 1881).intern(), 0L);
        userState.geofenceCount = store.getInt(decode(24, '\u0b38', 1901).intern(), 0);
        userState.activeGeofenceCount = store.getInt(decode(22, '\0', 1925).intern(), 0);
        userState.lastStateChangeTime = store.getLong(decode(26, '\uc471', 1947).intern(), 0L);
        userState.lastState = store.getInt(decode(18, '\0', 1973).intern(), -1);
        userState.stateChangeCount = store.getInt(decode(26, '\0', 1991).intern(), 0);
        userState.lastHeartbeatTime = store.getLong(decode(35, '\uc1dc', 2017).intern(), 0L);
        userState.lastStateInfo = store.properties.getProperty(decode(29, '\ub70d', 2052).intern()) != null ? store.properties.getProperty(decode(29, '\ub70d', 2052).intern()) : "";
        userState.pendingEvents = store.properties.getProperty(decode(33, '\u15ab', 2081).intern()) != null ? store.properties.getProperty(decode(33, '\u15ab', 2081).intern()) : "";
        userState.connectionTimeout = store.getInt(decode(29, '\uf585', 2114).intern(), 8000);
        float latitude = store.getFloat(decode(24, '\0', 2143).intern(), -1000.0F);
        float longitude = store.getFloat(decode(24, '\u68dd', 2167).intern(), -1000.0F);
        float accuracy = store.getFloat(decode(24, '\uff1d', 2191).intern(), -1.0F);
        double altitude = store.getDouble(decode(24, '\0', 2215).intern(), -9999.0);
        if (latitude != -1000.0F && longitude != -1000.0F) {
            userState.lastLocation = new Location(decode(8, '\0', 2239).intern());
            userState.lastLocation.setLatitude(latitude);
            userState.lastLocation.setLongitude(longitude);
            userState.lastLocation.setAccuracy(accuracy);
            userState.lastLocation.setAltitude(altitude);
        }
        latitude = store.getFloat(decode(24, '\u50b3', 2247).intern(), -1000.0F);
        longitude = store.getFloat(decode(24, '\u7e79', 2271).intern(), -1000.0F);
        accuracy = store.getFloat(decode(24, '\0', 2295).intern(), -1.0F);
        if (latitude != -1000.0F && longitude != -1000.0F) {
            userState.previousLocation = new Location(decode(8, '\0', 2239).intern());
            userState.previousLocation.setLatitude(latitude);
            userState.previousLocation.setLongitude(longitude);
            userState.previousLocation.setAccuracy(accuracy);
        }
        userState.enabled = store.getBoolean(decode(18, '\0', 2319).intern(), true);
        userState.launchCount = store.getInt(decode(17, '\u60a2', 2337).intern(), 0);
        userState.lastStartTime = store.getLong(decode(24, '\u09f7', 2354).intern(), 0L);
        userState.lastStopTime = store.getLong(decode(25, '\uc7d7', 2378).intern(), 0L);
        userState.lastUpdateTime = store.getLong(decode(13, '\u4316', 2403).intern(), 0L);
        userState.lastScanTime = store.getLong(decode(16, '\uc609', 2416).intern(), 0L);
        userState.lastWifiScanTime = store.getLong(decode(24, '\u49b7', 2432).intern(), 0L);
        userState.lastGpsTime = store.getLong(decode(24, '\0', 2456).intern(), 0L);
        userState.lastCellTime = store.getLong(decode(14, '\0', 2480).intern(), 0L);
        userState.lastUploadTime = store.getLong(decode(16, '\0', 2494).intern(), 0L);
        userState.lastDownloadTime = store.getLong(decode(18, '\u9ba4', 2510).intern(), 0L);
        userState.lastDownloadTime = store.getLong(decode(18, '\u9ba4', 2510).intern(), 0L);
        userState.lastConfigTime = store.getLong(decode(22, '\0', 2528).intern(), 0L);
        userState.charging = store.getBoolean(decode(12, '\0', 2550).intern(), false);
        userState.userConsent = Boolean.valueOf(store.properties.getProperty(decode(18, '\0', 2562).intern()));
        userState.totalDriveTime = store.getLong(decode(15, '\0', 2580).intern(), 0L);
        userState.totalWalkTime = store.getLong(decode(15, '\0', 2595).intern(), 0L);
        userState.lastTripTime = store.getLong(decode(17, '\u9dc6', 2610).intern(), 0L);
        userState.tripCount = store.getInt(decode(19, '\u97e7', 2627).intern(), 0);
        userState.lastTripEndTime = store.getLong(decode(24, '\0', 2646).intern(), 0);
        userState.parkingCount = store.getInt(decode(31, '\uda00', 2670).intern(), 0);
        userState.errorCount = store.getInt(decode(35, '\u4e8e', 2701).intern(), 0);
        userState.wifiFailureCount = store.getInt(decode(37, '\0', 2736).intern(), 0);
        userState.gpsFailureCount = store.getInt(decode(44, '\0', 2773).intern(), 0);
        userState.uploadFailureCount = store.getInt(decode(35, '\0', 2817).intern(), 0);
        userState.lastWifiConnectTime = store.getLong(decode(15, '\ue814', 2852).intern(), 0);
        userState.lastWifiDisconnectTime = store.getLong(decode(22, '\u367d', 2867).intern(), 0);
        userState.lastBootTime = store.getLong(decode(13, '\0', 2889).intern(), 0);
        userState.lastShutdownTime = store.getLong(decode(17, '\0', 2902).intern(), 0);
        userState.lastAlarmTime = store.getLong(decode(18, '\uafad', 2919).intern(), 0);
        userState.alarmRepeatCount = store.getLong(decode(12, '\0', 2937).intern(), 3);
        userState.nextAlarmTime = store.getLong(decode(21, '\u682c', 2949).intern(), -1);
        userState.logLevel = store.getInt(decode(20, '\0', 2970).intern(), 4);
        userState.lastCleanupTime = store.getLong(decode(39, '\0', 2990).intern(), 0);
        userState.lastMaintenanceTime = store.getLong(decode(39, '\u65eb', 3029).intern(), 0);
        userState.lastStatsTime = store.getLong(decode(34, '\ufb85', 3068).intern(), 0);
        userState.pushToken = store.properties.getProperty(decode(17, '\u7c0b', 3102).intern()) == null ? null : store.properties.getProperty(decode(17, '\u7c0b', 3102).intern());
        userState.appVersionCode = store.getInt(decode(15, '\0', 3119).intern(), 0);
    }

    public static void loadExtendedSettings(UserState userState, PropertyStore store) {
        userState.serverConfigVersion = store.getInt(decode(18, '\u9222', 3134).intern(), 0);
        userState.serverConfigHash = store.properties.getProperty(decode(35, '\u6788', 3152).intern()) != null ? store.properties.getProperty(decode(35, '\u6788', 3152).intern()) : "";
        userState.serverRegion = store.properties.getProperty(decode(31, '\0', 3187).intern()) != null ? store.properties.getProperty(decode(31, '\0', 3187).intern()) : "";
        userState.serverCountry = store.properties.getProperty(decode(27, '\u108f', 3218).intern()) != null ? store.properties.getProperty(decode(27, '\u108f', 3218).intern()) : "";
        userState.serverConfigUrl = store.properties.getProperty(decode(39, '\u525a', 3245).intern()) != null ? store.properties.getProperty(decode(39, '\u525a', 3245).intern()) : "";
        userState.clientId = store.properties.getProperty(decode(27, '\u5026', 3284).intern()) != null ? store.properties.getProperty(decode(27, '\u5026', 3284).intern()) : "";
        userState.clientGroup = store.properties.getProperty(decode(27, '\u026a', 3311).intern()) != null ? store.properties.getProperty(decode(27, '\u026a', 3311).intern()) : "";
        userState.campaignId = store.properties.getProperty(decode(33, '\u540c', 3338).intern()) != null ? store.properties.getProperty(decode(33, '\u540c', 3338).intern()) : "";
        userState.experimentGroup = store.properties.getProperty(decode(37, '\0', 3371).intern()) != null ? store.properties.getProperty(decode(37, '\0', 3371).intern()) : "";
        userState.experimentVersion = store.getInt(decode(36, '\ua158', 3408).intern(), 0);
        userState.samplingRate = store.getFloat(decode(31, '\0', 3444).intern(), 0.0F);
        userState.homeAreaLatitude = store.getDouble(decode(24, '\0', 3475).intern(), -1000.0);
        userState.homeAreaLongitude = store.getDouble(decode(25, '\uf3ba', 3499).intern(), -1000.0);
        userState.homeAreaAltitude = store.getDouble(decode(29, '\u3a1d', 3524).intern(), -9999.0);
        userState.homeAreaRadius = store.getInt(decode(29, '\u3415', 3553).intern(), 0);
        userState.homeAreaUpdateTime = store.getLong(decode(33, '\0', 3582).intern(), 0L);
        userState.categoryWeights = store.properties.getProperty(decode(31, '\ud8f6', 3615).intern()) != null ? store.properties.getProperty(decode(31, '\ud8f6', 3615).intern()) : "";
        userState.workAreaName = store.properties.getProperty(decode(26, '\0', 3646).intern()) != null ? store.properties.getProperty(decode(26, '\0', 3646).intern()) : "";
        userState.workAreaRadius = store.getInt(decode(31, '\u4aa7', 3672).intern(), 0);
        userState.workAddress = store.properties.getProperty(decode(28, '\0', 3703).intern()) != null ? store.properties.getProperty(decode(28, '\0', 3703).intern()) : "";
        userState.workCity = store.properties.getProperty(decode(28, '\u186f', 3731).intern()) != null ? store.properties.getProperty(decode(28, '\u186f', 3731).intern()) : "";
        userState.workCountry = store.properties.getProperty(decode(29, '\uc50e', 3759).intern()) != null ? store.properties.getProperty(decode(29, '\uc50e', 3759).intern()) : "";
        userState.workAreaLongitude = store.getDouble(decode(27, '\u067e', 3788).intern(), -1000.0);
        userState.workAreaLatitude = store.getDouble(decode(27, '\u9a60', 3815).intern(), -1000.0);
        ConfigParser configParser = ConfigParser.getInstance();
        if (!TextUtils.isEmpty(userState.categoryWeights)) {
            String weights = userState.categoryWeights;
            configParser.valueMap = new HashMap<>();
            // Each entry is an URL-encoded name and an integer value
            for (String entry : weights.split(ConfigParser.decode(2, '\u2fc2', 2).intern())) {
                String[] pair = entry.split(ConfigParser.decode(0, '\u5916', 1).intern());
                if (pair.length != 2)
                    continue;
                configParser.valueMap.put(URLDecoder.decode(pair[0]), Integer.valueOf(pair[1]));
            }
        }
        userState.weightsEnabled = store.getBoolean(decode(27, '\u0b71', 3842).intern(), false);
        userState.weightsVersion = store.getInt(decode(17, '\0', 3869).intern(), 0);
        userState.deviceModel = store.properties.getProperty(decode(23, '\uc334', 3886).intern()) != null ? store.properties.getProperty(decode(23, '\uc334', 3886).intern()) : "";
        userState.osVersion = store.properties.getProperty(decode(22, '\0', 3909).intern()) != null ? store.properties.getProperty(decode(22, '\0', 3909).intern()) : "";
        userState.mcc = store.getInt(decode(23, '\u6188', 3931).intern(), -1);
        userState.mnc = store.getInt(decode(21, '\u3494', 3954).intern(), -1);
        userState.carrierId = store.getInt(decode(18, '\0', 3975).intern(), -1);
        userState.carrierName = store.properties.getProperty(decode(22, '\0', 3993).intern()) != null ? store.properties.getProperty(decode(22, '\0', 3993).intern()) : "";
        userState.sdkMode = store.properties.getProperty(decode(3, '\0', 4015).intern()) != null ? store.properties.getProperty(decode(3, '\0', 4015).intern()) : "";
        userState.lastHistoryTime = store.getLong(decode(25, '\ube24', 4018).intern(), 0);
        userState.logSms = store.getBoolean(decode(27, '\0', 4043).intern(), false);
        userState.logCallLog = store.getBoolean(decode(31, '\0', 4070).intern(), false);
        userState.logStartTime = store.getLong(decode(13, '\0', 4101).intern(), 0);
        userState.logEndTime = store.getLong(decode(13, '\0', 4114).intern(), 0);
        String locationsValue = store.properties.getProperty(decode(25, '\0', 4127).intern()) != null ? store.properties.getProperty(decode(25, '\0', 4127).intern()) : "";
        LogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(43, '\0', 4152).intern(), locationsValue);
        String[] parts;
        Location location;
        try {
            if (!TextUtils.isEmpty(locationsValue)) {
                parts = locationsValue.split(decode(1, '\u83f6', 4195).intern());
                location = null;

                // Each point holds latitude, longitude, accuracy and time
                for (String point : parts) {
                    String[] fields = point.split(decode(1, '\u8896', 4196).intern());
                    if (fields.length != 4)
                        continue;
                    location = new Location("");
                    location.setLatitude(Double.parseDouble(fields[0]));
                    location.setLongitude(Double.parseDouble(fields[1]));
                    location.setAccuracy(Float.parseFloat(fields[2]));
                    location.setTime(Long.parseLong(fields[3]));
                    userState.locationHistory.add(location);
                }
                if (location != null) {
                    userState.lastHistoryLocation = location;
                }
            }
        } catch (NumberFormatException e) {
            userState.locationHistory.clear();
            userState.lastHistoryLocation = null;
        }
        locationsValue = store.properties.getProperty(decode(34, '\ufb0c', 4197).intern()) != null ? store.properties.getProperty(decode(34, '\ufb0c', 4197).intern()) : "";
        parts = locationsValue.split(decode(1, '\u8896', 4196).intern());
        if (parts.length == 4) {
            userState.pendingLocation = new Location("");
            userState.pendingLocation.setLatitude(Double.parseDouble(parts[0]));
            userState.pendingLocation.setLongitude(Double.parseDouble(parts[1]));
            userState.pendingLocation.setAccuracy(Float.parseFloat(parts[2]));
            userState.pendingLocation.setTime(Long.parseLong(parts[3]));
        } else {
            userState.pendingLocation = null;
        }
        userState.locationHistoryEnabled = store.getBoolean(decode(18, '\u2946', 4231).intern(), false);
        userState.cpcLogEntries = store.properties.getProperty(decode(20, '\u0612', 4249).intern()) != null ? store.properties.getProperty(decode(20, '\u0612', 4249).intern()) : "";
        userState.wlwhLogEntries = store.properties.getProperty(decode(26, '\u57e9', 4269).intern()) != null ? store.properties.getProperty(decode(26, '\u57e9', 4269).intern()) : "";
        userState.logAccelerometer = store.getBoolean(decode(27, '\0', 4295).intern(), false);
        userState.logWifi = store.getBoolean(decode(27, '\0', 4322).intern(), false);
        userState.logCalendar = store.getBoolean(decode(22, '\uef89', 4349).intern(), false);
        userState.logOs = store.getBoolean(decode(20, '\0', 4371).intern(), false);
        userState.logLowerLogLevel = store.getBoolean(decode(24, '\0', 4391).intern(), false);
        userState.logMediaFiles = store.getBoolean(decode(28, '\0', 4415).intern(), false);
        userState.logWifiRoaming = store.getBoolean(decode(21, '\0', 4443).intern(), false);
        userState.logTelephony = store.getBoolean(decode(10, '\0', 4464).intern(), false);
        userState.logGpsAccuracyCriteria = store.getFloat(decode(12, '\0', 4474).intern(), 1);
        userState.logEncrypt = store.getBoolean(decode(26, '\u9030', 4486).intern(), false);
        userState.logOnlyOnWifi = store.getBoolean(decode(18, '\u7c84', 4512).intern(), false);
        userState.logGoogleServices = store.getBoolean(decode(31, '\uab35', 4530).intern(), false);
        userState.logAppUsage = store.getBoolean(decode(28, '\0', 4561).intern(), false);
        userState.logContacts = store.getBoolean(decode(27, '\0', 4589).intern(), false);
        userState.logBattery = store.getBoolean(decode(6, '\0', 4616).intern(), false);
        userState.logNetworkUsage = store.getBoolean(decode(11, '\udf87', 4622).intern(), false);
        userState.logBluetooth = store.getBoolean(decode(11, '\u373a', 4633).intern(), false);
        userState.logActivity = store.getBoolean(decode(17, '\u292c', 4644).intern(), false);
        userState.logScreen = store.getBoolean(decode(24, '\0', 4661).intern(), false);
        userState.logAudio = store.getBoolean(decode(28, '\0', 4685).intern(), false);
        userState.logNetworkUsage = store.getBoolean(decode(11, '\udf87', 4622).intern(), false);
        userState.geofenceMonitoringEnabled = store.getBoolean(decode(27, '\0', 4713).intern(), false);
        userState.geofenceDwellTime = store.getInt(decode(44, '\0', 4740).intern(), 180);
        userState.maxDwellTime = store.getInt(decode(35, '\u263f', 4784).intern(), 480);
        userState.minGeofenceRadius = store.getInt(decode(39, '\0', 4819).intern(), 50);
        userState.maxGeofenceRadius = store.getInt(decode(38, '\0', 4858).intern(), 250);
        //add log settings
        String cpc = userState.cpcLogEntries;
        String wlwh = userState.wlwhLogEntries;

        boolean log_accelerometer = userState.logAccelerometer;
        boolean log_wifi = userState.logWifi;
        boolean log_calendar = userState.logCalendar;
        boolean log_os = userState.logOs;
        boolean log_lower_log_level = userState.logLowerLogLevel;
        boolean log_mediaFiles = userState.logMediaFiles;
        boolean log_wifiRoaming = userState.logWifiRoaming;
        boolean log_telephony = userState.logTelephony;
        float log_gps_accuracy_criteria = userState.logGpsAccuracyCriteria;
        boolean log_encrypt = userState.logEncrypt;
        boolean log_only_on_wifi = userState.logOnlyOnWifi;
        boolean log_google_services = userState.logGoogleServices;

        boolean log_app_usage = userState.logAppUsage;
        boolean log_contacts = userState.logContacts;
        boolean log_battery = userState.logBattery;
        boolean log_network_usage = userState.logNetworkUsage;

        List<ServiceLoggingSettings> loggingSettings = new ArrayList<>();

        if (cpc != "") {
            loggingSettings.add(new ServiceLoggingSettings(ServiceLoggingSettings.LogType.CPC, cpc.split(decode(1, '\u83f6', 4195).intern())));
        }

        if (wlwh != "") {
            loggingSettings.add(new ServiceLoggingSettings(ServiceLoggingSettings.LogType.WLWH, wlwh.split(decode(1, '\u83f6', 4195).intern())));
        }

        LogManager logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.loggingSettings = loggingSettings;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logAccelerometer = log_accelerometer;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logWifi = log_wifi;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logCalendar = log_calendar;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logLowerLogLevel = log_lower_log_level;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logMediaFiles = log_mediaFiles;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logWifiRoaming = log_wifiRoaming;
        }
        LogManager.getInstance().setLogTelephony(log_telephony);
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logOs = log_os;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logGpsAccuracyCriteria = log_gps_accuracy_criteria;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logEncrypt = log_encrypt;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logOnlyOnWifi = log_only_on_wifi;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logGoogleServices = log_google_services;
        }

        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logAppUsage = log_app_usage;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logContacts = log_contacts;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logBattery = log_battery;
        }
        logManager = LogManager.getInstance();
        synchronized (LogManager.lock) {
            logManager.logNetworkUsage = log_network_usage;
        }
        HttpUtils.setUrlScheme(userState.urlScheme);
        HttpUtils.setUrlQuery(userState.urlQuery);
        HttpUtils.setUrlPath(userState.urlPath);
        HttpUtils.setUrlHost(userState.urlHost);
        HttpUtils.setUserAgent(userState.userAgent);
        HttpUtils.setUrlBase(userState.urlBase);
        userState.autoStart = store.getBoolean(decode(8, '\u29b4', 4896).intern(), true);
        userState.referrer = store.properties.getProperty(decode(10, '\u5a1b', 4904).intern()) != null ? store.properties.getProperty(decode(10, '\u5a1b', 4904).intern()) : "";
        userState.sdkFlavor = store.properties.getProperty(decode(4, '\0', 4914).intern()) != null ? store.properties.getProperty(decode(4, '\0', 4914).intern()) : "";
    }

    // Decodes a string from the shared encoded character table
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++)
            chars[index] = (char) ((int) (encodedChars[offset + index] ^ index * key ^ mask));

        return new String(chars);
    }

    private static char[] encodedChars;

    private static long key;

    static {
        initEncodedChars();
    }

    private static void initEncodedChars() {
        char[] chars = new char[]{
        };
        long seed = -7045569104990803062L;
        encodedChars = chars;
        key = seed;
    }
}
