package com.renlatro.service;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener: once the user enables it, the app may read the active media
 * sessions (MusicLayoutExpanded). It handles no notifications itself.
 */
public class NotificationListener extends NotificationListenerService {
}
