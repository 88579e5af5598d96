/*
 * Encodes raw RGB or RGBA frames into an H.264 (video/avc) MP4 file with MediaCodec and
 * MediaMuxer. prepareEncoder must run first: it picks an encoder, sizes the bitrate from the frame
 * size, starts the codec and opens the muxer. Each addFrame converts the pixels to YUV420
 * semi-planar in a reused buffer, queues them with a timestamp from the frame counter, and drains
 * one output buffer into the muxer through writeData. writeData also adds the track and starts the
 * muxer when the output format arrives. release sends end-of-stream, drains the encoder, frees
 * codec and muxer and marks the video ready.
 */
package com.almedex.videoshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

public class VideoCoder {
    /**
     * Static and overwritten by each prepareEncoder, so all instances share the value computed
     * last.
     */
    public static int BITRATE = 1000000;
    public static final int COLOR_FORMAT_RGB = 0;
    public static final int COLOR_FORMAT_RGBA = 1;
    /**
     * Used both in the encoder format and for spacing presentation timestamps, so a change affects
     * both.
     */
    public static int FRAME_RATE = 30;
    public static int IFRAME_INTERVAL = 1;
    private static final String MIME_TYPE = "video/avc";
    public static int NUM_FRAMES = 30;
    private static final String TAG = "com.almedex.videoshare.VideoCoder";
    private MediaCodec.BufferInfo bufferInfo;
    private int height;
    private MediaCodec mediaCodec;
    private MediaMuxer muxer;
    private int videoTrackIndex;
    private int width;
    /**
     * Reused output of the color conversion, width*height*3/2 bytes: one Y byte per pixel plus one
     * U/V pair per 2x2 block.
     */
    private byte[] yuvFrameData;
    /**
     * Set only by release and never cleared for this instance.
     */
    private boolean videoReady = false;
    private boolean locked = false;
    /**
     * Wait in microseconds (100 ms) for both input and output buffer dequeues.
     */
    private long TIMEOUT_USEC = 100000;
    /**
     * Starts at 1 and gives the timestamp of the next queued frame; it advances in addFrame only
     * after writeData returns without an exception.
     */
    private int frame = 1;
    /**
     * Taken from the codec after start and indexed by the value that dequeueInputBuffer returns.
     */
    private ByteBuffer[] inputBuffers = null;

    /**
     * Returns microseconds: a fixed 132 plus frameIndex/FRAME_RATE seconds, with the long multiply
     * preventing int overflow. At 30 fps, frame 1 gives 132 + 33333 = 33465 and frame 2 gives 132
     * + 66666 = 66798.
     */
    private static long computePresentationTime(int frameIndex) {
        return 132 + ((frameIndex * 1000000L) / FRAME_RATE);
    }

