/*
 * Carries a favorites-list API result across Android Parcels. FavoriteListResponse writes a 1/0
 * flag and, when the flag is 1, hands the rest of the parcel to FavoriteListData. FavoriteListData
 * writes three int counters followed by its member list, and each member goes through MemberData's
 * own writeToParcel and comes back through MemberData.CREATOR. FavoriteMemberData is a separate
 * flat record with its own field-by-field layout. In every class the parcel constructor must read
 * values in exactly the order writeToParcel writes them, because a parcel carries no field names.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable
import com.dorlatia.utils.model.MemberData

data class FavoriteListResponse(val data: FavoriteListData?) : BaseResponse() , Parcelable {

    // A leading int flag tells whether data is present (1) or null (0)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) FavoriteListData.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    data class FavoriteListData(
        var total_pages: Int,
        var total_favorite: Int,
        var total_favorite_also: Int,
        val member_list: List<MemberData>?
    ) :
        Parcelable {
        // member_list is stored as a presence flag, then its size and items
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                // The size comes straight after the flag. A list of 2 members is written as 1, 2,
                // then two MemberData records, so an empty list (1, 0) reads back as an empty
                // list, not null.
                val size = parcel.readInt()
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
            parcel.writeInt(total_favorite)
            parcel.writeInt(total_favorite_also)
            val list = member_list
            if (list != null) {
                parcel.writeInt(1)
                parcel.writeInt(list.size)
                for (member in list) {
                    // Each member is appended in list order with flags 0, and the constructor
                    // reads them back in that same order.
                    member.writeToParcel(parcel, 0)
                }
            } else {
                // A lone 0 makes the constructor return null without reading a size, so nothing
                // else may follow the flag on this branch.
                parcel.writeInt(0)
            }
        }

        /**
         * 0 declares that no file descriptors are among the written contents.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Parcelable framework looks this object up by the name CREATOR, and the outer
         * constructor also calls it directly to read the nested data.
         */
        companion object CREATOR : Parcelable.Creator<FavoriteListData> {
            override fun createFromParcel(parcel: Parcel): FavoriteListData {
                return FavoriteListData(parcel)
            }

            override fun newArray(size: Int): Array<FavoriteListData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FavoriteMemberData(
        var member_id: Int,
        var nickname: String,
        var age: Int,
        var residence: Int,
        var constellation: Int,
        var education: Int,
        var job: String,
        var level: Int,
        var image: String,
        var favorite_also: Boolean,
        var ageStr: String = "",
        var residenceStr: String = "",
        var constellationStr: String = "",
        var educationStr: String = ""

    ) : Parcelable {
        /**
         * Reads the fourteen values in writeToParcel's order, and favorite_also comes back true
         * for any nonzero int.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {

            parcel.writeInt(member_id)
            parcel.writeString(nickname)
            parcel.writeInt(age)
            parcel.writeInt(residence)
            parcel.writeInt(constellation)
            parcel.writeInt(education)
            parcel.writeString(job)
            parcel.writeInt(level)
            parcel.writeString(image)
            // The Boolean is stored as an int, 1 for true and 0 for false.
            parcel.writeInt(if (favorite_also) 1 else 0)
            // The four display strings go last, after the flag, matching the last four reads in
            // the constructor.
            parcel.writeString(ageStr)
            parcel.writeString(residenceStr)
            parcel.writeString(constellationStr)
            parcel.writeString(educationStr)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FavoriteMemberData> {
            override fun createFromParcel(parcel: Parcel): FavoriteMemberData {
                return FavoriteMemberData(parcel)
            }

            override fun newArray(size: Int): Array<FavoriteMemberData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes 1 followed by the nested data, or a lone 0, which is the flag the parcel constructor
     * checks before reading FavoriteListData.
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

    /**
     * createFromParcel delegates to the secondary constructor, and newArray returns an all-null
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<FavoriteListResponse> {
        override fun createFromParcel(parcel: Parcel): FavoriteListResponse {
            return FavoriteListResponse(parcel)
        }

        override fun newArray(size: Int): Array<FavoriteListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
