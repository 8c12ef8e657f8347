/*
 * Four constants naming the data-use setting and three push-notification settings.
 */
package app.settings.listeners;

public enum PushSetting {
    USE_DATA,
    RCV_SERVICE_PUSH,
    RCV_MARKETING_PUSH,
    RCV_NIGHT_PUSH
}
