/*
 * Flattens a service-list response into an Android Parcel and rebuilds it, nesting three
 * Parcelable levels: the response holds an optional ServiceResponseData, which holds an optional
 * list of ServiceData records. Each level's writeToParcel writes its fields, and its Parcel
 * constructor reads them back in the same order, so any change to one side must be mirrored on the
 * other. Each nullable part is preceded by an int flag, 1 for present and 0 for absent, and the
 * reader checks that flag before reading anything further.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

data class ServiceResponse(
    var data: ServiceResponseData?
) : BaseResponse(), Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            ServiceResponseData.createFromParcel(parcel)
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ServiceResponse> {
        override fun createFromParcel(parcel: Parcel): ServiceResponse {
            return ServiceResponse(parcel)
        }

        override fun newArray(size: Int): Array<ServiceResponse?> {
            return arrayOfNulls(size)
        }
    }

    data class ServiceResponseData(
        var service_list: List<ServiceData>?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) {
                // The size int written after the flag sets how many ServiceData records are read
                // in turn, so a list of two services appears in the parcel as 1, 2, then two
                // records.
                MutableList(parcel.readInt()) { ServiceData.createFromParcel(parcel) }
            } else {
                null
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            service_list?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { service ->
                    service.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ServiceResponseData> {
            override fun createFromParcel(parcel: Parcel): ServiceResponseData {
                return ServiceResponseData(parcel)
            }

            override fun newArray(size: Int): Array<ServiceResponseData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ServiceData(
        var member_id: Int,
        var nickname: String,
        var age: Int,
        var residence: Int,
        var constellation: Int,
        var education: Int,
        var job: String,
        var image: String,
        var introduction: String
    ) : Parcelable {
        /**
         * Reads five ints and four strings in exactly the order writeToParcel writes them. The
         * non-null assertions throw if a string slot comes back null, so every string field must
         * be written non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(member_id)
            parcel.writeString(nickname)
            parcel.writeInt(age)
            parcel.writeInt(residence)
            parcel.writeInt(constellation)
            parcel.writeInt(education)
            parcel.writeString(job)
            parcel.writeString(image)
            parcel.writeString(introduction)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ServiceData> {
            override fun createFromParcel(parcel: Parcel): ServiceData {
                return ServiceData(parcel)
            }

            override fun newArray(size: Int): Array<ServiceData?> {
                return arrayOfNulls(size)
            }
        }

    }

}
