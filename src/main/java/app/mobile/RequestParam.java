/*
 * Enumerates request fields: user id, token, app info, device id, agreement flags.
 */
package app.mobile;

public enum RequestParam {
    USER_ID,
    TOKEN,
    APP_VERSION,
    APP_OS,
    MOB_ID,
    RCV_AGREE,
    NIGHT_RCV_AGREE,
    MARKETING_RCV_AGREE
}
