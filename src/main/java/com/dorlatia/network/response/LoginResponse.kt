/*
 * Carries a login result through an Android Parcel: LoginResponse wraps an optional LoginData,
 * written after a presence flag and rebuilt by LoginData.CREATOR only when that flag is nonzero.
 * LoginData writes its fields in constructor order, and its CREATOR reads them back in that same
 * order, so the two methods must change together.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

data class LoginResponse(var data: LoginData?) : BaseResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val data = this.data
        // Presence flag followed by the nested object
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    data class LoginData(
        var token: String?,
        var member_id: Int?,
        var setting_msg: String?,
        var sex: Int,
        var sex_msg: String?,
        var activity: Boolean,
        var friendship: Boolean,
        var share: Boolean,
        var project: Boolean,
        var recommend: Boolean) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(token)
            // Nullable id: 1 followed by the value, or a single 0 when absent
            val member_id = this.member_id
            if (member_id != null) {
                parcel.writeInt(1)
                parcel.writeInt(member_id)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(setting_msg)
            parcel.writeInt(sex)
            parcel.writeString(sex_msg)
            // Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero
            // int as true.
            parcel.writeInt(if (activity) 1 else 0)
            parcel.writeInt(if (friendship) 1 else 0)
            parcel.writeInt(if (share) 1 else 0)
            parcel.writeInt(if (project) 1 else 0)
            parcel.writeInt(if (recommend) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LoginData> {
            override fun createFromParcel(parcel: Parcel): LoginData {
                return LoginData(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<LoginData?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<LoginResponse> {
        override fun createFromParcel(parcel: Parcel): LoginResponse {
            // A zero flag yields a LoginResponse with null data, and nothing more is read from the
            // parcel.
            return LoginResponse(if (parcel.readInt() != 0) LoginData.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<LoginResponse?> {
            return arrayOfNulls(size)
        }
    }
}
