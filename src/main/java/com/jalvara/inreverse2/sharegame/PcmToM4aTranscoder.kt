package com.jalvara.inreverse2.sharegame

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log

import java.io.File
import java.io.IOException

/**
 * Encodes 16-bit PCM into AAC (audio/mp4a-latm) with MediaCodec and stores it in an MPEG-4 (.m4a)
 * file with MediaMuxer, using the codec's synchronous buffer API.
 */
class PcmToM4aTranscoder
{
    private val TAG = "PcmToM4aTranscoder"

    /**
     * pcmData holds 16-bit samples in the platform's byte order, interleaved when channelCount is
     * above 1. outputFile is overwritten. Returns true once the file is written, and false without
     * writing anything when pcmData holds no whole frame. Any failure of the encoder or the muxer
     * throws an IOException, and a partly written file is deleted.
     */
    @Throws(IOException::class)
    fun convert(pcmData: ByteArray, outputFile: File, sampleRate: Int, channelCount: Int): Boolean
    {
        require(sampleRate > 0) { "sampleRate must be positive" }
        require(channelCount > 0) { "channelCount must be positive" }

        val frameSize = BYTES_PER_SAMPLE * channelCount
        val dataLength = pcmData.size - pcmData.size % frameSize
        if (dataLength == 0) {
            return false
        }

        val format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE_PER_CHANNEL * channelCount)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE)

        var codec: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var succeeded = false

        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()

            muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            encode(codec, muxer, pcmData, dataLength, frameSize, sampleRate)

            muxer.stop()
            succeeded = true
            return true
        }
        catch (e: IllegalStateException) {
            // MediaCodec.CodecException is an IllegalStateException too.
            throw IOException("encoding to m4a failed", e)
        }
        catch (e: IllegalArgumentException) {
            throw IOException("encoding to m4a failed", e)
        }
        finally {
            try {
                codec?.stop()
            }
            catch (e: IllegalStateException) {
                Log.d(TAG, "codec stop failed", e)
            }
            codec?.release()

            try {
                // release stops a started muxer, which throws when it never got a sample.
                muxer?.release()
            }
            catch (e: IllegalStateException) {
                Log.d(TAG, "muxer release failed", e)
            }

            if (!succeeded) {
                outputFile.delete()
            }
        }
    }

    private fun encode(codec: MediaCodec, muxer: MediaMuxer, pcmData: ByteArray, dataLength: Int,
                       frameSize: Int, sampleRate: Int)
    {
        val info = MediaCodec.BufferInfo()
        var inputOffset = 0
        var inputDone = false
        var trackIndex = -1
        var samplesWritten = 0
        var idleSince = System.nanoTime()

        while (true) {
            var progressed = false

            if (!inputDone) {
                val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inputIndex >= 0) {
                    val buffer = codec.getInputBuffer(inputIndex)
                            ?: throw IllegalStateException("no input buffer $inputIndex")
                    buffer.clear()
                    var size = minOf(buffer.remaining(), dataLength - inputOffset)
                    size -= size % frameSize
                    if (size <= 0 && inputOffset < dataLength) {
                        throw IllegalStateException("input buffer too small for one frame")
                    }
                    buffer.put(pcmData, inputOffset, size)

                    // Time of the buffer's first frame.
                    val presentationTimeUs = inputOffset.toLong() / frameSize * 1_000_000L / sampleRate
                    inputOffset += size
                    inputDone = inputOffset >= dataLength
                    val flags = if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    codec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, flags)
                    progressed = true
                }
            }

            val outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            when {
                outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    if (trackIndex >= 0) {
                        throw IllegalStateException("output format changed twice")
                    }
                    trackIndex = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                    progressed = true
                }
                outputIndex >= 0 -> {
                    val buffer = codec.getOutputBuffer(outputIndex)
                            ?: throw IllegalStateException("no output buffer $outputIndex")

                    // The codec configuration is carried by the track's format, not as a sample.
                    val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                    if (!isConfig && info.size > 0) {
                        if (trackIndex < 0) {
                            // An encoder that skipped the format change: its current format is it.
                            trackIndex = muxer.addTrack(codec.outputFormat)
                            muxer.start()
                        }
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        muxer.writeSampleData(trackIndex, buffer, info)
                        samplesWritten++
                    }
                    codec.releaseOutputBuffer(outputIndex, false)
                    progressed = true

                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        if (samplesWritten == 0) {
                            throw IllegalStateException("the encoder produced no audio")
                        }
                        return
                    }
                }
                // INFO_TRY_AGAIN_LATER, or the deprecated INFO_OUTPUT_BUFFERS_CHANGED, which the
                // getOutputBuffer calls above don't need.
                else -> {}
            }

            if (progressed) {
                idleSince = System.nanoTime()
            } else if (System.nanoTime() - idleSince > STALL_TIMEOUT_NS) {
                throw IllegalStateException("the encoder stopped responding")
            }
        }
    }

    private companion object
    {
        const val MIME_TYPE = "audio/mp4a-latm"
        const val BYTES_PER_SAMPLE = 2
        const val BIT_RATE_PER_CHANNEL = 64000
        const val MAX_INPUT_SIZE = 16384
        const val TIMEOUT_US = 10_000L
        const val STALL_TIMEOUT_NS = 5_000_000_000L
    }
}
