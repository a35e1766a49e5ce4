/*
 * Carries a photo URL, an optional Base64 image string and a delete flag through a Parcel. They
 * are written as two strings and then an int, and createFromParcel reads them back in that order.
 */
package com.dorlatia.utils.model

import android.os.Parcel
import android.os.Parcelable

data class PhotoData(
    var photoUrl: String,
    var imageBase64: String = "",
    var isDelete: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PhotoData> {
        override fun createFromParcel(parcel: Parcel): PhotoData {
            return PhotoData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PhotoData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(photoUrl)
        parcel.writeString(imageBase64)
        // isDelete is stored as 1 or 0, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if(isDelete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
