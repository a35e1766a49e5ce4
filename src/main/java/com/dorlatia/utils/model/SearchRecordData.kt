/*
 * Pairs a text string with a SearchRequest so both can pass through a Parcel. The text is written
 * first and the nested request second, and createFromParcel reads them in that order.
 */
package com.dorlatia.utils.model

import android.os.Parcel
import android.os.Parcelable
import com.dorlatia.network.request.SearchRequest

data class SearchRecordData(
    var text: String,
    var sRequest: SearchRequest
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SearchRecordData> {
        override fun createFromParcel(parcel: Parcel): SearchRecordData {
            return SearchRecordData(
                parcel.readString()!!,
                parcel.readParcelable<SearchRequest>(SearchRecordData::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<SearchRecordData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeParcelable(sRequest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
