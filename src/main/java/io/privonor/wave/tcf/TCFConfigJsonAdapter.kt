package io.privonor.wave.tcf

import io.privonor.joshi.Joshi
import io.privonor.joshi.JsonAdapter
import io.privonor.joshi.JsonOptions
import io.privonor.joshi.JsonOptionsFactory
import io.privonor.joshi.JsonReader
import io.privonor.joshi.JsonTypes
import io.privonor.joshi.JsonWriter

/**
 * Reads and writes TCFConfig. All four fields are required and none may be null, so any gap fails
 * the whole parse.
 */
class TCFConfigJsonAdapter(joshi: Joshi) : JsonAdapter<TCFConfig>() {
    private val options: JsonOptions = JsonOptionsFactory.of("additionalVendors", "googleVendors", "optInScreenMainDescription", "gvl")

    /**
     * Map keys stay as JSON strings. Values go through the adapter joshi returns for
     * AdditionalVendor.
     */
    private val mapOfStringAdditionalVendorAdapter: JsonAdapter<Map<String, AdditionalVendor>> = joshi.adapter(JsonTypes.newParameterizedType(Map::class.java, String::class.java, AdditionalVendor::class.java), emptySet(), "additionalVendors")

    /**
     * Each value is parsed by the adapter joshi returns for GoogleVendor, so one malformed vendor
     * fails the whole config.
     */
    private val mapOfStringGoogleVendorAdapter: JsonAdapter<Map<String, GoogleVendor>> = joshi.adapter(JsonTypes.newParameterizedType(Map::class.java, String::class.java, GoogleVendor::class.java), emptySet(), "googleVendors")

    private val stringAdapter: JsonAdapter<String> = joshi.adapter(String::class.java, emptySet(), "optInScreenMainDescription")

    private val gVLModelAdapter: JsonAdapter<GVLModel> = joshi.adapter(GVLModel::class.java, emptySet(), "gvl")

    override fun fromJson(reader: JsonReader): TCFConfig {
        reader.beginObject()
        var additionalVendors: Map<String, AdditionalVendor>? = null
        var googleVendors: Map<String, GoogleVendor>? = null
        var optInScreenMainDescription: String? = null
        var gvl: GVLModel? = null
        while (reader.hasNext()) {
            // Keys may come in any order because the index comes from options. Unknown keys are
            // skipped with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    additionalVendors = mapOfStringAdditionalVendorAdapter.fromJson(reader)
                    // An explicit null is rejected at once. An absent key is reported only after
                    // endObject.
                    if (additionalVendors == null) {
                        throw io.privonor.joshi.internal.JsonUtil.unexpectedNull("additionalVendors", "additionalVendors", reader)
                    }
                }
                1 -> {
                    googleVendors = mapOfStringGoogleVendorAdapter.fromJson(reader)
                    if (googleVendors == null) {
                        throw io.privonor.joshi.internal.JsonUtil.unexpectedNull("googleVendors", "googleVendors", reader)
                    }
                }
                2 -> {
                    optInScreenMainDescription = stringAdapter.fromJson(reader)
                    if (optInScreenMainDescription == null) {
                        throw io.privonor.joshi.internal.JsonUtil.unexpectedNull("optInScreenMainDescription", "optInScreenMainDescription", reader)
                    }
                }
                3 -> {
                    gvl = gVLModelAdapter.fromJson(reader)
                    if (gvl == null) {
                        throw io.privonor.joshi.internal.JsonUtil.unexpectedNull("gvl", "gvl", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Missing required keys are detected here, after the whole object has been read.
        return TCFConfig(
                additionalVendors ?: throw io.privonor.joshi.internal.JsonUtil.missingProperty("additionalVendors", "additionalVendors", reader),
                googleVendors ?: throw io.privonor.joshi.internal.JsonUtil.missingProperty("googleVendors", "googleVendors", reader),
                optInScreenMainDescription ?: throw io.privonor.joshi.internal.JsonUtil.missingProperty("optInScreenMainDescription", "optInScreenMainDescription", reader),
                gvl ?: throw io.privonor.joshi.internal.JsonUtil.missingProperty("gvl", "gvl", reader),
        )
    }

    /**
     * Fields are written in the order of options. A null value throws instead of writing JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value: TCFConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("additionalVendors")
        mapOfStringAdditionalVendorAdapter.toJson(writer, value.additionalVendors)
        writer.name("googleVendors")
        mapOfStringGoogleVendorAdapter.toJson(writer, value.googleVendors)
        writer.name("optInScreenMainDescription")
        stringAdapter.toJson(writer, value.optInScreenMainDescription)
        writer.name("gvl")
        gVLModelAdapter.toJson(writer, value.gvl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TCFConfig)"

}
