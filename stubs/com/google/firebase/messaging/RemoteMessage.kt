/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: Google's push server and Play services
 * can't be had here. A message holds its data fields and an optional notification payload.
 */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {

    class Notification(val title: String?, val body: String?)

}
