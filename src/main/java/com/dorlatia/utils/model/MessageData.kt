/*
 * Holds one message record (sender and recipient ids and nicknames, text, read and deleted flags,
 * type, a date string, a chat type and a creation Timestamp) and lets it pass through an Android
 * Parcel. writeToParcel writes all twelve fields in constructor order, and createFromParcel reads
 * them back in that same order. Because of this, the two lists must always change together.
 */
package com.dorlatia.utils.model

import android.os.Parcel
import android.os.Parcelable
import com.dorlatia.utils.firebase.FirebaseConstants
import com.google.firebase.Timestamp

data class MessageData (
    var create: Timestamp,
    var del: Boolean,
    var document_id: String,
    var from: Int,
    var from_nickname: String,
    var msg: String,
    var read: Boolean,
    var to: Int,
    var to_nickname: String,
    var type: Int,
    var date: String = "",
    var chatType: Int = FirebaseConstants.ChatType.UNKNOWN
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MessageData> {
        override fun createFromParcel(parcel: Parcel): MessageData {
            // Reads are positional, so swapping two reads or adding a field on only one side
            // shifts every later value, for example reading a string where an int was written.
            return MessageData(
                Timestamp.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MessageData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        create.writeToParcel(parcel, 0)
        // Booleans travel as 1 or 0, and the read side turns any nonzero int back into true.
        parcel.writeInt(if(del) 1 else 0)
        parcel.writeString(document_id)
        parcel.writeInt(from)
        parcel.writeString(from_nickname)
        parcel.writeString(msg)
        parcel.writeInt(if(read) 1 else 0)
        parcel.writeInt(to)
        parcel.writeString(to_nickname)
        parcel.writeInt(type)
        parcel.writeString(date)
        parcel.writeInt(chatType)
    }

    override fun describeContents(): Int {
        return 0
    }
}
