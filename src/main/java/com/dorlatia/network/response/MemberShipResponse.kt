/*
 * Reply carrying the base code and message plus one member's account, timestamps and photo list,
 * all nullable.
 */
package com.dorlatia.network.response

data class MemberShipResponse(var data: MemberShipData?) : BaseResponse() {

    data class MemberShipData(
        var account: String?,
        var create_time: String?,
        var authenticate_time: String?,
        var last_login_time: String?,
        var expire_time: String?,
        var photos: List<String>?
    )
}
