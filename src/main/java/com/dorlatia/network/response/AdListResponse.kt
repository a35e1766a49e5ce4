/*
 * Parcels a list of ads. AdListResponse writes a presence flag, then the list size, then the four
 * fields of each AdData, and its CREATOR rebuilds the list by reading those values back in the
 * same order.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

data class AdListResponse(
    var data:List<AdData>?):BaseResponse(),Parcelable{
    data class AdData(
        var ad_id:Int,
        var image:String?,
        var link:String?,
        var sort:Int):Parcelable{
        companion object CREATOR : Parcelable.Creator<AdData> {
            override fun createFromParcel(parcel: Parcel): AdData {
                return AdData(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<AdData?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        /**
         * This field order must match the reads in createFromParcel: Int, String, String, Int.
         */
        override fun writeToParcel(parcel: Parcel,flags: Int){
            parcel.writeInt(ad_id)
            parcel.writeString(image)
            parcel.writeString(link)
            parcel.writeInt(sort)
        }
    }

    /**
     * Null data writes only 0, while a list writes 1, its size and then each ad, so three ads take
     * two ints followed by three four-field records.
     */
    override fun writeToParcel(parcel: Parcel,flags: Int){
        if(data != null){
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            data!!.forEach { ad ->
                ad.writeToParcel(parcel, 0)
            }
        }else parcel.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<AdListResponse> {
        override fun createFromParcel(parcel: Parcel): AdListResponse {
            val dataList = if(parcel.readInt() != 0){
                val mutableDataList:MutableList<AdData> = mutableListOf()
                // The size is read once when the range is built, and a flag of 1 followed by a
                // size of 0 gives an empty list rather than null.
                for(i in 0 until parcel.readInt()){
                    mutableDataList.add(AdData.createFromParcel(parcel))
                }
                mutableDataList
            }else null
            return AdListResponse(
                dataList
            )
        }

        override fun newArray(size: Int): Array<AdListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
