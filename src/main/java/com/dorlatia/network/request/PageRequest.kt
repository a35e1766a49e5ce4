/*
 * Open paging parameters: page defaults to 1 and max_record defaults to
 * Constants.Network.PAGE_MAX_RECORD.
 */
package com.dorlatia.network.request

import com.dorlatia.utils.Constants

open class PageRequest(
    var page: Int = 1,
    var max_record: Int = Constants.Network.PAGE_MAX_RECORD
)
