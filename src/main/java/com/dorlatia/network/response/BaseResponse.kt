package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

/**
 * code and message of every reply; code 1000 is success. Also used alone for replies without data.
 * Subclasses write their own data in writeToParcel.
 */
open class BaseResponse : Parcelable {
    var code: Int = 0
    var message: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
    }
}
