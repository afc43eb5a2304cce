/*
 * Converts Vendor objects to and from JSON objects with Moshi. fromJson reads keys in any order
 * into local nullable variables and skips unknown keys. Each value goes through a per-type adapter
 * that is taken from the Moshi instance when the adapter is built. Once the object closes,
 * fromJson checks the required fields. It then builds the Vendor through the primary constructor,
 * or through Kotlin's synthetic defaults constructor when either defaulted flag was absent; that
 * constructor is found by reflection and cached. toJson writes every property under the same
 * names, in declaration order.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.privonor.wave.ad.AdapterToStringHelper

import java.lang.reflect.Constructor

class VendorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Vendor>() {
  /**
   * A name's position in this list is the index selectName returns, so the when branches in
   * fromJson must use the same order. The order also follows the Vendor constructor parameters,
   * which the mask bit numbers rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "name",
      "purposes",
      "legIntPurposes",
      "flexiblePurposes",
      "specialPurposes",
      "features",
      "specialFeatures",
      "cookieMaxAgeSeconds",
      "usesCookies",
      "cookieRefresh",
      "usesNonCookieAccess",
      "dataRetention",
      "urls",
      "dataDeclaration",
      "deviceStorageDisclosureUrl",
      "enabled",
      "legIntEnabled"
    )

  /**
   * The third argument names the property in error messages; this primitive Int adapter serves
   * only id.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * One adapter serves all seven List<Int> properties; none of their branches rejects null, so a
   * JSON null leaves that property null.
   */
  private val intListAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "purposes")

  /**
   * A boxed Int, so cookieMaxAgeSeconds can hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "cookieMaxAgeSeconds")

  /**
   * Shared by the five Boolean properties; each of their branches turns a null result into an
   * unexpectedNull error.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "usesCookies")

  private val dataRetentionAdapter: JsonAdapter<DataRetention?> =
      moshi.adapter(DataRetention::class.java, emptySet(), "dataRetention")

  private val vendorUrlListAdapter: JsonAdapter<List<VendorURL>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VendorURL::class.java), emptySet(), "urls")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "deviceStorageDisclosureUrl")

  @Volatile
  private var constructorCache: Constructor<Vendor>? = null

  /**
   * 28 is the character count of the label string.
   */
  override fun toString(): String =
      AdapterToStringHelper.toStringOf(28, "GeneratedJsonAdapter(Vendor)")

  override fun fromJson(reader: JsonReader): Vendor {
    reader.beginObject()
    var id: Int? = null
    var name: String? = null
    var purposes: List<Int>? = null
    var legIntPurposes: List<Int>? = null
    var flexiblePurposes: List<Int>? = null
    var specialPurposes: List<Int>? = null
    var features: List<Int>? = null
    var specialFeatures: List<Int>? = null
    var cookieMaxAgeSeconds: Int? = null
    var usesCookies: Boolean? = null
    var cookieRefresh: Boolean? = null
    var usesNonCookieAccess: Boolean? = null
    var dataRetention: DataRetention? = null
    var urls: List<VendorURL>? = null
    var dataDeclaration: List<Int>? = null
    var deviceStorageDisclosureUrl: String? = null
    // Both flags start as false rather than null, so they can be handed to the reflective
    // constructor even when unread; there the mask makes Vendor ignore them and use its own
    // defaults.
    var enabled: Boolean? = false
    var legIntEnabled: Boolean? = false
    // -1 has all 32 bits set, and each set bit marks the constructor parameter at that index as
    // still needing its default. Only bits 16 and 17 are ever cleared.
    var mask: Int = -1
    while (reader.hasNext()) {
      // selectName returns the option index of the next key, or -1 for a key not in options.
      when (reader.selectName(options)) {
        // A key that is present with a JSON null fails here at once; a key that is absent is
        // caught only after endObject, as missingProperty.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)

        2 -> purposes = intListAdapter.fromJson(reader)

        3 -> legIntPurposes = intListAdapter.fromJson(reader)

        4 -> flexiblePurposes = intListAdapter.fromJson(reader)

        5 -> specialPurposes = intListAdapter.fromJson(reader)

        6 -> features = intListAdapter.fromJson(reader)

        7 -> specialFeatures = intListAdapter.fromJson(reader)

        8 -> cookieMaxAgeSeconds = nullableIntAdapter.fromJson(reader)

        9 -> usesCookies = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("usesCookies", "usesCookies", reader)

        10 -> cookieRefresh = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("cookieRefresh", "cookieRefresh", reader)

        11 -> usesNonCookieAccess = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("usesNonCookieAccess", "usesNonCookieAccess", reader)

        12 -> dataRetention = dataRetentionAdapter.fromJson(reader)

        13 -> urls = vendorUrlListAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("urls", "urls", reader)

        14 -> dataDeclaration = intListAdapter.fromJson(reader)

        15 -> deviceStorageDisclosureUrl = nullableStringAdapter.fromJson(reader)

        16 -> {
          enabled = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("enabled", "enabled", reader)

          // Clears bit 16, the parameter index of enabled, to mark it as supplied: -1 becomes
          // 0xFFFEFFFF.
          mask = mask and 0xFFFEFFFF.toInt()
        }
        17 -> {
          legIntEnabled = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("legIntEnabled", "legIntEnabled", reader)
          // Clears bit 17 for legIntEnabled; once both flags are read, the mask is 0xFFFCFFFF.
          mask = mask and 0xFFFDFFFF.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value lets extra JSON properties pass without error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask matches only when both flags were read. For example, JSON with only enabled leaves
    // 0xFFFEFFFF, so the else branch runs and Vendor's default false fills legIntEnabled.
    if (mask == 0xFFFCFFFF.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Vendor(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          purposes = purposes,
          legIntPurposes = legIntPurposes,
          flexiblePurposes = flexiblePurposes,
          specialPurposes = specialPurposes,
          features = features,
          specialFeatures = specialFeatures,
          cookieMaxAgeSeconds = cookieMaxAgeSeconds,
          usesCookies = usesCookies ?: throw Util.missingProperty("usesCookies", "usesCookies", reader),
          cookieRefresh = cookieRefresh ?: throw Util.missingProperty("cookieRefresh", "cookieRefresh", reader),
          usesNonCookieAccess = usesNonCookieAccess ?: throw Util.missingProperty("usesNonCookieAccess",
              "usesNonCookieAccess", reader),
          dataRetention = dataRetention,
          urls = urls ?: throw Util.missingProperty("urls", "urls", reader),
          dataDeclaration = dataDeclaration,
          deviceStorageDisclosureUrl = deviceStorageDisclosureUrl,
          enabled = enabled!!,
          legIntEnabled = legIntEnabled!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Vendor> = this.constructorCache ?:
          Vendor::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, Int::class.javaObjectType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          DataRetention::class.java, List::class.java, List::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      // Arguments follow Vendor's parameter order, then the mask, whose set bits tell the
      // synthetic constructor which defaults to apply, then null for the marker. Adding or
      // reordering Vendor properties needs matching changes here, in the type list above, in
      // options and in the mask constants.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          purposes,
          legIntPurposes,
          flexiblePurposes,
          specialPurposes,
          features,
          specialFeatures,
          cookieMaxAgeSeconds,
          usesCookies ?: throw Util.missingProperty("usesCookies", "usesCookies", reader),
          cookieRefresh ?: throw Util.missingProperty("cookieRefresh", "cookieRefresh", reader),
          usesNonCookieAccess ?: throw Util.missingProperty("usesNonCookieAccess", "usesNonCookieAccess", reader),
          dataRetention,
          urls ?: throw Util.missingProperty("urls", "urls", reader),
          dataDeclaration,
          deviceStorageDisclosureUrl,
          enabled,
          legIntEnabled,
          mask,
          null
      )
    }
  }

  /**
   * Writes all eighteen keys in constructor order, each through the adapter fromJson reads it
   * with. Because enabled and legIntEnabled are always written, reading this output back takes the
   * direct constructor path.
   */
  override fun toJson(writer: JsonWriter, value: Vendor?) {
    // Callers holding a possibly null Vendor must wrap this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("purposes")
    intListAdapter.toJson(writer, value.purposes)
    writer.name("legIntPurposes")
    intListAdapter.toJson(writer, value.legIntPurposes)
    writer.name("flexiblePurposes")
    intListAdapter.toJson(writer, value.flexiblePurposes)
    writer.name("specialPurposes")
    intListAdapter.toJson(writer, value.specialPurposes)
    writer.name("features")
    intListAdapter.toJson(writer, value.features)
    writer.name("specialFeatures")
    intListAdapter.toJson(writer, value.specialFeatures)
    writer.name("cookieMaxAgeSeconds")
    nullableIntAdapter.toJson(writer, value.cookieMaxAgeSeconds)
    writer.name("usesCookies")
    booleanAdapter.toJson(writer, value.usesCookies)
    writer.name("cookieRefresh")
    booleanAdapter.toJson(writer, value.cookieRefresh)
    writer.name("usesNonCookieAccess")
    booleanAdapter.toJson(writer, value.usesNonCookieAccess)
    writer.name("dataRetention")
    dataRetentionAdapter.toJson(writer, value.dataRetention)
    writer.name("urls")
    vendorUrlListAdapter.toJson(writer, value.urls)
    writer.name("dataDeclaration")
    intListAdapter.toJson(writer, value.dataDeclaration)
    writer.name("deviceStorageDisclosureUrl")
    nullableStringAdapter.toJson(writer, value.deviceStorageDisclosureUrl)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value.enabled)
    writer.name("legIntEnabled")
    booleanAdapter.toJson(writer, value.legIntEnabled)
    writer.endObject()
  }
}
