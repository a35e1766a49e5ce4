/*
 * Holds a mobile number, and is_product defaults to Constants.Network.IS_PRODUCT.
 */
package com.dorlatia.network.request

import com.dorlatia.utils.Constants

data class SendSmsRequest(
    var mobile: String,
    var is_product: Boolean = Constants.Network.IS_PRODUCT
) : BaseRequest()
