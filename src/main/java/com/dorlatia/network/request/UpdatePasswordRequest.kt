/*
 * Carries a new password and its confirmation; unlike the other two requests, it does not extend
 * BaseRequest.
 */
package com.dorlatia.network.request

data class UpdatePasswordRequest(
        var new_password: String,
        var confirm_password: String)
