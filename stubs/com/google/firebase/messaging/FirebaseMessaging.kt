/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: Google's push server and Play
 * services can't be had here. It holds one registration token, generated the first time it is
 * asked for and kept for the life of the process, and hands it out as a completed Task from the
 * real play-services-tasks library.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val registrationToken by lazy { UUID.randomUUID().toString() }

    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }

}
