/*
 * Moves an identification-center list across an Android Parcel in three nested layers: the
 * response holds an optional IdentificationData, which holds an optional list of
 * IdentificationCenterData entries. Each layer's writeToParcel is mirrored by its
 * CREATOR.createFromParcel. Reads must consume values in exactly the order the writes produced
 * them, because a Parcel carries no field names. Nullable nested values are marked by a leading
 * int flag, 1 for present and 0 for null, and the reader checks that flag before handing off to
 * the nested CREATOR.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

data class IdentificationCenterResponse(var data: IdentificationData?) : BaseResponse(), Parcelable {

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

    data class IdentificationData(var identification_list: List<IdentificationCenterData>?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val identification_list = this.identification_list
            // Presence flag, element count, then each element
            if (identification_list != null) {
                parcel.writeInt(1)
                parcel.writeInt(identification_list.size)
                for (data in identification_list) {
                    data.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<IdentificationData> {
            override fun createFromParcel(parcel: Parcel): IdentificationData {
                val list: ArrayList<IdentificationCenterData>?
                if (parcel.readInt() != 0) {
                    // The count comes from the writer's list size. For a list of two entries the
                    // stream holds 1, 2, then both entries' fields, so the loop runs twice. An
                    // empty list is written as 1, 0 and read back as an empty list. That differs
                    // from a null list, which is written as a single 0 and read back as null.
                    var count = parcel.readInt()
                    list = ArrayList(count)
                    while (count != 0) {
                        list.add(IdentificationCenterData.CREATOR.createFromParcel(parcel))
                        count--
                    }
                } else {
                    list = null
                }
                return IdentificationData(list)
            }

            override fun newArray(size: Int): Array<IdentificationData?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class IdentificationCenterData(
        var title: String?,
        var sub_title: String?,
        var service_time: String?,
        var tel: String?,
        var address: String?,
        var content: String?,
        var image: String?,
        var sort: Int) : Parcelable {

        /**
         * Seven strings then the int sort, in constructor order. createFromParcel reads them back
         * by position, so adding or reordering a field means changing both methods together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(sub_title)
            parcel.writeString(service_time)
            parcel.writeString(tel)
            parcel.writeString(address)
            parcel.writeString(content)
            parcel.writeString(image)
            parcel.writeInt(sort)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<IdentificationCenterData> {
            override fun createFromParcel(parcel: Parcel): IdentificationCenterData {
                // Kotlin evaluates these arguments left to right, which is what lines each
                // readString up with the field written in the same position.
                return IdentificationCenterData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt())
            }

            override fun newArray(size: Int): Array<IdentificationCenterData?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<IdentificationCenterResponse> {
        override fun createFromParcel(parcel: Parcel): IdentificationCenterResponse {
            // The flag is read first, and only when it is nonzero does the nested CREATOR consume
            // the IdentificationData body.
            return IdentificationCenterResponse(
                if (parcel.readInt() != 0) IdentificationData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<IdentificationCenterResponse?> {
            return arrayOfNulls(size)
        }
    }
}
