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

class VerificationJsonAdapter(
  joshi: c0,
) : j0<Verification>() {
  private val options: p0 = o0.a("vendor", "javascriptResource", "verificationParameters")

  /**
   * One nullable-string adapter serves all three properties.
   */
  private val stringAdapter: j0<String?> = joshi.a(String::class.java, emptySet(), "vendor")

  @Volatile
  private var constructor: Constructor<Verification>? = null

  /**
   * 34 is the exact length of "GeneratedJsonAdapter(Verification)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("Verification").append(')')
  }

  override fun fromJson(
    reader: r0,
  ): Verification {
    reader.b()

    var vendor: String? = null
    var javascriptResource: String? = null
    var verificationParameters: String? = null
    // Bits 0 to 2 track vendor, javascriptResource and verificationParameters. Each is cleared
    // when its key is read, even with a null value.
    var mask0 = -1
    while (reader.f()) {
      when (reader.a(options)) {
        -1 -> {
          reader.r()
          reader.s()
        }
        0 -> {
          vendor = stringAdapter.fromJson(reader)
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

    reader.d()

    // 0xfffffff8 means all three bits are clear, so every key was present. Any absent key goes
    // through the reflective constructor, which applies that property's default.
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
          // Three Strings, the Int mask, then one trailing parameter. This must match the
          // constructor declared for Verification.
          val paramTypes =
            arrayOf(
              String::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              f.d_3,
            )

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
    writer: b1,
    value: Verification?,
  ) {
    val value = Objects.requireNonNull<Verification>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.b()
    writer.a("vendor")
    stringAdapter.toJson(writer, value.vendor)
    writer.a("javascriptResource")
    stringAdapter.toJson(writer, value.javascriptResource)
    writer.a("verificationParameters")
    stringAdapter.toJson(writer, value.verificationParameters)
    writer.e()
  }
}
