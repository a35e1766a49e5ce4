// Stand-in for Firebase's Timestamp: a point in time as seconds and nanoseconds since the epoch,
// comparable, Parcelable, and made of plain fields so that Gson round-trips it.
package com.google.firebase

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp>, Parcelable {

    fun toDate(): Date = Date(seconds * 1000 + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp): Int =
        compareValuesBy(this, other, { it.seconds }, { it.nanoseconds })

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(seconds)
        dest.writeInt(nanoseconds)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Timestamp> = object : Parcelable.Creator<Timestamp> {
            override fun createFromParcel(source: Parcel) = Timestamp(source.readLong(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<Timestamp>(size)
        }

        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(millis / 1000, (millis % 1000).toInt() * 1_000_000)
        }
    }
}
