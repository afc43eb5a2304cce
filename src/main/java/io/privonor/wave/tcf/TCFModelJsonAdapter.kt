/*
 * Reads and writes TCFModel as a JSON object with the keys tcf and tcfConfig. fromJson records in
 * mask0 whether tcfConfig appeared. If it did, the ordinary constructor receives the parsed value,
 * even an explicit null. If it did not, a cached reflective defaults constructor lets TCFModel
 * apply its own default. tcf is required and must not be null.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.privonor.wave.api.config.service.v1.TCF
import java.lang.reflect.Constructor

class TCFModelJsonAdapter(moshi: Moshi) : JsonAdapter<TCFModel>() {
    /**
     * Index 1 selects tcfConfig, which matches bit 1 in mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tcf", "tcfConfig")

    private val tCFAdapter: JsonAdapter<TCF> = moshi.adapter(TCF::class.java, emptySet(), "tcf")

    private val nullableTCFConfigAdapter: JsonAdapter<TCFConfig?> = moshi.adapter(TCFConfig::class.java, emptySet(), "tcfConfig")

    @Volatile
    private var cachedConstructor: Constructor<TCFModel>? = null

    override fun fromJson(reader: JsonReader): TCFModel {
        var result: TCFModel
        reader.beginObject()
        var tcf: TCF? = null
        var tcfConfig: TCFConfig? = null
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    tcf = tCFAdapter.fromJson(reader)
                    if (tcf == null) {
                        throw Util.unexpectedNull("tcf", "tcf", reader)
                    }
                }
                1 -> {
                    tcfConfig = nullableTCFConfigAdapter.fromJson(reader)
                    // Bit 1 (0x2) marks the second constructor parameter; -1 and not 0x2 gives -3.
                    // The bit is cleared even for a JSON null, because the key was present.
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // For example, a body containing only tcf leaves mask0 at -1 and takes the else branch.
        result = if (mask0 == -3) {
            result = TCFModel(
                    tcf ?: throw Util.missingProperty("tcf", "tcf", reader),
                    tcfConfig,
            )
            result
        } else {
            // The expected parameters are TCF, TCFConfig, the int mask and the marker; with mask0
            // = -1, the declared default for tcfConfig, null, replaces the argument.
            var cachedConstructor = cachedConstructor
            if (cachedConstructor == null) {
                cachedConstructor = TCFModel::class.java.getDeclaredConstructor(
                        TCF::class.java,
                        TCFConfig::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.cachedConstructor = cachedConstructor
            }
            // A missing tcf still fails with missingProperty before the reflective call.
            cachedConstructor.newInstance(
                    tcf ?: throw Util.missingProperty("tcf", "tcf", reader),
                    tcfConfig,
                    mask0,
                null,
            )
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: TCFModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tcf")
        tCFAdapter.toJson(writer, value.tcf)
        writer.name("tcfConfig")
        nullableTCFConfigAdapter.toJson(writer, value.tcfConfig)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TCFModel)"

}
