/*
 * Converts an activities response to and from an Android Parcel. The outer response writes a
 * presence flag and then passes the nested ActivitiesData to its own writer. ActivitiesData writes
 * its own flag, a count and then each ActivitiesListData in turn. Each CREATOR reads the same
 * values back in the same order. The flags keep null apart from an empty list, so the writer and
 * the reader must change together whenever a field is added or moved.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable

data class ActivitiesResponse(
    var data:ActivitiesData?):BaseResponse(),Parcelable{
    data class ActivitiesData(
        var list:List<ActivitiesListData>?):Parcelable{

        override fun describeContents() = 0

        /**
         * The layout is a flag int, and when it is 1, the size followed by each element. A
         * two-item list writes 1, 2, then the 11 fields of item one and the 11 fields of item two,
         * while a null list writes just 0.
         */
        override fun writeToParcel(parcel: Parcel,flags: Int){
            if(list != null){
                parcel.writeInt(1)
                parcel.writeInt(list!!.size)
                list!!.forEach { activity ->
                    activity.writeToParcel(parcel, 0)
                }
            }else parcel.writeInt(0)

        }

        companion object CREATOR : Parcelable.Creator<ActivitiesData> {
            override fun createFromParcel(parcel: Parcel): ActivitiesData {
                // This first int is the presence flag, so an empty list written as 1, 0 comes back
                // as an empty list, not as null.
                val dataList = if(parcel.readInt() != 0){
                    val mutableDataList:MutableList<ActivitiesListData> = mutableListOf()
                    // The range bound is read only once, so this int serves as the element count
                    // and each pass of the loop consumes exactly one element's fields.
                    for(i in 0 until parcel.readInt()){
                        mutableDataList.add(ActivitiesListData.createFromParcel(parcel))
                    }
                    mutableDataList
                }else null
                return ActivitiesData(
                    dataList)
            }

            override fun newArray(size: Int): Array<ActivitiesData?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class ActivitiesListData(
        var short_description:String?,
        var project_id:Int,
        var title:String?,
        var image:String?,
        var event_time:String?,
        var content:String?,
        var has_button:Int,
        var button_name:String?,
        var open_link:String?,
        var service_id: Int,
        var sort: Int): Parcelable{
        companion object CREATOR : Parcelable.Creator<ActivitiesListData> {
            override fun createFromParcel(parcel: Parcel): ActivitiesListData {
                // Reads the 11 values in exactly the order writeToParcel writes them, so reading a
                // String where an Int was written would shift every later field.
                return ActivitiesListData(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ActivitiesListData?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel,flags: Int){
            parcel.writeString(short_description)
            parcel.writeInt(project_id)
            parcel.writeString(title)
            parcel.writeString(image)
            parcel.writeString(event_time)
            parcel.writeString(content)
            parcel.writeInt(has_button)
            parcel.writeString(button_name)
            parcel.writeString(open_link)
            parcel.writeInt(service_id)
            parcel.writeInt(sort)
        }
    }

    /**
     * Writes 1 followed by the nested data, or a lone 0 for null, to match the flag check in
     * createFromParcel below.
     */
    override fun writeToParcel(parcel: Parcel,flags: Int){
        if(data != null){
            parcel.writeInt(1)
            data!!.writeToParcel(parcel, 0)
        }else parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ActivitiesResponse> {
        override fun createFromParcel(parcel: Parcel): ActivitiesResponse {
            return ActivitiesResponse(
                if(parcel.readInt() != 0){
                    ActivitiesData.createFromParcel(parcel)
                }else null
            )

        }

        override fun newArray(size: Int): Array<ActivitiesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
