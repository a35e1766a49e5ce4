/*
 * Reply of the member's own profile: the base code and message plus nullable MyData, which
 * HomeFragment stores as myData only when the code is STATUS_OK.
 */
package com.dorlatia.network.response

/**
 * The member's own profile; MyData is also kept in PreferencesUtil as JSON.
 */
data class PreviewMydataResponse(var data: MyData?) : BaseResponse() {

    data class MyData(
        var nickname: String?,
        var first: String?,
        var last: String?,
        var gender: Int,
        var residence: Int,
        var education: Int,
        var constellation: Int,
        var email: String?,
        var birthday: String?,
        var height: Int,
        var job: String?,
        var introduction: String?,
        var photos: List<String>,
        var age: Int,
        var be_favorite: Int,
        var be_watched: Int,
        var level: Int
    )
}
