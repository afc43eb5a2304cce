/*
 * Converts VastMediaFile to and from JSON objects with Moshi. fromJson reads keys in any order
 * into nullable locals and rejects JSON null for non-null properties as it goes. It reports absent
 * required properties only after the object ends. A bit mask records whether the two defaulted
 * properties were seen: if both were, the plain constructor is called; otherwise Kotlin's
 * default-argument constructor is looked up once by reflection, cached in a volatile field, and
 * given the mask. toJson writes all twelve properties in the same key order.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor
import java.util.Objects

class VastMediaFileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VastMediaFile>() {
  /**
   * Key order sets the index that selectName returns, and the when branches in fromJson depend on
   * it: index 10 is mediaLocalPath and 11 is duration, matching bits 10 and 11 of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "value",
    "id",
    "delivery",
    "type",
    "bitrate",
    "width",
    "height",
    "scalable",
    "maintainAspectRatio",
    "apiFramework",
    "mediaLocalPath",
    "duration",
  )

  /**
   * Delegate adapters are fetched once, when this adapter is built, so a Moshi instance that lacks
   * one fails here rather than on the first read; the last argument names the property in lookup
   * errors.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "value")

  /**
   * Shared by id, delivery, type, apiFramework and mediaLocalPath; JSON null passes through as
   * null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Shared by bitrate, width, height and duration; each branch checks the result for JSON null
   * itself.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "bitrate")

  /**
   * Shared by scalable and maintainAspectRatio.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "scalable")

  /**
   * Caches the reflective constructor for the defaults path. Volatile makes a lookup on one thread
   * visible to others, and a race only repeats the lookup with the same result.
   */
  @Volatile
  private var constructor: Constructor<VastMediaFile>? = null

  /**
   * Capacity 35 is the exact length of the text: 21 for "GeneratedJsonAdapter(", 13 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("VastMediaFile").append(')')
  }

  override fun fromJson(
    reader: JsonReader,
  ): VastMediaFile {
    reader.beginObject()

    // Required properties start as null so an absent key can be told apart from a real value;
    // duration instead starts at its default 0, and its presence is tracked by the mask.
    var value: String? = null
    var id: String? = null
    var delivery: String? = null
    var type: String? = null
    var bitrate: Int? = null
    var width: Int? = null
    var height: Int? = null
    var scalable: Boolean? = null
    var maintainAspectRatio: Boolean? = null
    var apiFramework: String? = null
    var mediaLocalPath: String? = null
    var duration = 0

    // Every bit starts set, and a set bit tells the default-argument constructor to use that
    // parameter's default; only the branches for mediaLocalPath and duration clear bits.
    var mask0 = -1
    // A repeated key overwrites the earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key is consumed together with its whole value, nested objects included, and
          // ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          value = stringAdapter.fromJson(reader)
          // A key present with JSON null fails at once; an absent key is caught only after
          // endObject.
          if (value == null) {
            throw Util.unexpectedNull("value_", "value", reader)
          }
        }
        1 -> id = nullableStringAdapter.fromJson(reader)
        2 -> delivery = nullableStringAdapter.fromJson(reader)
        3 -> type = nullableStringAdapter.fromJson(reader)
        4 -> {
          bitrate = intAdapter.fromJson(reader)
          if (bitrate == null) {
            throw Util.unexpectedNull("bitrate", "bitrate", reader)
          }
        }
        5 -> {
          width = intAdapter.fromJson(reader)
          if (width == null) {
            throw Util.unexpectedNull("width", "width", reader)
          }
        }
        6 -> {
          height = intAdapter.fromJson(reader)
          if (height == null) {
            throw Util.unexpectedNull("height", "height", reader)
          }
        }
        7 -> {
          scalable = booleanAdapter.fromJson(reader)
          if (scalable == null) {
            throw Util.unexpectedNull("scalable", "scalable", reader)
          }
        }
        8 -> {
          maintainAspectRatio = booleanAdapter.fromJson(reader)
          if (maintainAspectRatio == null) {
            throw Util.unexpectedNull("maintainAspectRatio", "maintainAspectRatio", reader)
          }
        }
        9 -> apiFramework = nullableStringAdapter.fromJson(reader)
        10 -> {
          mediaLocalPath = nullableStringAdapter.fromJson(reader)
          // Clears only bit 10 (0x400), even when the value read is null, because null is a legal
          // value for a key that is present.
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)

          // Clear the bit so the constructor uses the read value instead of the default.
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
      }
    }

    reader.endObject()

    // 0xfffff3ff means bits 10 and 11 are both clear, so both defaulted properties were present.
    // Example: JSON with mediaLocalPath but no duration leaves mask0 at 0xfffffbff, so the else
    // branch runs and duration gets its default 0.
    if (mask0 == 0xfffff3ff.toInt()) {
      // These checks also narrow the locals to non-null types for the constructor call below.
      if (value == null) {
        throw Util.missingProperty("value_", "value", reader)
      }
      if (bitrate == null) {
        throw Util.missingProperty("bitrate", "bitrate", reader)
      }
      if (width == null) {
        throw Util.missingProperty("width", "width", reader)
      }
      if (height == null) {
        throw Util.missingProperty("height", "height", reader)
      }
      if (scalable == null) {
        throw Util.missingProperty("scalable", "scalable", reader)
      }
      if (maintainAspectRatio == null) {
        throw Util.missingProperty("maintainAspectRatio", "maintainAspectRatio", reader)
      }

      // Call the un-mangled constructor.
      return VastMediaFile(
        value = value,
        id = id,
        delivery = delivery,
        type = type,
        bitrate = bitrate,
        width = width,
        height = height,
        scalable = scalable,
        maintainAspectRatio = maintainAspectRatio,
        apiFramework = apiFramework,
        mediaLocalPath = mediaLocalPath,
        duration = duration,
      )
    } else {
      // Find the ctor if we haven't found it yet.
      val localCtor = constructor

      val result =
        if (localCtor == null) {
          // The types follow the constructor's parameters in order, then the int mask and the
          // marker. Int::class.java and Boolean::class.java resolve to the primitive int and
          // boolean classes, which match the non-null parameters.
          val paramTypes =
            arrayOf(
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              Int::class.java,
              Int::class.java,
              Int::class.java,
              Boolean::class.java,
              Boolean::class.java,
              String::class.java,
              String::class.java,
              Int::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER,
            )

          // getDeclaredConstructor throws NoSuchMethodException when this type list no longer
          // matches VastMediaFile's properties.
          val ctor = VastMediaFile::class.java.getDeclaredConstructor(*paramTypes)
          constructor = ctor
          ctor
        } else {
          localCtor
        }
      // These repeat the required checks of the direct path because they must pass before the
      // reflective call, which cannot take null for its primitive parameters.
      if (value == null) {
        throw Util.missingProperty("value_", "value", reader)
      }
      if (bitrate == null) {
        throw Util.missingProperty("bitrate", "bitrate", reader)
      }
      if (width == null) {
        throw Util.missingProperty("width", "width", reader)
      }
      if (height == null) {
        throw Util.missingProperty("height", "height", reader)
      }
      if (scalable == null) {
        throw Util.missingProperty("scalable", "scalable", reader)
      }
      if (maintainAspectRatio == null) {
        throw Util.missingProperty("maintainAspectRatio", "maintainAspectRatio", reader)
      }

      // Call the constructor using defaults if not all arguments are present.
      return result.newInstance(
        value,
        id,
        delivery,
        type,
        bitrate,
        width,
        height,
        scalable,
        maintainAspectRatio,
        apiFramework,
        mediaLocalPath,
        duration,
        mask0,
        null,
      )
    }
  }

  /**
   * Writes keys in the same order as options, so the output reads back through fromJson.
   */
  override fun toJson(
    writer: JsonWriter,
    value: VastMediaFile?,
  ) {
    // A null value throws NullPointerException with this message; writing null needs the adapter
    // wrapped with nullSafe().
    val value = Objects.requireNonNull<VastMediaFile>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("delivery")
    nullableStringAdapter.toJson(writer, value.delivery)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("bitrate")
    intAdapter.toJson(writer, value.bitrate)
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("scalable")
    booleanAdapter.toJson(writer, value.scalable)
    writer.name("maintainAspectRatio")
    booleanAdapter.toJson(writer, value.maintainAspectRatio)
    writer.name("apiFramework")
    nullableStringAdapter.toJson(writer, value.apiFramework)
    writer.name("mediaLocalPath")
    nullableStringAdapter.toJson(writer, value.mediaLocalPath)
    writer.name("duration")
    intAdapter.toJson(writer, value.duration)
    writer.endObject()
  }
}
