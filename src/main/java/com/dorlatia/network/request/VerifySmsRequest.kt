/*
 * Pairs a mobile number with a verification code in a mutable data class extending BaseRequest.
 */
package com.dorlatia.network.request

data class VerifySmsRequest(
        var mobile: String,
        var verify_code: String): BaseRequest()
