/*
 * Holds one chat history entry and makes it Parcelable by hand: writeToParcel and
 * Creator.createFromParcel must handle the fields in exactly the same order, and each nullable
 * field is preceded by an int presence flag.
 */
package com.dorlatia.utils.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.Timestamp

/**
 *A chat history entry.
 */
data class ChatData(
    var update: Timestamp?,
    var msg: String,
    var new: Int,
    var nickname: String,
    var mem_id: Int,
    var type: Int,
    var photo: String,
    var level: Int? = 0
): Parcelable {

    /**
     * A nullable field is written as a flag of 1 followed by its value, or as a lone 0; for
     * example, a null level writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        update?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel,0)
        }?:let {
            parcel.writeInt(0)
        }
        parcel.writeString(msg)
        parcel.writeInt(new)
        parcel.writeString(nickname)
        parcel.writeInt(mem_id)
        parcel.writeInt(type)
        parcel.writeString(photo)
        level?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        }?:let {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in write order, and a 0 flag gives null without reading a value; a null string
     * in a non-null slot fails the cast and throws.
     */
    class Creator : Parcelable.Creator<ChatData> {
        override fun createFromParcel(parcel: Parcel): ChatData {
            return ChatData(
                if (parcel.readInt() != 0) Timestamp.CREATOR.createFromParcel(parcel) else null,
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString() as String,
                if (parcel.readInt()!=0)parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<ChatData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatData> = Creator()
    }
}
