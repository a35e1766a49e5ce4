/*
 * Carries one page of member summaries and the total page count from a network response, and
 * flattens them into an Android Parcel. Each optional level is preceded by an int presence flag.
 * The response flags its data, and the data writes total_pages, then a flag for its list, then the
 * list size and each MemberData in order. The constructors consume the same sequence from the same
 * cursor, so both sides must change together.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable
import com.dorlatia.utils.model.MemberData

data class MemberListResponse(
    var data: MemberListData?
) : BaseResponse(), Parcelable{
    data class MemberListData(
        var total_pages: Int,
        var member_list: List<MemberData>?,
    ):Parcelable{
        // The list is stored as a presence flag, then its size and the items
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                // Example: three members are written as total_pages, 1, 3, then three items;
                // reading takes flag 1, size 3, and loops three times.
                val size = parcel.readInt()
                // Presized to the stored count so the loop never grows the backing array.
                val list = ArrayList<MemberData>(size)
                repeat(size) {
                    list.add(MemberData.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(total_pages)
            val list = member_list
            if (list != null) {
                parcel.writeInt(1)
                parcel.writeInt(list.size)
                for (item in list) {
                    // Items carry no type tag, so MemberData.CREATOR.createFromParcel must consume exactly
                    // what each item writes here.
                    item.writeToParcel(parcel, 0)
                }
            } else {
                // A null list writes only the flag 0 with no size and reads back as null, while an
                // empty list writes 1 then 0 and reads back as an empty list.
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android rebuilds instances through a static field named CREATOR, which naming the
         * companion object CREATOR provides.
         */
        companion object CREATOR : Parcelable.Creator<MemberListData> {
            override fun createFromParcel(parcel: Parcel): MemberListData {
                return MemberListData(parcel)
            }

            override fun newArray(size: Int): Array<MemberListData?> {
                return arrayOfNulls(size)
            }
        }

    }

    // A leading int flag marks whether the nested data is present
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) MemberListData(parcel) else null
    ) {
    }

    /**
     * Writes 1 then the nested fields, or just 0 when data is null, matching the flag check in the
     * parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val listData = data
        if (listData != null) {
            parcel.writeInt(1)
            listData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<MemberListResponse> {
        override fun createFromParcel(parcel: Parcel): MemberListResponse {
            return MemberListResponse(parcel)
        }

        override fun newArray(size: Int): Array<MemberListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
