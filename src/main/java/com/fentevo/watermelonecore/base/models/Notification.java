/*
 * Plain data holder for a notification text and its date; unrelated to android.app.Notification
 * despite the shared simple name.
 */
package com.fentevo.watermelonecore.base.models;

public class Notification {

    public String NOTIFICATION;

    public String DATE;
}
