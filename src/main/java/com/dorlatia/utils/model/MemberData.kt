/*
 * Holds one member's profile values and lets Android pass them between components as a Parcelable.
 * writeToParcel writes every field in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order. Any field added, removed or reordered
 * must therefore change in both places together. The boolean favorite_also travels as an int.
 */
package com.dorlatia.utils.model

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * 회원 데이터 모델
 **/

data class MemberData(
    var member_id: Int,
    var nickname: String,
    var age: Int,
    var residence: Int,
    var constellation: Int,
    var education: Int,
    var job: String,
    var level: Int,
    var image: String,
    var favorite_also: Boolean = false,
    var introduction: String?,

    var ageStr : String = "",
    var residenceStr : String ="",
    var constellationStr: String="",
    var educationStr : String=""
) :Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberData> = object : Parcelable.Creator<MemberData> {
            override fun createFromParcel(source: Parcel): MemberData = MemberData(source)
            override fun newArray(size: Int): Array<MemberData?> = arrayOfNulls(size)
        }
    }

    /**
     * Each non-null string read uses !!, so a parcel holding null in one of those slots throws
     * here; only introduction may come back null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readInt() != 0,
        source.readString(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeInt(member_id)
        dest.writeString(nickname)
        dest.writeInt(age)
        dest.writeInt(residence)
        dest.writeInt(constellation)
        dest.writeInt(education)
        dest.writeString(job)
        dest.writeInt(level)
        dest.writeString(image)
        // Written as 1 for true and 0 for false; the constructor turns any nonzero int back into
        // true.
        dest.writeInt((if (favorite_also == true) 1 else 0))
        dest.writeString(introduction)
        dest.writeString(ageStr)
        dest.writeString(residenceStr)
        dest.writeString(constellationStr)
        dest.writeString(educationStr)
    }
}
