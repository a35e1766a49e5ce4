/*
 * Request body that identifies one member by its integer member_id.
 */
package com.dorlatia.network.request

data class MemberRequest(var member_id: Int)
