package com.dorlatia.network.request

/**
 * is_product is true unless the caller passes false.
 */
data class SendSmsRequest(
    var mobile: String,
    var is_product: Boolean = true
) : BaseRequest()