    // Converts RGB or RGBA pixels to YUV420 semi-planar (Y plane, then interleaved U/V)
    private void encodeYUV420SP(byte[] yuv420sp, byte[] argb, int width, int height, int format) {
        Log.d("h--VideoCoder", "encodeYUV420SP");
        // Bytes per source pixel: 4 for RGBA, otherwise 3. Alpha is skipped.
        int inc = format == COLOR_FORMAT_RGBA ? 4 : 3;
        // U/V pairs start right after the width*height Y bytes.
        int uvIndex = width * height;
        int index = 0;
        int yIndex = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int R = argb[index] & 255;
                int G = argb[index + 1] & 255;
                int B = argb[index + 2] & 255;
                // Integer coefficients scaled by 256, with +128 rounding before the shift. For
                // white (R=G=B=255), Y = ((56100+128)>>8)+16 = 235, and both U and V come out at
                // 128.
                int Y = (((((R * 66) + (G * 129)) + (B * 25)) + 128) >> 8) + 16;
                int U = (((((R * (-38)) - (G * 74)) + (B * 112)) + 128) >> 8) + 128;
                int V = (((((R * 112) - (G * 94)) - (B * 18)) + 128) >> 8) + 128;
                // Each component is clamped to 0..255 before the narrowing cast, so an
                // out-of-range value cannot wrap.
                yuv420sp[yIndex++] = (byte) (Y < 0 ? 0 : Y > 255 ? 255 : Y);
                // Chroma is sampled once per 2x2 block: only even rows, and within them even
                // pixels, write a U/V pair, U before V.
                if (j % 2 == 0) {
                    // index/inc equals the pixel number j*width+i; on an even row j*width is even,
                    // so this tests whether i is even.
                    if ((index / inc) % 2 == 0) {
                        yuv420sp[uvIndex++] = (byte) (U < 0 ? 0 : U > 255 ? 255 : U);
                        yuv420sp[uvIndex++] = (byte) (V < 0 ? 0 : V > 255 ? 255 : V);
                    }
                }
                index += inc;
            }
        }
    }

    /**
     * Allocates only if the buffer is missing, for example after release cleared it; every call
     * overwrites and returns the same array.
     */
    private byte[] getDataFromRGBA(int width, int height, byte[] data, int dataFormat) {
        if (this.yuvFrameData == null) {
            this.yuvFrameData = new byte[((width * height) * 3) / 2];
        }
        encodeYUV420SP(this.yuvFrameData, data, width, height, dataFormat);
        return this.yuvFrameData;
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared
     * case-insensitively, or null if none does.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The result goes into KEY_COLOR_FORMAT, so it must match the layout that encodeYUV420SP
     * writes.
     */
    private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int colorFormat : capabilities.colorFormats) {
            int convertable = isRecognizedFormat(colorFormat);
            if (convertable > 0) {
                return convertable;
            }
        }
        VideoExtern.log("couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return 0;
    }

    /**
     * Only YUV420 semi-planar is accepted. Every other format maps to -1, so selectColorFormat
     * keeps looking and returns 0 if nothing matches.
     */
    private static int isRecognizedFormat(int colorFormat) {
        return colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ? -1 : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /**
     * Drains at most one encoded buffer into the muxer. Only the format-changed case recurses, and
     * count caps it: calls 0 through 10 dequeue, and past 10 the method returns at once.
     */
    private void writeData(int count) {
        Log.d("h--VideoCoder", "writeData");
        if (count > 10) {
            return;
        }
        // With nothing ready within TIMEOUT_USEC the method returns, and this frame's output comes
        // out in a later call.
        int encoderStatus = this.mediaCodec.dequeueOutputBuffer(this.bufferInfo, this.TIMEOUT_USEC);
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            VideoExtern.log("no output from encoder available: frame = " + this.frame);
            return;
        }
        // The track is added and the muxer started here, before any writeSampleData; the recursive
        // call then fetches the buffer that follows.
        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            VideoExtern.log("not expected for an encoder: frame = " + this.frame);
            MediaFormat newFormat = this.mediaCodec.getOutputFormat();
            this.videoTrackIndex = this.muxer.addTrack(newFormat);
            this.muxer.start();
            writeData(count + 1);
            return;
        }
        // Any other negative status, such as INFO_OUTPUT_BUFFERS_CHANGED, is logged and skipped.
        if (encoderStatus < 0) {
            VideoExtern.log("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            return;
        }
        // bufferInfo is already filled at this point, so an empty end-of-stream buffer still sets
        // the flag that release's loop checks.
        if (this.bufferInfo.size == 0) {
            this.mediaCodec.releaseOutputBuffer(encoderStatus, false);
            return;
        }
        ByteBuffer outputData;
        // From Lollipop the per-index getter is used; older releases index the buffer array
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outputData = this.mediaCodec.getOutputBuffer(encoderStatus);
        } else {
            outputData = this.mediaCodec.getOutputBuffers()[encoderStatus];
        }
        if (outputData == null) {
            VideoExtern.log("encoderOutputBuffer " + encoderStatus + " was null");
            return;
        }
        // Restricts the buffer to the bytes the codec reported as valid before the muxer reads it.
        outputData.position(this.bufferInfo.offset);
        outputData.limit(this.bufferInfo.offset + this.bufferInfo.size);
        this.muxer.writeSampleData(this.videoTrackIndex, outputData, this.bufferInfo);
        // Returning the buffer lets the codec reuse it for later output.
        this.mediaCodec.releaseOutputBuffer(encoderStatus, false);
    }

    /**
     * Returns false without doing any work until prepareEncoder has created the muxer. A true
     * result means no exception was thrown, even when no input buffer was free and the frame was
     * never queued.
     */
    public boolean addFrame(byte[] data, int dataFormat) {
        if (this.muxer == null) {
            return false;
        }
        // Every return inside the try blocks below clears this flag again.
        this.locked = true;
        byte[] input = getDataFromRGBA(this.width, this.height, data, dataFormat);
        try {
            int inputBufferIndex = this.mediaCodec.dequeueInputBuffer(this.TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = this.inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(input);
                // The whole YUV array is queued from offset 0, timestamped from the current frame
                // counter.
                this.mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, computePresentationTime(this.frame), 0);
            }
            try {
                writeData(0);
                // The counter also advances when no input buffer was free, so later timestamps
                // keep their spacing.
                this.frame++;
                this.locked = false;
                return true;
            } catch (Exception e) {
                this.locked = false;
                return false;
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                VideoExtern.log(e.getMessage());
            } else {
                VideoExtern.log("some low level error during adding frame");
            }
            this.locked = false;
            return false;
        }
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isVideoReady() {
        return this.videoReady;
    }

    /**
     * Returns true only when both the codec and the muxer were created; the activity parameter is
     * not used.
     */
    @SuppressLint({"WrongConstant"})
    public boolean prepareEncoder(Activity activity, int width, int height, String outputFile) {
        this.width = width;
        this.height = height;
        // Sized here for the requested frame, so getDataFromRGBA reuses it instead of allocating.
        this.yuvFrameData = new byte[((width * height) * 3) / 2];
        this.locked = true;
        try {
            MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
            if (codecInfo == null) {
                VideoExtern.log("Unable to find an appropriate codec for video/avc");
                return false;
            }
            VideoExtern.log("found codec: " + codecInfo.getName());
            // This is 0 when no semi-planar format is listed, and that 0 still goes into the
            // format.
            int colorFormat = selectColorFormat(codecInfo, MIME_TYPE);
            VideoExtern.log("found colorFormat: " + colorFormat);
            // Bitrate is width*32*height*fps/100. Example: 1280x720 at 30 fps gives 8847360. The
            // product is a long, so large frames don't overflow it before the division.
            BITRATE = (int) ((((width * 32L) * height) * FRAME_RATE) / 100);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            VideoExtern.log("format: " + format);
            String codecName = null;
            // From Lollipop the encoder comes from findEncoderForFormat; on older releases, or
            // when that lookup finds nothing, the selectCodec result is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                // the encoder lookup is done without a frame rate in the format
                format.setString(MediaFormat.KEY_FRAME_RATE, null);
                codecName = list.findEncoderForFormat(format);
            }
            // Restores the frame rate that was removed for the lookup, since configure needs it
            // for an encoder.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            if (codecName == null) {
                this.mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            } else {
                this.mediaCodec = MediaCodec.createByCodecName(codecName);
            }
            // Configured as an encoder with no surface or crypto, so input arrives through byte
            // buffers.
            this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.mediaCodec.start();
            // Fetched once after start; addFrame indexes this array.
            this.inputBuffers = this.mediaCodec.getInputBuffers();
            this.bufferInfo = new MediaCodec.BufferInfo();
            try {
                // locked is cleared only on this success path, so any failure leaves the coder
                // reporting busy.
                this.muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                this.locked = false;
                // Frame numbering restarts at 1 for each new file.
                this.frame = 1;
                return true;
            } catch (Exception ex) {
                VideoExtern.log(ex.getMessage());
                return false;
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                VideoExtern.log(e.getMessage());
                return false;
            }
            VideoExtern.log("some low level error during initialization");
            return false;
        }
    }

    /**
     * Each stage has its own null check and catch, so a codec failure does not keep the muxer from
     * being stopped and released, and videoReady is set in every case.
     */
    public void release() {
        if (this.mediaCodec != null) {
            try {
                // Ends the stream and writes what the encoder still holds, so the last frames
                // reach the file.
                if (this.muxer != null) {
                    int inputBufferIndex = this.mediaCodec.dequeueInputBuffer(this.TIMEOUT_USEC);
                    if (inputBufferIndex >= 0) {
                        // An empty input flagged end-of-stream, stamped with the next frame's
                        // time.
                        this.mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, computePresentationTime(this.frame), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // Loops until writeData leaves the end-of-stream flag in bufferInfo, and
                        // each pass waits up to TIMEOUT_USEC.
                        while ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            writeData(0);
                        }
                    }
                }
                this.mediaCodec.stop();
                this.mediaCodec.release();
                // Nulled so a later call skips the codec block.
                this.mediaCodec = null;
                VideoExtern.log("RELEASE CODEC");
            } catch (Exception e) {
                VideoExtern.log("RELEASE CODEC error: " + e.getMessage());
            }
        }
        if (this.muxer != null) {
            try {
                this.muxer.stop();
                this.muxer.release();
                VideoExtern.log("RELEASE MUXER");
            } catch (Exception e) {
                VideoExtern.log("RELEASE MUXER error: " + e.getMessage());
                // The muxer is released even when stop throws, so its resources are freed.
                this.muxer.release();
            }
        }
        // Clears each input buffer and drops the references along with the array.
        if (this.inputBuffers != null) {
            for (int i = 0; i < this.inputBuffers.length; i++) {
                this.inputBuffers[i].clear();
                this.inputBuffers[i] = null;
            }
            this.inputBuffers = null;
        }
        this.yuvFrameData = null;
        // Set even when stopping failed; VideoExtern.videoIsReady reports this flag.
        this.videoReady = true;
    }
}
