/*
 * Request body that pairs a member_id with an integer method value.
 */
package com.dorlatia.network.request

data class MethodRequest(var member_id: Int, var method: Int)
