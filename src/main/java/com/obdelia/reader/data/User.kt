package com.obdelia.reader.data

import com.google.gson.annotations.SerializedName
import timber.log.Timber

class User {
    @SerializedName("user_id")
    var userId: String? = ""

    var username: String = ""

    @SerializedName("user_email")
    var userEmail: String = ""

    @SerializedName("user_birthday")
    var userBirthday: String = ""

    @SerializedName("user_key")
    var userKey: String = ""

    var profile: Profile = Profile()

    fun print() {
        // The user key is a credential and is not written to the log
        Timber.d("userId(nullable): $userId, username: $username, userEmail: $userEmail, userBirthday: $userBirthday, userKey: ***")
        profile.print()
    }
}
