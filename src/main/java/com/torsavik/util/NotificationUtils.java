package com.torsavik.util;

/**
 * Only its name is used, as the type of an unused field in ZortFirebaseMessagingService.
 */
public class NotificationUtils {
}
