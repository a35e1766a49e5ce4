/*
 * Parcels a paged watcher response: the top object carries an optional WatchMeData, which holds
 * two ints and an optional list of MemberData entries. Writer and reading constructor must keep
 * the same field order, and each nullable part is guarded by a 1 or 0 presence flag.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable
import com.dorlatia.utils.model.MemberData

data class WatchMeResponse(
    var data: WatchMeData?
) : BaseResponse(), Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            WatchMeData.createFromParcel(parcel)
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

    companion object CREATOR : Parcelable.Creator<WatchMeResponse> {
        override fun createFromParcel(parcel: Parcel): WatchMeResponse {
            return WatchMeResponse(parcel)
        }

        override fun newArray(size: Int): Array<WatchMeResponse?> {
            return arrayOfNulls(size)
        }
    }

    data class WatchMeData(
        var be_watched: Int,
        var total_pages: Int,
        var member_list: List<MemberData>?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                // Member entries are rebuilt through MemberData.CREATOR, which consumes as many
                // records as the size int just read.
                MutableList(parcel.readInt()) { MemberData.CREATOR.createFromParcel(parcel) }
            } else {
                null
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // With a null member_list the record ends after three ints: be_watched, total_pages,
            // then 0. With three members it holds be_watched, total_pages, 1, 3 and then three
            // member records.
            parcel.writeInt(be_watched)
            parcel.writeInt(total_pages)
            member_list?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { member ->
                    member.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WatchMeData> {
            override fun createFromParcel(parcel: Parcel): WatchMeData {
                return WatchMeData(parcel)
            }

            override fun newArray(size: Int): Array<WatchMeData?> {
                return arrayOfNulls(size)
            }
        }

    }

}
