/*
 * Lists double-brace placeholder tokens, each paired with the exact text to look for, while the
 * last entry holds a regular expression that matches any such token. The key text is what gets
 * matched, and in several entries it differs from the constant's name, so look up a token by its
 * key and not by its name.
 */
package ru.welsavia.channelone.tv1player.url

/**
 * mustacheKey is literal text for every entry except UNKNOWN_MUSTACHE, whose key only works when
 * used as a regex.
 */
enum class Mustache(val mustacheKey: String) {
    USER_OS_NAME("{{USER_OS_NAME}}"),
    CDN("{{CDN}}"),
    /**
     * The key here is {{CDN_DOMAIN}}, without the CUSTOM prefix of the name.
     */
    CUSTOM_CDN_DOMAIN("{{CDN_DOMAIN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"),
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"),
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),
    BUFFERING_SEC("{{BUFFERING_SEC}}"),
    BITRATE("{{BITRATE}}"),
    IS_FULLSCREEN_MODE("{{IS_FULLSCREEN_MODE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    DRM_SYSTEM_NAME("{{DRM_SYSTEM_NAME}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"),
    DEVICE_TYPE("{{DEVICE_TYPE}}"),
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),
    AD_POSITION("{{AD_POSITION}}"),
    CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC("{{CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    STREAM_TS_MSEC("{{STREAM_TS_MSEC}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    APPLICATION_ID("{{APPLICATION_ID}}"),
    CONFIG_CHECKSUM_SHA256("{{CONFIG_CHECKSUM_SHA256}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    STREAM_PATH("{{STREAM_PATH}}"),
    /**
     * The key is {{AD_VID}}, not a spelling of ADV_ID.
     */
    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),
    BLACKOUT_SEC("{{BLACKOUT_SEC}}"),
    ERROR_ADV("{{ERROR_ADV}}"),
    EPG_ID("{{EPG_ID}}"),
    API_URL("{{API_URL}}"),
    INDIVIDUAL_ERROR_CODE("{{INDIVIDUAL_ERROR_CODE}}"),
    PIP("{{PIP}}"),
    /**
     * The key is {{AF_LPDID}}, which does not match the constant's name.
     */
    LPD_ID("{{AF_LPDID}}"),
    SESSION_ID("{{SESSION_ID}}"),
    INSTANT_RAND_U32INT_UNI("{{INSTANT_RAND_U32INT_UNI}}"),
    /**
     * The key ends in _MODE while the constant ends in _ENABLED.
     */
    IS_SUBTITLES_ENABLED("{{IS_SUBTITLES_MODE}}"),
    SDK_CONFIG_URL("{{SDK_CONFIG_URL}}"),
    INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC("{{INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC}}"),
    /**
     * The constant is spelled BEFFERING but the key is spelled BUFFERING, so search by the key.
     */
    STREAM_OR_AD_INITIAL_BEFFERING_MSEC("{{STREAM_OR_AD_INITIAL_BUFFERING_MSEC}}"),
    CONTRACTOR_PROJECT_ID("{{CONTRACTOR_PROJECT_ID}}"),
    CONTRACTOR_SEASON_ID("{{CONTRACTOR_SEASON_ID}}"),
    CONTRACTOR_CATEGORY_ID("{{CONTRACTOR_CATEGORY_ID}}"),
    CONTRACTOR_EPISODE_ID("{{CONTRACTOR_EPISODE_ID}}"),
    /**
     * The lazy .*? ends each match at the first closing pair, so "{{A}}{{B}}" gives two matches,
     * not one.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}") // regex matching any mustache placeholder; the backslashes escape regex braces
}
