/*
 * Converts Verification to and from JSON with Moshi. fromJson reads the three nullable strings
 * through one shared adapter and clears bit 0, 1 or 2 of a mask as each key is seen. If all three
 * were present it calls the constructor directly. Otherwise it passes the mask to Kotlin's
 * default-argument constructor, which is looked up once by reflection and cached. toJson writes
 * all three keys.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor
import java.util.Objects

class VerificationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Verification>() {
  /**
   * Indices 0, 1 and 2 here match mask bits 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("vendor", "javascriptResource", "verificationParameters")

  /**
   * One nullable String adapter serves all three properties, so JSON null is accepted for each.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "vendor")

  /**
   * Volatile cache for the reflective constructor; concurrent first reads may each look it up,
   * with the same result.
   */
  @Volatile
  private var constructor: Constructor<Verification>? = null

  /**
   * 34 is the exact length of the text: 21 + 12 for "Verification" + 1.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("Verification").append(')')
  }

  override fun fromJson(
    reader: JsonReader,
  ): Verification {
    reader.beginObject()

    var vendor: String? = null
    var javascriptResource: String? = null
    var verificationParameters: String? = null
    // A set bit marks a parameter whose default should apply, and every bit starts set.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          vendor = stringAdapter.fromJson(reader)
          // The bit is cleared even for JSON null, because null is a valid value for a key that is
          // present.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          javascriptResource = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          verificationParameters = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }

    reader.endObject()

    // 0xfffffff8 has bits 0 to 2 clear, which means all three keys appeared. Example: JSON with
    // only vendor leaves mask0 at 0xfffffffe, with bits 1 and 2 set, so the reflective path uses
    // the null defaults for the other two.
    if (mask0 == 0xfffffff8.toInt()) {
      // Call the un-mangled constructor.
      return Verification(
        vendor = vendor,
        javascriptResource = javascriptResource,
        verificationParameters = verificationParameters,
      )
    } else {
      // Find the ctor if we haven't found it yet.
      val localCtor = constructor

      val result =
        if (localCtor == null) {
          // Three String parameters in the constructor's order, then the int mask and the marker;
          // the marker argument is passed as null.
          val paramTypes =
            arrayOf(
              String::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER,
            )

          // Throws NoSuchMethodException if Verification's properties change and this type list
          // does not.
          val ctor = Verification::class.java.getDeclaredConstructor(*paramTypes)
          constructor = ctor
          ctor
        } else {
          localCtor
        }

      // Call the constructor using defaults if not all arguments are present.
      return result.newInstance(
        vendor,
        javascriptResource,
        verificationParameters,
        mask0,
        null,
      )
    }
  }

  override fun toJson(
    writer: JsonWriter,
    value: Verification?,
  ) {
    // A null Verification throws NullPointerException unless the adapter is wrapped with
    // nullSafe(); the keys are then written in options order.
    val value = Objects.requireNonNull<Verification>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("vendor")
    stringAdapter.toJson(writer, value.vendor)
    writer.name("javascriptResource")
    stringAdapter.toJson(writer, value.javascriptResource)
    writer.name("verificationParameters")
    stringAdapter.toJson(writer, value.verificationParameters)
    writer.endObject()
  }
}
