package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

import java.lang.reflect.Constructor
import java.util.Objects

class VastMediaFileJsonAdapter(
  joshi: c0,
) : j0<VastMediaFile>() {
  /**
   * Branch numbers in fromJson are positions in this list, so its order must stay in step with the
   * when below.
   */
  private val options: p0 = o0.a(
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

  private val stringAdapter: j0<String> = joshi.a(String::class.java, emptySet(), "value")

  private val nullableStringAdapter: j0<String?> = joshi.a(String::class.java, emptySet(), "id")

  private val intAdapter: j0<Int> = joshi.a(Int::class.java, emptySet(), "bitrate")

  private val booleanAdapter: j0<Boolean> = joshi.a(Boolean::class.java, emptySet(), "scalable")

  /**
   * Volatile so a constructor found on one thread is seen by others. Two threads may both do the
   * lookup, and each stores an equivalent constructor.
   */
  @Volatile
  private var constructor: Constructor<VastMediaFile>? = null

  /**
   * 35 is the exact length of "GeneratedJsonAdapter(VastMediaFile)": 21 + 13 + 1.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("VastMediaFile").append(')')
  }

  override fun fromJson(
    reader: r0,
  ): VastMediaFile {
    reader.b()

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

    // One bit per constructor parameter, all set at the start; a cleared bit means that parameter
    // was read. Only bits 10 (mediaLocalPath) and 11 (duration) are ever cleared, because only
    // those two have defaults.
    var mask0 = -1
    while (reader.f()) {
      when (reader.a(options)) {
        -1 -> {
          reader.r()
          reader.s()
        }
        0 -> {
          value = stringAdapter.fromJson(reader)
          // A present key with a null value is rejected. The same rule holds for bitrate, width,
          // height, scalable and maintainAspectRatio.
          if (value == null) {
            throw f.b("value_", "value", reader)
          }
        }
        1 -> id = nullableStringAdapter.fromJson(reader)
        2 -> delivery = nullableStringAdapter.fromJson(reader)
        3 -> type = nullableStringAdapter.fromJson(reader)
        4 -> {
          bitrate = intAdapter.fromJson(reader)
          if (bitrate == null) {
            throw f.b("bitrate", "bitrate", reader)
          }
        }
        5 -> {
          width = intAdapter.fromJson(reader)
          if (width == null) {
            throw f.b("width", "width", reader)
          }
        }
        6 -> {
          height = intAdapter.fromJson(reader)
          if (height == null) {
            throw f.b("height", "height", reader)
          }
        }
        7 -> {
          scalable = booleanAdapter.fromJson(reader)
          if (scalable == null) {
            throw f.b("scalable", "scalable", reader)
          }
        }
        8 -> {
          maintainAspectRatio = booleanAdapter.fromJson(reader)
          if (maintainAspectRatio == null) {
            throw f.b("maintainAspectRatio", "maintainAspectRatio", reader)
          }
        }
        9 -> apiFramework = nullableStringAdapter.fromJson(reader)
        10 -> {
          mediaLocalPath = nullableStringAdapter.fromJson(reader)
          // Cleared even when the value read is null, so an explicit null reaches the constructor
          // instead of the default.
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // A null duration is rejected rather than falling back to 0.
          duration = intAdapter.fromJson(reader) ?: throw f.b("duration", "duration", reader)

          // Clear the bit so the constructor uses the read value instead of the default.
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
      }
    }

    reader.d()

    // 0xfffff3ff means bits 10 and 11 are both clear, so every parameter was read and the plain
    // constructor can be called without defaults.
    if (mask0 == 0xfffff3ff.toInt()) {
      if (value == null) {
        throw f.a("value_", "value", reader)
      }
      if (bitrate == null) {
        throw f.a("bitrate", "bitrate", reader)
      }
      if (width == null) {
        throw f.a("width", "width", reader)
      }
      if (height == null) {
        throw f.a("height", "height", reader)
      }
      if (scalable == null) {
        throw f.a("scalable", "scalable", reader)
      }
      if (maintainAspectRatio == null) {
        throw f.a("maintainAspectRatio", "maintainAspectRatio", reader)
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
          // The 12 property types, then the Int mask and one trailing parameter. This must match
          // the constructor declared for VastMediaFile exactly, or getDeclaredConstructor throws
          // NoSuchMethodException.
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
              f.d_3,
            )

          val ctor = VastMediaFile::class.java.getDeclaredConstructor(*paramTypes)
          constructor = ctor
          ctor
        } else {
          localCtor
        }
      // The mask covers only the two defaulted fields, so missing required keys still throw here
      // as in the direct branch.
      if (value == null) {
        throw f.a("value_", "value", reader)
      }
      if (bitrate == null) {
        throw f.a("bitrate", "bitrate", reader)
      }
      if (width == null) {
        throw f.a("width", "width", reader)
      }
      if (height == null) {
        throw f.a("height", "height", reader)
      }
      if (scalable == null) {
        throw f.a("scalable", "scalable", reader)
      }
      if (maintainAspectRatio == null) {
        throw f.a("maintainAspectRatio", "maintainAspectRatio", reader)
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

  override fun toJson(
    writer: b1,
    value: VastMediaFile?,
  ) {
    // A null value throws NullPointerException with this message.
    val value = Objects.requireNonNull<VastMediaFile>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.b()
    writer.a("value")
    stringAdapter.toJson(writer, value.value)
    writer.a("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.a("delivery")
    nullableStringAdapter.toJson(writer, value.delivery)
    writer.a("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.a("bitrate")
    intAdapter.toJson(writer, value.bitrate)
    writer.a("width")
    intAdapter.toJson(writer, value.width)
    writer.a("height")
    intAdapter.toJson(writer, value.height)
    writer.a("scalable")
    booleanAdapter.toJson(writer, value.scalable)
    writer.a("maintainAspectRatio")
    booleanAdapter.toJson(writer, value.maintainAspectRatio)
    writer.a("apiFramework")
    nullableStringAdapter.toJson(writer, value.apiFramework)
    writer.a("mediaLocalPath")
    nullableStringAdapter.toJson(writer, value.mediaLocalPath)
    writer.a("duration")
    intAdapter.toJson(writer, value.duration)
    writer.e()
  }
}
