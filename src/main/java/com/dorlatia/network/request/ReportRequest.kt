/*
 * Pairs a member_id with an integer method for a report.
 */
package com.dorlatia.network.request

data class ReportRequest(
    var member_id: Int,
    var method: Int
)
