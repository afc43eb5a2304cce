/*
 * Holds one vendor entry: required id, name, urls and three cookie flags, optional ID lists and
 * retention data, and two mutable switches that start off.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass

/**
 * The two var flags are the only properties with defaults, so JSON for a vendor may leave them
 * out.
 */
@JsonClass(generateAdapter = true)
data class Vendor(
    val id: Int,
    val name: String,
    val purposes: List<Int>?,
    val legIntPurposes: List<Int>?,
    val flexiblePurposes: List<Int>?,
    val specialPurposes: List<Int>?,
    val features: List<Int>?,
    val specialFeatures: List<Int>?,
    val cookieMaxAgeSeconds: Int?,
    val usesCookies: Boolean,
    val cookieRefresh: Boolean,
    val usesNonCookieAccess: Boolean,
    val dataRetention: DataRetention?,
    val urls: List<VendorURL>,
    val dataDeclaration: List<Int>?,
    val deviceStorageDisclosureUrl: String?,
    var enabled: Boolean = false,
    var legIntEnabled: Boolean = false,
)
