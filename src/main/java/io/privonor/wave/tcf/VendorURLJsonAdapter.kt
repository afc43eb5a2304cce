package io.privonor.wave.tcf

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.joshi.internal.f
import io.privonor.wave.ad.AdapterToStringHelper

/**
 * Adapter for VendorURL. Required fields that are explicitly null throw while being read, and
 * missing ones throw when the object is built.
 */
class VendorURLJsonAdapter(
  joshi: c0,
) : j0<VendorURL>() {
  /**
   * Positions 0 to 2 are the indices matched in fromJson.
   */
  private val options: p0 = o0.a("langId", "privacy", "legIntClaim")

  /**
   * Shared by langId and privacy.
   */
  private val stringAdapter: j0<String> = joshi.a(String::class.java, emptySet(), "langId")

  private val nullableStringAdapter: j0<String?> = joshi.a(String::class.java, emptySet(),
      "legIntClaim")

  /**
   * 31 is the length of "GeneratedJsonAdapter(VendorURL)".
   */
  override fun toString(): String =
      AdapterToStringHelper.createString(31, "GeneratedJsonAdapter(VendorURL)", "toString(...)")

  override fun fromJson(reader: r0): VendorURL {
    reader.b()
    var langId: String? = null
    var privacy: String? = null
    var legIntClaim: String? = null
    while (reader.f()) {
      when (reader.a(options)) {
        0 -> langId = stringAdapter.fromJson(reader) ?: throw f.b("langId", "langId", reader)

        1 -> privacy = stringAdapter.fromJson(reader) ?: throw f.b("privacy", "privacy", reader)

        2 -> legIntClaim = nullableStringAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.r()
          reader.s()
        }
      }
    }
    reader.d()
    // Reached only after the whole object has been consumed, so a missing field is reported after
    // reading ends.
    return VendorURL(
        langId = langId ?: throw f.a("langId", "langId", reader),
        privacy = privacy ?: throw f.a("privacy", "privacy", reader),
        legIntClaim = legIntClaim
    )
  }

  override fun toJson(writer: b1, value: VendorURL?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.b()
    writer.a("langId")
    stringAdapter.toJson(writer, value.langId)
    writer.a("privacy")
    stringAdapter.toJson(writer, value.privacy)
    writer.a("legIntClaim")
    nullableStringAdapter.toJson(writer, value.legIntClaim)
    writer.e()
  }
}
