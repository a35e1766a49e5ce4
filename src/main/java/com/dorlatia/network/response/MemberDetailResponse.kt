/*
 * Carries one member's profile from a network response and flattens it into an Android Parcel so
 * it can be passed between components. The outer response writes an int flag, 1 when data is
 * present and 0 when it is null. When present, it hands the same parcel to the nested profile,
 * which writes its sixteen fields in a fixed order. Reading runs the identical sequence from the
 * same cursor, so every field added, removed or reordered must change both the constructor and
 * writeToParcel together.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

data class MemberDetailResponse(
    var data: MemberDetailData?
) : BaseResponse(), Parcelable {


    data class MemberDetailData(
        var member_id: Int,
        var gender: Int,
        var age: Int,
        var be_favorite: Int,
        var be_watched: Int,
        var is_favorite: Boolean,
        var is_block: Boolean,
        var level: Int,
        var photos: List<String>,
        var nickname: String,
        var residence: Int,
        var constellation: Int,
        var education: Int,
        var height: Int,
        var job: String,
        var introduction: String
    ):Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them; the non-null assertions
         * throw a NullPointerException if the parcel holds a null where a string or the photo list
         * is expected.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.createStringArrayList()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(member_id)
            parcel.writeInt(gender)
            parcel.writeInt(age)
            parcel.writeInt(be_favorite)
            parcel.writeInt(be_watched)
            // Booleans travel as ints: true is written as 1 and false as 0, and the constructor
            // maps any nonzero int back to true.
            parcel.writeInt(if(is_favorite) 1 else 0)
            parcel.writeInt(if(is_block) 1 else 0)
            parcel.writeInt(level)
            // writeStringList stores the list length followed by each string, which
            // createStringArrayList reads back as an ArrayList.
            parcel.writeStringList(photos)
            parcel.writeString(nickname)
            parcel.writeInt(residence)
            parcel.writeInt(constellation)
            parcel.writeInt(education)
            parcel.writeInt(height)
            parcel.writeString(job)
            parcel.writeString(introduction)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android rebuilds instances through a static field named CREATOR, which naming the
         * companion object CREATOR provides.
         */
        companion object CREATOR : Parcelable.Creator<MemberDetailData> {
            override fun createFromParcel(parcel: Parcel): MemberDetailData {
                return MemberDetailData(parcel)
            }

            override fun newArray(size: Int): Array<MemberDetailData?> {
                return arrayOfNulls(size)
            }
        }
    }

    // A leading int flag marks whether the nested data is present
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) MemberDetailData(parcel) else null
    ) {
    }

    /**
     * Calling the nested writeToParcel directly writes no class name, so the parcel constructor
     * must build MemberDetailData itself right after reading the flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val detailData = data
        if (detailData != null) {
            parcel.writeInt(1)
            detailData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<MemberDetailResponse> {
        override fun createFromParcel(parcel: Parcel): MemberDetailResponse {
            return MemberDetailResponse(parcel)
        }

        override fun newArray(size: Int): Array<MemberDetailResponse?> {
            return arrayOfNulls(size)
        }
    }
}
