/*
 * Carries a message for a member, and type defaults to 2.
 */
package com.dorlatia.network.request

data class SendMessageRequest(
    var member_id: Int,
    var message: String,
    var type: Int = 2,
)
