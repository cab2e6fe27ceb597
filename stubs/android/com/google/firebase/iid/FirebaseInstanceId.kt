// Stand-in for Firebase's instance id: Firebase works only through Google Play services and
// Google's servers, which these machines lack. The token is made at random once per run.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class InstanceIdResult(val id: String, val token: String)

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult> = Tasks.forResult(InstanceIdResult(ID, TOKEN))

    companion object {
        private val ID = UUID.randomUUID().toString()
        private val TOKEN = UUID.randomUUID().toString() + UUID.randomUUID().toString()

        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId()
    }
}
