/*
 * Packs a nested configuration payload into an Android Parcel and rebuilds it, covering choice
 * lists, menus, stickers, text values and flags. Each type writes its fields in a fixed order, and
 * its nested Creator reads them back in that same order, because a Parcel carries no field names
 * or tags. Each list goes in as a count followed by that many elements, and each element is
 * written by its own writeToParcel and read by its own CREATOR. The layout therefore nests: the
 * response writes only its data, the data writes its lists, and each sticker writes its own
 * sub-sticker list.
 */
package com.dorlatia.network.response

import android.os.Parcel
import android.os.Parcelable
import com.dorlatia.utils.model.MenuData

/**
 * The parcel form of this response is exactly the bytes of its data field, and the creator builds
 * a new response from those bytes alone.
 */
data class InitialConfigResponse(
    var data : InitialConfigData
) : BaseResponse(), Parcelable {

    /**
     * Nothing is written before the data, so this parcel can't be told apart from one written by
     * InitialConfigData itself.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Delegates with flags 0 rather than passing on the flags this method received.
        data.writeToParcel(parcel, 0)
    }

    class Creator : Parcelable.Creator<InitialConfigResponse> {
        override fun createFromParcel(parcel: Parcel): InitialConfigResponse {
            // Reading goes through InitialConfigData.CREATOR, which must consume the parcel in the
            // exact order that InitialConfigData.writeToParcel produced.
            return InitialConfigResponse(InitialConfigData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<InitialConfigResponse?> {
            // Returns an array of size slots, all null, for the caller to fill.
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitialConfigResponse> = Creator()
    }


    /**
     * An empty list costs one int 0 in the parcel and reads back as an empty ArrayList.
     */
    data class InitialConfigData(
        var gender : List<GenderData>, //성별
        var residence : List<ResidenceData>, //거주지
        var education : List<EducationData>, //학력
        var constellation : List<ConstellationData>, //별자리
        var side_menu : List<MenuData>, //메뉴 리스트
        var home_menu : List<MenuData>, //홈 메뉴 리스트
        var sticker_list : List<StickerData>, //프로필 사진에 들어가는 스티커
        var landing_page : String, //랜딩 페이지
        var icon_resource_pack : String, //리소스 팩 파일 url
        var is_enabled_ad : Boolean, //광고 사용여부
        var term : String, // 이용약관 url
        var forgot : String, // 비밀번호찾기 url
        var vip_to_base_message : String, // vip -> 기본 준회원으로 변경될때 필요한 노출 메시지
        var base_to_other_message : String, // 기본 준회원을 제외한 변경될때 필요한 노출 메시지
        var main_page_type : Int = 0 //목록 타입
    ) : Parcelable {

        /**
         * Layout: the seven lists in declaration order, each as an int count followed by its
         * elements. Then the two strings, the ad flag, the four strings and main_page_type.
         * Example: two genders become int 2 then two records of (int, string, int).
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // each list is written as its size followed by its elements
            parcel.writeInt(this.gender.size)
            // Each element type decides its own byte layout, so changing any element type shifts
            // everything written after it.
            for(i in 0 until this.gender.size) {
                this.gender[i].writeToParcel(parcel, 0)
            }
            parcel.writeInt(this.residence.size)
            for(i in 0 until this.residence.size) {
                this.residence[i].writeToParcel(parcel, 0)
            }
            parcel.writeInt(this.education.size)
            for(i in 0 until this.education.size) {
                this.education[i].writeToParcel(parcel, 0)
            }
            parcel.writeInt(this.constellation.size)
            for(i in 0 until this.constellation.size) {
                this.constellation[i].writeToParcel(parcel, 0)
            }

            // side_menu and home_menu share MenuData's layout, so in the stream they are told
            // apart only by their position.
            parcel.writeInt(this.side_menu.size)
            for(i in 0 until this.side_menu.size) {
                this.side_menu[i].writeToParcel(parcel, 0)
            }
            parcel.writeInt(this.home_menu.size)
            for(i in 0 until this.home_menu.size) {
                this.home_menu[i].writeToParcel(parcel, 0)
            }
            parcel.writeInt(this.sticker_list.size)
            for(i in 0 until this.sticker_list.size) {
                this.sticker_list[i].writeToParcel(parcel, 0)
            }
            // The scalars follow the last sticker. The read side takes them in constructor
            // argument order, so this sequence and the constructor's parameter order must stay
            // aligned.
            parcel.writeString(this.landing_page)
            parcel.writeString(this.icon_resource_pack)
            // The Boolean is stored as an int: true becomes 1 and false becomes 0. The reader
            // treats any nonzero int as true.
            parcel.writeInt(if (this.is_enabled_ad) 1 else 0)
            parcel.writeString(this.term)
            parcel.writeString(this.forgot)
            parcel.writeString(this.vip_to_base_message)
            parcel.writeString(this.base_to_other_message)
            // main_page_type is always written, so its default of 0 applies only to direct
            // construction, never to a value read back from a parcel.
            parcel.writeInt(this.main_page_type)
        }

        /**
         * Returns 0 because no special contents such as file descriptors appear in this layout.
         */
        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<InitialConfigData> {
            override fun createFromParcel(parcel: Parcel): InitialConfigData {
                // Each count was written just before its list, so the reads and loops below must
                // follow the same seven-list order as writeToParcel.
                var genderLen = parcel.readInt()
                // The count also sizes the ArrayList up front, and the loop counts it down to 0,
                // adding one element per pass. For example, a count of 3 gives capacity 3 and
                // three reads.
                val genders = ArrayList<GenderData>(genderLen)
                while(genderLen != 0) {
                    genders.add(GenderData.CREATOR.createFromParcel(parcel))
                    genderLen--
                }

                var residenceLen = parcel.readInt()
                val residences = ArrayList<ResidenceData>(residenceLen)
                while(residenceLen != 0) {
                    residences.add(ResidenceData.CREATOR.createFromParcel(parcel))
                    residenceLen--
                }

                var educationLen = parcel.readInt()
                val educations = ArrayList<EducationData>(educationLen)
                while(educationLen != 0) {
                    educations.add(EducationData.CREATOR.createFromParcel(parcel))
                    educationLen--
                }


                var constellationLen = parcel.readInt()
                val constellations = ArrayList<ConstellationData>(constellationLen)
                while(constellationLen != 0) {
                    constellations.add(ConstellationData.CREATOR.createFromParcel(parcel))
                    constellationLen--
                }


                // Both menu lists use MenuData.CREATOR. Reading side menus before home menus
                // matches the write order, and swapping the two blocks would exchange the lists
                // without any error.
                var sideMenuLen = parcel.readInt()
                val sideMenus = ArrayList<MenuData>(sideMenuLen)
                while(sideMenuLen != 0) {
                    sideMenus.add(MenuData.CREATOR.createFromParcel(parcel))
                    sideMenuLen--
                }

                var homeMenuLen = parcel.readInt()
                val homeMenus = ArrayList<MenuData>(homeMenuLen)
                while(homeMenuLen != 0) {
                    homeMenus.add(MenuData.CREATOR.createFromParcel(parcel))
                    homeMenuLen--
                }


                // Each sticker read also consumes its own nested sub-sticker list, so this loop
                // can read many more records than stickerListLen.
                var stickerListLen = parcel.readInt()
                val stickers = ArrayList<StickerData>(stickerListLen)
                while(stickerListLen != 0) {
                    stickers.add(StickerData.CREATOR.createFromParcel(parcel))
                    stickerListLen--
                }

                // Kotlin evaluates these arguments left to right, so the readString and readInt
                // calls below consume the trailing scalars in the order they were written. Each !!
                // turns a null string into a NullPointerException.
                return InitialConfigData(
                    genders,
                    residences,
                    educations,
                    constellations,
                    sideMenus,
                    homeMenus,
                    stickers,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<InitialConfigData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InitialConfigData> = Creator()
        }
    }

    /**
     * Parceled as int gender_id, string title, int sort. ResidenceData, EducationData and
     * ConstellationData below use the same three-field layout with their own id first.
     */
    data class GenderData(
        var gender_id : Int, // 성별 아이디
        var title : String, // 성별 제목
        var sort : Int //정렬 순서
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(gender_id)
            parcel.writeString(title)
            parcel.writeInt(sort)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<GenderData> {
            override fun createFromParcel(parcel: Parcel): GenderData {
                // The three reads are constructor arguments evaluated left to right, matching the
                // id, title, sort order used by writeToParcel.
                return GenderData(parcel.readInt(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<GenderData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GenderData> = Creator()
        }
    }

    /**
     * Same int, string, int layout as GenderData, with residence_id first.
     */
    data class ResidenceData(
        var residence_id : Int, // 거주지 아이디
        var title : String, //거주지 제목
        var sort : Int //정렬 순서
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(this.residence_id)
            parcel.writeString(this.title)
            parcel.writeInt(this.sort)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<ResidenceData> {
            override fun createFromParcel(parcel: Parcel): ResidenceData {
                // A null title in the parcel fails here through !! with a NullPointerException.
                return ResidenceData(parcel.readInt(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<ResidenceData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResidenceData> = Creator()
        }
    }

    /**
     * Same layout as GenderData, keyed by education_id.
     */
    data class EducationData(
        var education_id : Int, // 학력id
        var title : String, //학력 제목
        var sort : Int // 정렬 순서
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(this.education_id)
            parcel.writeString(this.title)
            parcel.writeInt(this.sort)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<EducationData> {
            override fun createFromParcel(parcel: Parcel): EducationData {
                return EducationData(parcel.readInt(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<EducationData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EducationData> = Creator()
        }
    }

    /**
     * Same layout as GenderData, keyed by constellation_id.
     */
    data class ConstellationData(
        var constellation_id : Int, // 별자리 id
        var title : String, // 별자리 제목
        var sort : Int // 정렬 순서
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(this.constellation_id)
            parcel.writeString(this.title)
            parcel.writeInt(this.sort)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<ConstellationData> {
            override fun createFromParcel(parcel: Parcel): ConstellationData {
                return ConstellationData(parcel.readInt(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<ConstellationData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConstellationData> = Creator()
        }
    }



    /**
     * The only element type with a list inside it: the parcel holds id, title, image and sort,
     * then the sub-sticker count and that many sub-sticker records.
     */
    data class StickerData(
        var id : Int, // 스티커 아이디
        var title : String, // 스티커 제목
        var image : String, // 스티커 이미지
        var sort : Int, // 정렬순서
        var sub_sticker_list : List<StickerSubData> // 서브 스티커 리스트
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(this.id)
            parcel.writeString(this.title)
            parcel.writeString(this.image)
            parcel.writeInt(this.sort)
            // Example: a sticker with two sub-stickers writes int id, two strings, int sort and
            // int 2, then a (string, int) pair twice.
            parcel.writeInt(this.sub_sticker_list.size)
            for(i in 0 until this.sub_sticker_list.size) {
                this.sub_sticker_list[i].writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<StickerData> {
            override fun createFromParcel(parcel: Parcel): StickerData {
                // The fields are read into locals first so that the reads happen in a clear order
                // before the list loop. The strings stay nullable until the !! at construction.
                val id = parcel.readInt()
                val title = parcel.readString()
                val image = parcel.readString()
                val sort = parcel.readInt()
                // Reading stops after exactly this many sub-stickers, which leaves the parcel at
                // the next sticker or at whatever the outer data wrote next.
                var subStickerLen = parcel.readInt()
                val tmpSubStickerList = ArrayList<StickerSubData>(subStickerLen)
                while(subStickerLen != 0) {
                    tmpSubStickerList.add(StickerSubData.CREATOR.createFromParcel(parcel))
                    subStickerLen--
                }
                // !! on title and image throws if either was read as null, and by then the whole
                // sticker, including its sub-stickers, has already been consumed.
                return StickerData(id, title!!, image!!, sort, tmpSubStickerList)
            }

            override fun newArray(size: Int): Array<StickerData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StickerData> = Creator()
        }

    }

    /**
     * Parceled as string image then int sort, with no count or id of its own; the parent
     * StickerData supplies the count.
     */
    data class StickerSubData(
        var image : String, // 서브 스티커 이미지
        var sort : Int // 정렬
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.image)
            parcel.writeInt(this.sort)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<StickerSubData> {
            override fun createFromParcel(parcel: Parcel): StickerSubData {
                // Reads image before sort, the same order writeToParcel uses.
                return StickerSubData(parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<StickerSubData?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StickerSubData> = Creator()
        }
    }
}
