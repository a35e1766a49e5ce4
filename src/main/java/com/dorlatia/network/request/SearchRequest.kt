/*
 * Carries age and height ranges and three integer filter lists, takes paging fields from
 * PageRequest, and writes itself to a Parcel so it can pass between Android components.
 */
package com.dorlatia.network.request

import android.os.Parcel
import android.os.Parcelable

open class SearchRequest(
    var min_age: Int,
    var max_age: Int,
    var min_height: Int,
    var max_height: Int,
    var constellation: MutableList<Int>,
    var education: MutableList<Int>,
    var residence: MutableList<Int>
) : PageRequest(), Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order, so
     * any change here must be copied there or values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(min_age)
        writeInt(max_age)
        writeInt(min_height)
        writeInt(max_height)
        // Each list is written as its size and then its elements, so [3, 5] becomes 2, 3, 5.
        constellation.run {
            writeInt(size)
            forEach { writeInt(it) }
        }
        education.run {
            writeInt(size)
            forEach { writeInt(it) }
        }
        residence.run {
            writeInt(size)
            forEach { writeInt(it) }
        }
        writeInt(page)
        writeInt(max_record)
    }

    companion object CREATOR : Parcelable.Creator<SearchRequest> {
        override fun createFromParcel(parcel: Parcel): SearchRequest =
            with(parcel) {
                val minAge = readInt()
                val maxAge = readInt()
                val minHeight = readInt()
                val maxHeight = readInt()
                // For each list, the size is read before its elements, which matches the write
                // order.
                return SearchRequest(
                    minAge,
                    maxAge,
                    minHeight,
                    maxHeight,
                    MutableList(readInt()) { readInt() },
                    MutableList(readInt()) { readInt() },
                    MutableList(readInt()) { readInt() }
                ).apply {
                    // The paging values were written last, so they are read after the three lists.
                    page = readInt()
                    max_record = readInt()
                }
            }

        override fun newArray(size: Int): Array<SearchRequest?> {
            return arrayOfNulls(size)
        }
    }
}
