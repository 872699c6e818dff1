package com.jalvara.inreverse2.sharegame

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer

import java.io.File
import java.io.IOException

/**
 * Encodes 16-bit PCM into AAC (audio/mp4a-latm) with MediaCodec and stores it in an MPEG-4 (.m4a)
 * file with MediaMuxer, using the codec's synchronous buffer API.
 */
class PcmToM4aTranscoder
{
    /**
     * pcmData holds 16-bit samples, interleaved when channelCount is above 1. outputFile is
     * overwritten. Returns false without writing anything when pcmData is empty. A failure of the
     * encoder or the muxer throws an IOException, and a partly written file is deleted.
     */
    @Throws(IOException::class)
    fun convert(pcmData: ByteArray, outputFile: File, sampleRate: Int, channelCount: Int): Boolean
    {
        if (pcmData.isEmpty()) {
            return false
        }
        val format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channelCount)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384)

        var codec: MediaCodec? = null
        var muxer: MediaMuxer? = null
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            encode(codec, muxer, pcmData, 2 * channelCount, sampleRate)
            muxer.stop()
            return true
        }
        catch (e: RuntimeException) {
            outputFile.delete()
            throw IOException("encoding to m4a failed", e)
        }
        finally {
            codec?.release()
            muxer?.release()
        }
    }

    private fun encode(codec: MediaCodec, muxer: MediaMuxer, pcmData: ByteArray, frameSize: Int, sampleRate: Int)
    {
        val info = MediaCodec.BufferInfo()
        var inputOffset = 0
        var trackIndex = -1
        while (true) {
            if (inputOffset < pcmData.size) {
                val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inputIndex >= 0) {
                    val buffer = codec.getInputBuffer(inputIndex)!!
                    buffer.clear()
                    val size = minOf(buffer.remaining(), pcmData.size - inputOffset)
                    buffer.put(pcmData, inputOffset, size)
                    val presentationTimeUs = inputOffset.toLong() / frameSize * 1_000_000L / sampleRate
                    inputOffset += size
                    val flags = if (inputOffset >= pcmData.size) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    codec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, flags)
                }
            }

            val outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.outputFormat)
                muxer.start()
            } else if (outputIndex >= 0) {
                val buffer = codec.getOutputBuffer(outputIndex)!!
                // The codec's config data reaches the muxer through the track's format instead.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    buffer.position(info.offset)
                    buffer.limit(info.offset + info.size)
                    muxer.writeSampleData(trackIndex, buffer, info)
                }
                codec.releaseOutputBuffer(outputIndex, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    return
                }
            }
        }
    }

    private companion object
    {
        const val MIME_TYPE = "audio/mp4a-latm"
        const val TIMEOUT_US = 10_000L
    }
}
