/*
 * Converts VastModel to and from JSON with Moshi, handing each property to an adapter taken from
 * the Moshi instance at construction. fromJson collects values into nullable locals while walking
 * the object, then builds the model in one constructor call. It throws if trackingUrls,
 * pickedMediaFile or impressions is absent or null. VastModel has no defaults, so no mask or
 * reflection is needed. Nested media files and verifications are read and written by their own
 * adapters.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.util.Objects

class VastModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VastModel>() {
  /**
   * The index order here must match the when branches in fromJson, from 0 for trackingUrls to 5
   * for verifications.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("trackingUrls", "pickedMediaFile", "impressions", "videoClicks", "companion", "verifications")

  /**
   * Types.newParameterizedType keeps the element types, so Moshi reads a map from string keys to
   * lists of strings; a raw Map class would lose them.
   */
  private val trackingUrlsAdapter: JsonAdapter<Map<String, List<String>>> =
    moshi.adapter(
      Types.newParameterizedType(
        Map::class.java,
        String::class.java,
        Types.newParameterizedType(List::class.java, String::class.java),
      ),
      emptySet(),
      "trackingUrls",
    )

  /**
   * For this JsonClass type Moshi uses VastMediaFileJsonAdapter, so media file rules such as a
   * required bitrate apply inside this object.
   */
  private val pickedMediaFileAdapter: JsonAdapter<VastMediaFile> =
    moshi.adapter(VastMediaFile::class.java, emptySet(), "pickedMediaFile")

  private val impressionsAdapter: JsonAdapter<List<String>> =
    moshi.adapter(
      Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(),
      "impressions",
    )

  /**
   * For the nullable adapters below, JSON null and an absent key both leave the property null.
   */
  private val videoClicksAdapter: JsonAdapter<VideoClicks?> = moshi.adapter(VideoClicks::class.java, emptySet(), "videoClicks")

  private val companionAdapter: JsonAdapter<VastCompanion?> = moshi.adapter(VastCompanion::class.java, emptySet(), "companion")

  /**
   * With Verification as the element type, each list entry goes through VerificationJsonAdapter.
   */
  private val verificationsAdapter: JsonAdapter<List<Verification>?> =
    moshi.adapter(
      Types.newParameterizedType(List::class.java, Verification::class.java),
      emptySet(),
      "verifications",
    )

  /**
   * 31 is the exact length of the text: 21 + 9 for "VastModel" + 1.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("VastModel").append(')')
  }

  override fun fromJson(
    reader: JsonReader,
  ): VastModel {
    reader.beginObject()

    var trackingUrls: Map<String, List<String>>? = null
    var pickedMediaFile: VastMediaFile? = null
    var impressions: List<String>? = null
    var videoClicks: VideoClicks? = null
    var companion: VastCompanion? = null
    var verifications: List<Verification>? = null
    // A later duplicate key replaces the earlier value, and unknown keys are skipped.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          trackingUrls = trackingUrlsAdapter.fromJson(reader)
          // Explicit JSON null for a required property fails here with the JSON path; an absent
          // key is checked after the loop.
          if (trackingUrls == null) {
            throw Util.unexpectedNull("trackingUrls", "trackingUrls", reader)
          }
        }
        1 -> {
          // A failure inside the nested media file, such as a missing width, propagates out of
          // this call.
          pickedMediaFile = pickedMediaFileAdapter.fromJson(reader)
          if (pickedMediaFile == null) {
            throw Util.unexpectedNull("pickedMediaFile", "pickedMediaFile", reader)
          }
        }
        2 -> {
          impressions = impressionsAdapter.fromJson(reader)
          if (impressions == null) {
            throw Util.unexpectedNull("impressions", "impressions", reader)
          }
        }
        3 -> {
          videoClicks = videoClicksAdapter.fromJson(reader)
        }
        4 -> {
          companion = companionAdapter.fromJson(reader)
        }
        5 -> {
          verifications = verificationsAdapter.fromJson(reader)
        }
      }
    }

    // endObject runs before the missing-property checks, so the reader has consumed the whole
    // object by the time they throw.
    reader.endObject()

    // Each elvis throw reports an absent required key, while the optional properties pass through
    // as null.
    return VastModel(
      trackingUrls = trackingUrls ?: throw Util.missingProperty("trackingUrls", "trackingUrls", reader),
      pickedMediaFile = pickedMediaFile ?: throw Util.missingProperty("pickedMediaFile", "pickedMediaFile", reader),
      impressions = impressions ?: throw Util.missingProperty("impressions", "impressions", reader),
      videoClicks = videoClicks,
      companion = companion,
      verifications = verifications,
    )
  }

  /**
   * Writes keys in options order; nested objects are written by their own adapters.
   */
  override fun toJson(
    writer: JsonWriter,
    value: VastModel?,
  ) {
    // A null model throws NullPointerException; writing null needs nullSafe().
    val value = Objects.requireNonNull<VastModel>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("trackingUrls")
    trackingUrlsAdapter.toJson(writer, value.trackingUrls)
    writer.name("pickedMediaFile")
    pickedMediaFileAdapter.toJson(writer, value.pickedMediaFile)
    writer.name("impressions")
    impressionsAdapter.toJson(writer, value.impressions)
    writer.name("videoClicks")
    videoClicksAdapter.toJson(writer, value.videoClicks)
    writer.name("companion")
    companionAdapter.toJson(writer, value.companion)
    writer.name("verifications")
    verificationsAdapter.toJson(writer, value.verifications)
    writer.endObject()
  }
}
