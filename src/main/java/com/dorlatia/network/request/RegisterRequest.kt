/*
 * Holds the registration form as a data class extending BaseRequest, where email, image_2 and
 * image_3 default to empty strings and all other fields must be given.
 */
package com.dorlatia.network.request

data class RegisterRequest(
    var mobile: String,
    var password: String,
    var nickname: String,
    var gender: Int,
    var birthday: String,
    var job: String,
    var email: String = "",
    var height: Int,
    var residence: Int,
    var education: Int,
    var constellation: Int,
    var introduction: String,
    var image_1: String,
    var image_2: String = "",
    var image_3: String = ""
) : BaseRequest()
