/*
 * Checks the SDK's shared Moshi instance on the VAST, UIOptions and consent models. Each model
 * reads, writes and reads back to an equal value, and required keys that are missing or null throw
 * JsonDataException. Absent optional keys take their defaults, dates read from either millis or
 * ISO-8601 strings, and ByteString values round-trip.
 */
package io.privonor.wave

import com.squareup.moshi.JsonDataException
import io.privonor.wave.dsp.domain.fullscreen.vast.UIOptions
import io.privonor.wave.dsp.domain.fullscreen.vast.VastMediaFile
import io.privonor.wave.dsp.domain.fullscreen.vast.VastModel
import io.privonor.wave.tcf.AdditionalVendor
import io.privonor.wave.tcf.GVLModel
import io.privonor.wave.tcf.GoogleVendor
import io.privonor.wave.tcf.TCFModel
import io.privonor.wave.tcf.Vendor
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class JsonModelsTest {
    private val moshi = ServiceLocator.moshi

    /**
     * Reads, writes and reads again, asserting that both reads are equal, so it relies on the
     * models' equals.
     */
    private fun <T> roundTrip(type: Class<T>, json: String): T {
        val adapter = moshi.adapter(type)
        val read = adapter.fromJson(json)!!
        assertEquals(read, adapter.fromJson(adapter.toJson(read)))
        return read
    }

    /**
     * Left without its closing brace so that tests can append keys and then close it.
     */
    private val mediaFile = """{"value": "https://cdn.example/v.mp4", "id": null, "delivery": "progressive",
        "type": "video/mp4", "bitrate": 500, "width": 640, "height": 360, "scalable": true,
        "maintainAspectRatio": false, "apiFramework": null"""

    @Test
    fun vastModelWithItsPartsRoundTrips() {
        // Here the media file is closed by duration, and the second verification is an empty
        // object.
        val json = """{"trackingUrls": {"START": ["https://t.example/s"]}, "pickedMediaFile": $mediaFile, "duration": 8000},
            "impressions": ["https://t.example/i"],
            "videoClicks": {"clickThrough": "https://store.example", "clickTrackings": ["https://t.example/c"], "customClicks": []},
            "companion": {"staticResource": "https://cdn.example/e.png", "clickThrough": "https://store.example"},
            "verifications": [{"vendor": "omid.example", "javascriptResource": "https://omid.example/v.js"}, {}]}"""
        val model = roundTrip(VastModel::class.java, json)
        assertEquals(listOf("https://t.example/s"), model.trackingUrls["START"])
        assertEquals(8000, model.pickedMediaFile.duration)
        // mediaLocalPath is absent from the JSON and reads as null.
        assertNull(model.pickedMediaFile.mediaLocalPath)
        assertEquals(listOf("https://t.example/c"), model.videoClicks!!.clickTrackings)
        // The companion has no tracking events, which read as an empty map.
        assertEquals(emptyMap<String, String>(), model.companion!!.trackingEvents)
        assertEquals("omid.example", model.verifications!![0].vendor)
        // The empty verification object still reads, with vendor null.
        assertNull(model.verifications!![1].vendor)
    }

    @Test
    fun uiOptionsWithItsPartsRoundTrip() {
        val options = roundTrip(
            UIOptions::class.java, """{"video": {"installButtonIcon": "https://cdn.example/i.png", "installButtonTimeout": 2,
                "skipButton": {"type": "FAST_FORWARD", "timeout": 5}, "completionType": "LOOP"},
                "endCard": {"hide": true, "skipButton": {"type": "CLOSE"}}}"""
        )
        assertEquals(UIOptions.SkipButton(UIOptions.SkipButton.ButtonType.FAST_FORWARD, 5), options.video.skipButton)
        assertEquals(UIOptions.Video.CompletionType.LOOP, options.video.completionType)
        assertTrue(options.endCard.hide)
        // endCard's skipButton gives no timeout, which stays null.
        assertNull(options.endCard.skipButton!!.timeout)
    }

    @Test
    fun consentModelWithTheVendorListRoundTrips() {
        val model = roundTrip(TCFModel::class.java, sample("tcf/config.json"))
        val config = model.tcfConfig!!
        val gvl = config.gvl
        // lastUpdated reads as the Date of that millis value.
        assertEquals(Date(1793894422000), gvl.lastUpdated)
        val emerse = gvl.vendors.getValue("8")
        assertEquals(listOf(1, 3, 4), emerse.purposes)
        assertEquals(mapOf("1" to 30), emerse.dataRetention!!.purposes)
        assertEquals("https://emerse.example/privacy", emerse.urls.single().privacy)
        assertNull(gvl.vendors.getValue("21").dataRetention)
        assertEquals(listOf(1, 2), gvl.stacks.getValue("1").specialFeatures)
        assertEquals("IP addresses", gvl.dataCategories.getValue("1").name)
        assertEquals("Acme Analytics", config.additionalVendors.getValue("1301").name)
        assertNull(config.googleVendors.getValue("89").otherPartnerId)
        // The sample's tcf carries no savedAt.
        assertNull(model.tcf.savedAt)

        val written = JSONObject(moshi.adapter(TCFModel::class.java).toJson(model))
        // Dates are written back as millis; getString returns the number as text.
        assertEquals("1793894422000", written.getJSONObject("tcfConfig").getJSONObject("gvl").getString("lastUpdated"))
    }

    @Test
    fun requiredKeysMissingOrNullFail() {
        val missing = assertThrows(JsonDataException::class.java) {
            // Drops the value key and closes the object, leaving a required key missing.
            moshi.adapter(VastMediaFile::class.java).fromJson(mediaFile.replace("\"value\": \"https://cdn.example/v.mp4\",", "") + "}")
        }
        // The message names the Kotlin property value_ and its JSON name value, at the root path
        // $.
        assertEquals("Required value 'value_' (JSON name 'value') missing at \$", missing.message)
        val nullName = assertThrows(JsonDataException::class.java) {
            moshi.adapter(Vendor::class.java).fromJson("""{"id": 1, "name": null}""")
        }
        // An explicit null for a non-null property fails, and the message gives its path.
        assertEquals("Non-null value 'name' was null at \$.name", nullName.message)
        assertThrows(JsonDataException::class.java) {
            // An explicit null skipButton on EndCard also fails to read.
            moshi.adapter(UIOptions.EndCard::class.java).fromJson("""{"skipButton": null}""")
        }
        assertThrows(JsonDataException::class.java) {
            // A consent model whose only key is a null tcfConfig fails to read.
            moshi.adapter(TCFModel::class.java).fromJson("""{"tcfConfig": null}""")
        }
    }

    @Test
    fun absentKeysKeepTheirDefaults() {
        // enabled is absent and defaults to false.
        assertFalse(moshi.adapter(GoogleVendor::class.java).fromJson("""{"id": 1, "name": "G", "pp": "https://g.example"}""")!!.enabled)
        val additional = moshi.adapter(AdditionalVendor::class.java).fromJson("""{"id": 1, "name": "A", "pp": "https://a.example", "enabled": true}""")!!
        // isGoogle is absent from the JSON and defaults to false.
        assertEquals(AdditionalVendor(1, "A", "https://a.example", enabled = true, isGoogle = false), additional)
        val media = moshi.adapter(VastMediaFile::class.java).fromJson("$mediaFile, \"mediaLocalPath\": null}")!!
        // An absent duration defaults to 0, while the explicit null below throws.
        assertEquals(0, media.duration)
        assertThrows(JsonDataException::class.java) {
            moshi.adapter(VastMediaFile::class.java).fromJson("$mediaFile, \"duration\": null}")
        }
    }

    @Test
    fun datesReadAsMillisOrIsoAndBytesRoundTrip() {
        val gvl = moshi.adapter(GVLModel::class.java)
        val empty = """"vendors": {}, "stacks": {}, "dataCategories": {}"""
        val fromMillis = gvl.fromJson("""{"lastUpdated": 1793894422000, $empty}""")!!
        // Read from an ISO-8601 UTC string, this must equal the millis value above.
        val fromIso = gvl.fromJson("""{"lastUpdated": "2026-11-05T16:00:22Z", $empty}""")!!
        assertEquals(fromIso.lastUpdated, fromMillis.lastUpdated)

        // All 256 byte values, 0 through 255 as signed bytes, to check that none is lost on the
        // way through JSON.
        val bytes = ByteArray(256) { it.toByte() }.toByteString()
        val adapter = moshi.adapter(ByteString::class.java)
        assertEquals(bytes, adapter.fromJson(adapter.toJson(bytes)))
    }
}
