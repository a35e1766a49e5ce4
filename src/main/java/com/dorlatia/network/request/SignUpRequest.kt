/*
 * Pairs a project_id with a para string, and both are required.
 */
package com.dorlatia.network.request

data class SignUpRequest(var project_id: String, var para: String)
