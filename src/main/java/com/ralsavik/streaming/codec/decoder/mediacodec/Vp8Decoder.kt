package com.ralsavik.streaming.codec.decoder.mediacodec

import android.media.MediaFormat
import com.ralsavik.domainmodule.infra.live.VideoManifest

class Vp8Decoder(manifest: VideoManifest) : MediaCodecDecoder(MediaFormat.MIMETYPE_VIDEO_VP8, manifest)
