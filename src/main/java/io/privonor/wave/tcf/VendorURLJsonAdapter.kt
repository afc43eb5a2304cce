/*
 * Converts VendorURL to and from JSON with Moshi. fromJson collects the three keys in any order
 * and skips unknown ones. After the object closes, it requires langId and privacy and builds
 * VendorURL directly, because no property has a default. toJson writes all three keys in
 * declaration order.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.privonor.wave.ad.AdapterToStringHelper

class VendorURLJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VendorURL>() {
  /**
   * Index order here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("langId", "privacy", "legIntClaim")

  /**
   * Shared by langId and privacy; both branches reject JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "langId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "legIntClaim")

  override fun toString(): String =
      AdapterToStringHelper.toStringOf(31, "GeneratedJsonAdapter(VendorURL)")

  override fun fromJson(reader: JsonReader): VendorURL {
    reader.beginObject()
    var langId: String? = null
    var privacy: String? = null
    var legIntClaim: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> langId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("langId", "langId", reader)

        1 -> privacy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy", "privacy", reader)

        // legIntClaim accepts null and stays null when the key is absent.
        2 -> legIntClaim = nullableStringAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent required keys are reported here, after endObject, as missingProperty; an explicit
    // null was already rejected inside the loop.
    return VendorURL(
        langId = langId ?: throw Util.missingProperty("langId", "langId", reader),
        privacy = privacy ?: throw Util.missingProperty("privacy", "privacy", reader),
        legIntClaim = legIntClaim
    )
  }

  /**
   * Throws on a null VendorURL instead of writing JSON null; use nullSafe() for nullable values.
   */
  override fun toJson(writer: JsonWriter, value: VendorURL?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("langId")
    stringAdapter.toJson(writer, value.langId)
    writer.name("privacy")
    stringAdapter.toJson(writer, value.privacy)
    writer.name("legIntClaim")
    nullableStringAdapter.toJson(writer, value.legIntClaim)
    writer.endObject()
  }
}
