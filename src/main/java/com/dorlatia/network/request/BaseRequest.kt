/*
 * Open base class that gives every request body extending it an app_id field, which defaults to 1.
 */
package com.dorlatia.network.request

open class BaseRequest(
    var app_id: Int = 1
)
