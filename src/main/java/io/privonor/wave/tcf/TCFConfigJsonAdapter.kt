/*
 * Reads and writes TCFConfig as a JSON object with four required keys: additionalVendors,
 * googleVendors, optInScreenMainDescription and gvl. Each value goes to the adapter Moshi returns
 * for its declared type, so the vendor maps and the GVLModel are parsed by those adapters.
 * fromJson fills nullable locals, rejects a JSON null as soon as it is read and rejects missing
 * keys once the object is closed, then calls the constructor directly. toJson writes the four keys
 * in the same order.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TCFConfigJsonAdapter(moshi: Moshi) : JsonAdapter<TCFConfig>() {
    /**
     * selectName returns indices 0 to 3 in this order, and they select the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("additionalVendors", "googleVendors", "optInScreenMainDescription", "gvl")

    /**
     * Map keys stay as JSON strings. Values go through the adapter moshi returns for
     * AdditionalVendor.
     */
    private val mapOfStringAdditionalVendorAdapter: JsonAdapter<Map<String, AdditionalVendor>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, AdditionalVendor::class.java), emptySet(), "additionalVendors")

    /**
     * Each value is parsed by the adapter moshi returns for GoogleVendor, so one malformed vendor
     * fails the whole config.
     */
    private val mapOfStringGoogleVendorAdapter: JsonAdapter<Map<String, GoogleVendor>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, GoogleVendor::class.java), emptySet(), "googleVendors")

    /**
     * Used only for optInScreenMainDescription.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "optInScreenMainDescription")

    /**
     * Resolved through Moshi by the GVLModel class, so the parsing rules for gvl belong to that
     * adapter.
     */
    private val gVLModelAdapter: JsonAdapter<GVLModel> = moshi.adapter(GVLModel::class.java, emptySet(), "gvl")

    /**
     * Unknown keys are skipped along with their values, and a repeated key keeps its last value.
     * Any exception thrown by a nested map adapter or by the gvl adapter propagates unchanged,
     * since none is caught here.
     */
    override fun fromJson(reader: JsonReader): TCFConfig {
        reader.beginObject()
        var additionalVendors: Map<String, AdditionalVendor>? = null
        var googleVendors: Map<String, GoogleVendor>? = null
        var optInScreenMainDescription: String? = null
        var gvl: GVLModel? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    additionalVendors = mapOfStringAdditionalVendorAdapter.fromJson(reader)
                    if (additionalVendors == null) {
                        throw Util.unexpectedNull("additionalVendors", "additionalVendors", reader)
                    }
                }
                1 -> {
                    googleVendors = mapOfStringGoogleVendorAdapter.fromJson(reader)
                    if (googleVendors == null) {
                        throw Util.unexpectedNull("googleVendors", "googleVendors", reader)
                    }
                }
                2 -> {
                    optInScreenMainDescription = stringAdapter.fromJson(reader)
                    if (optInScreenMainDescription == null) {
                        throw Util.unexpectedNull("optInScreenMainDescription", "optInScreenMainDescription", reader)
                    }
                }
                3 -> {
                    gvl = gVLModelAdapter.fromJson(reader)
                    if (gvl == null) {
                        throw Util.unexpectedNull("gvl", "gvl", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in parameter order, so if both vendor maps are absent the error
        // names additionalVendors.
        return TCFConfig(
                additionalVendors ?: throw Util.missingProperty("additionalVendors", "additionalVendors", reader),
                googleVendors ?: throw Util.missingProperty("googleVendors", "googleVendors", reader),
                optInScreenMainDescription ?: throw Util.missingProperty("optInScreenMainDescription", "optInScreenMainDescription", reader),
                gvl ?: throw Util.missingProperty("gvl", "gvl", reader),
        )
    }

    /**
     * A null value throws instead of being written; to get null output, wrap this adapter with
     * nullSafe(), as the message says.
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
