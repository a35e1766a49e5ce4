// Stand-in for Firebase Instance ID: the real one gets its token from Google's servers; this one
// gives a token made on this device, a random UUID kept for the life of the process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    val instanceId: Task<InstanceIdResult> = Tasks.forResult(InstanceIdResult(UUID.randomUUID().toString()))

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}

class InstanceIdResult internal constructor(val token: String)
