/*
 * Holds one menu entry and makes it Parcelable for passing between Android components. Nullable
 * ints are written as a 1/0 presence flag followed by the value only when present, so the reader
 * consumes one or two ints per such field. The write and read sequences must stay in the same
 * order.
 */
package com.dorlatia.utils.model

import android.os.Parcel
import android.os.Parcelable

data class MenuData(
    var menu_id: Int?,
    var title: String?,
    var sort: Int?,
    var description: String?,
    var category: Int,
    var image: String?,
    var ad_image: String?,
    var type: Int,
    var isUnread: Boolean = false
) : Parcelable {
    companion object {
        /**
         * Static CREATOR field that the Android framework uses to rebuild MenuData from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MenuData> = object : Parcelable.Creator<MenuData> {
            override fun createFromParcel(source: Parcel): MenuData = MenuData(source)
            override fun newArray(size: Int): Array<MenuData?> = arrayOfNulls(size)
        }
    }

    // Nullable ints are preceded by a presence flag
    constructor(source: Parcel) : this(
        if (source.readInt() != 0) source.readInt() else null,
        source.readString(),
        if (source.readInt() != 0) source.readInt() else null,
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt() != 0
    )

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, menu_id 5 writes 1 then 5, while a null menu_id writes only 0; the
        // constructor reads the value only after a nonzero flag.
        menu_id?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(title)
        sort?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(description)
        // category and type are non-null ints, so they are written directly with no presence flag.
        dest.writeInt(category)
        dest.writeString(image)
        dest.writeString(ad_image)
        dest.writeInt(type)
        // Stored as 1 or 0; this is the last int the constructor reads.
        dest.writeInt(if (isUnread==true) 1 else 0)
    }
}
