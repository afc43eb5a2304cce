package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.c2
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

import java.util.Objects

class VastModelJsonAdapter(
  joshi: c0,
) : j0<VastModel>() {
  /**
   * Branch numbers in fromJson are positions in this list; keep both in the same order.
   */
  private val options: p0 =
    o0.a("trackingUrls", "pickedMediaFile", "impressions", "videoClicks", "companion", "verifications")

  /**
   * Typed as Map<String, List<String>>, so each key maps to a list of strings.
   */
  private val trackingUrlsAdapter: j0<Map<String, List<String>>> =
    joshi.a(
      c2.a(
        Map::class.java,
        String::class.java,
        c2.a(List::class.java, String::class.java),
      ),
      emptySet(),
      "trackingUrls",
    )

  private val pickedMediaFileAdapter: j0<VastMediaFile> =
    joshi.a(VastMediaFile::class.java, emptySet(), "pickedMediaFile")

  private val impressionsAdapter: j0<List<String>> =
    joshi.a(
      c2.a(List::class.java, String::class.java),
      emptySet(),
      "impressions",
    )

  private val videoClicksAdapter: j0<VideoClicks?> = joshi.a(VideoClicks::class.java, emptySet(), "videoClicks")

  private val companionAdapter: j0<VastCompanion?> = joshi.a(VastCompanion::class.java, emptySet(), "companion")

  private val verificationsAdapter: j0<List<Verification>?> =
    joshi.a(
      c2.a(List::class.java, Verification::class.java),
      emptySet(),
      "verifications",
    )

  /**
   * 31 is the exact length of "GeneratedJsonAdapter(VastModel)": 21 + 9 + 1.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("VastModel").append(')')
  }

  override fun fromJson(
    reader: r0,
  ): VastModel {
    reader.b()

    var trackingUrls: Map<String, List<String>>? = null
    var pickedMediaFile: VastMediaFile? = null
    var impressions: List<String>? = null
    var videoClicks: VideoClicks? = null
    var companion: VastCompanion? = null
    var verifications: List<Verification>? = null
    while (reader.f()) {
      when (reader.a(options)) {
        -1 -> {
          reader.r()
          reader.s()
        }
        0 -> {
          // A present key with a null value is rejected; pickedMediaFile and impressions follow
          // the same rule.
          trackingUrls = trackingUrlsAdapter.fromJson(reader)
          if (trackingUrls == null) {
            throw f.b("trackingUrls", "trackingUrls", reader)
          }
        }
        1 -> {
          pickedMediaFile = pickedMediaFileAdapter.fromJson(reader)
          if (pickedMediaFile == null) {
            throw f.b("pickedMediaFile", "pickedMediaFile", reader)
          }
        }
        2 -> {
          impressions = impressionsAdapter.fromJson(reader)
          if (impressions == null) {
            throw f.b("impressions", "impressions", reader)
          }
        }
        3 -> {
          // Nullable fields accept a null value and stay null when their key is absent.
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

    reader.d()

    // No property has a default, so the constructor is always called directly and no mask is kept.
    // A missing required key throws here.
    return VastModel(
      trackingUrls = trackingUrls ?: throw f.a("trackingUrls", "trackingUrls", reader),
      pickedMediaFile = pickedMediaFile ?: throw f.a("pickedMediaFile", "pickedMediaFile", reader),
      impressions = impressions ?: throw f.a("impressions", "impressions", reader),
      videoClicks = videoClicks,
      companion = companion,
      verifications = verifications,
    )
  }

  override fun toJson(
    writer: b1,
    value: VastModel?,
  ) {
    val value = Objects.requireNonNull<VastModel>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.b()
    writer.a("trackingUrls")
    trackingUrlsAdapter.toJson(writer, value.trackingUrls)
    writer.a("pickedMediaFile")
    pickedMediaFileAdapter.toJson(writer, value.pickedMediaFile)
    writer.a("impressions")
    impressionsAdapter.toJson(writer, value.impressions)
    writer.a("videoClicks")
    videoClicksAdapter.toJson(writer, value.videoClicks)
    writer.a("companion")
    companionAdapter.toJson(writer, value.companion)
    writer.a("verifications")
    verificationsAdapter.toJson(writer, value.verifications)
    writer.e()
  }
}
