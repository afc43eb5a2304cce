/*
 * Names a data category by numeric id, with a description.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DataCategory(
    val id: Int,
    val name: String,
    val description: String,
)
