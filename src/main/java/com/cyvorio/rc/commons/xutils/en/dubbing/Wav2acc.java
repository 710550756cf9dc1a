/*
 * Converts one recording into an AAC file for its question, or into a WAV file when the device has
 * no AAC encoder. convert reads the source file whole through readAll, and readPcm turns it into
 * 16-bit little-endian PCM. If the file has a RIFF/WAVE header, the format comes from that header;
 * otherwise it comes from the static fields that iniConfig sets. convert then picks the first AAC
 * encoder found. encodeAac pushes the PCM through MediaCodec and prefixes each frame with
 * writeAdtsHeader; writeWav is the fallback. Because the format fields are static and shared by
 * every call, iniConfig must run before convert whenever recordings have no header.
 */
package com.cyvorio.rc.commons.xutils.en.dubbing;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.hyena.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 把一句配音的评测录音（wav，或没有文件头的 pcm）转成 AAC（ADTS），供回放和视频合成使用。
 * 设备上没有 AAC 编码器时（例如在 Robolectric 中）改为写出 16 位 PCM 的 wav，合成时按 wav 读取。
 */
public class Wav2acc {

    /**
     * MIME type MediaCodec uses for AAC; it is matched case-insensitively against each encoder's
     * supported types.
     */
    private static final String AAC_MIME = "audio/mp4a-latm";
    /**
     * The ADTS sampling-frequency index table: a rate's position here is the 4-bit index written
     * into every frame header, for example 16000 is index 8 and 44100 is index 4.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
            12000, 11025, 8000, 7350};

    /** 没有文件头的 pcm 录音的格式 */
    private static long sSampleRate = 16000;
    /**
     * These defaults only matter for files without a RIFF/WAVE header, because a WAV "fmt " chunk
     * overrides them.
     */
    private static int sChannels = 1;
    private static int sBitsPerSample = 16;
    /**
     * readPcm accepts only format 1 with 16 bits, so changing these to anything else makes every
     * headerless recording fail.
     */
    private static int sAudioFormat = 1;

    /**
     * 设置没有文件头的录音的格式。
     *
     * @param audioFormat wav 的格式码，1 为 PCM
     */
    public static void iniConfig(long sampleRate, int channels, int bitsPerSample, int audioFormat) {
        // Only readPcm calls made after this see the new values, and the assignments are not
        // synchronized.
        sSampleRate = sampleRate;
        sChannels = channels;
        sBitsPerSample = bitsPerSample;
        sAudioFormat = audioFormat;
    }

    /**
     * 把录音 recordId 转成该题的 aac：FileUtils.getAacPath(questionId, 文件名)。文件名为 recordId；
     * 云知声引擎（key_type_oral_en 为 1）不给录音编号，用 questionId。出错时只打印，不生成文件。
     */
    public static void convert(Context context, String recordId, String questionId) {
        String name = AppPreferences.getIntValue("key_type_oral_en") == 1 ? questionId : recordId;
        File source = new File(FileUtils.getAudioFilePath(context, recordId));
        File target = new File(FileUtils.getAacPath(context, questionId, name));
        try {
            Pcm pcm = readPcm(source);
            // The target directory must exist before either writer opens its FileOutputStream.
            FileUtils.mkdirsIfAbsent(target.getParentFile());
            // With no AAC encoder the WAV bytes still go to the path that getAacPath returns, so
            // readers of that path must check the content.
            String encoder = findAacEncoder();
            if (encoder != null) {
                encodeAac(encoder, pcm, target);
            } else {
                writeWav(pcm, target);
            }
        } catch (IOException e) {
            // Only IOException is caught here; runtime exceptions from MediaCodec reach the
            // caller.
            e.printStackTrace();
        }
    }

    /** 录音数据：16 位小端 PCM 与其格式 */
    static class Pcm {
        /**
         * Always a whole number of sample frames, because readPcm trims the length to a multiple
         * of 2 × channels.
         */
        byte[] data;
        int sampleRate;
        int channels;
    }

    /** 读 wav（按文件头）或无头 pcm（按 iniConfig） */
    static Pcm readPcm(File file) throws IOException {
        byte[] bytes = readAll(file);
        Pcm pcm = new Pcm();
        // Start from the iniConfig values; a "fmt " chunk, if one is found, overwrites them.
        pcm.sampleRate = (int) sSampleRate;
        pcm.channels = sChannels;
        int bits = sBitsPerSample;
        int format = sAudioFormat;
        int dataStart = 0;
        int dataLength = bytes.length;
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (isWav(bytes)) {
            // Chunks begin after the 12-byte RIFF header ("RIFF", size, "WAVE").
            int pos = 12;
            // A chunk needs 8 bytes for its id and its little-endian size before it can be read.
            while (pos + 8 <= bytes.length) {
                String chunk = new String(bytes, pos, 4, "US-ASCII");
                int size = buffer.getInt(pos + 4);
                if ("fmt ".equals(chunk)) {
                    // Offsets inside the "fmt " body: format at +8, channels at +10, rate at +12,
                    // and bits at +22, after the byte rate at +16 and the block align at +20.
                    format = buffer.getShort(pos + 8);
                    pcm.channels = buffer.getShort(pos + 10);
                    pcm.sampleRate = buffer.getInt(pos + 12);
                    bits = buffer.getShort(pos + 22);
                } else if ("data".equals(chunk)) {
                    dataStart = pos + 8;
                    // The data length is clamped to the bytes actually present, so a header that
                    // claims more data than the file holds cannot overrun.
                    dataLength = Math.min(size, bytes.length - dataStart);
                    break;
                }
                // RIFF chunks are padded to an even size: a 17-byte chunk advances 8 + 17 + 1 = 26
                // bytes.
                pos += 8 + size + (size & 1);
            }
        }
        // Anything other than 16-bit PCM throws, so convert prints the error and writes nothing.
        if (format != 1 || bits != 16) {
            throw new IOException("unsupported recording: format " + format + ", " + bits + " bits");
        }
        // Trims a partial trailing frame: with mono, 1001 bytes become 1000; with stereo (4-byte
        // frames), 1002 bytes become 1000.
        pcm.data = new byte[dataLength - dataLength % (2 * pcm.channels)];
        System.arraycopy(bytes, dataStart, pcm.data, 0, pcm.data.length);
        return pcm;
    }

    static boolean isWav(byte[] head) {
        // Bytes 4–7 hold the RIFF size and are not checked.
        return head.length >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'A' && head[10] == 'V' && head[11] == 'E';
    }

    static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from file.length(); if the stream ends early, the bytes not read
            // stay zero.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int len = in.read(bytes, read, bytes.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
            return bytes;
        } finally {
            in.close();
        }
    }

    /** 设备上支持 AAC 的编码器名称，没有时为 null */
    private static String findAacEncoder() {
        // The first encoder in MediaCodecList order that lists the AAC type wins.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (AAC_MIME.equalsIgnoreCase(type)) {
                        return info.getName();
                    }
                }
            }
        }
        return null;
    }

    private static void encodeAac(String encoder, Pcm pcm, File target) throws IOException {
        MediaCodec codec = MediaCodec.createByCodecName(encoder);
        MediaFormat format = MediaFormat.createAudioFormat(AAC_MIME, pcm.sampleRate, pcm.channels);
        // AAC-LC at 64 kbit/s, matching the LC profile bits that writeAdtsHeader writes.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        OutputStream out = null;
        // Tracks whether start succeeded, so stop is only called on a codec that started; release
        // always runs.
        boolean started = false;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            started = true;
            out = new FileOutputStream(target);
            ByteBuffer[] inputs = codec.getInputBuffers();
            // The older buffer-array API; the outputs array is re-fetched when the codec reports
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] outputs = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int offset = 0;
            boolean inputDone = false;
            // Each pass feeds at most one input buffer and then drains at most one output buffer;
            // the loop ends only on an output carrying END_OF_STREAM.
            while (true) {
                if (!inputDone) {
                    // The timeout is in microseconds: 10000 µs = 10 ms.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer input = inputs[inIndex];
                        input.clear();
                        // Fills the buffer up to its capacity or up to the data left, whichever is
                        // smaller.
                        int len = Math.min(input.remaining(), pcm.data.length - offset);
                        input.put(pcm.data, offset, len);
                        // Presentation time comes from the frames already sent: mono at 16 kHz
                        // with offset 32000 bytes gives 16000 frames, or 1000000 µs.
                        long timeUs = offset / (2L * pcm.channels) * 1000000L / pcm.sampleRate;
                        offset += len;
                        // Empty data gives 0 >= 0, so the first buffer goes in with length 0 and
                        // the END_OF_STREAM flag.
                        inputDone = offset >= pcm.data.length;
                        codec.queueInputBuffer(inIndex, 0, len, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = codec.getOutputBuffers();
                } else if (outIndex >= 0) {
                    // Codec-config output is skipped because every ADTS header already carries the
                    // profile, rate and channels.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        // The frame length includes the 7 header bytes, which writeAdtsHeader
                        // reads from frame.length.
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame, pcm.sampleRate, pcm.channels);
                        ByteBuffer output = outputs[outIndex];
                        output.position(info.offset);
                        output.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    // Every dequeued buffer is released, including skipped config buffers, so the
                    // codec can reuse it.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (started) {
                codec.stop();
            }
            codec.release();
        }
    }

    /** AAC-LC 帧的 7 字节 ADTS 头（无 CRC），frame 的长度即整帧长度 */
    private static void writeAdtsHeader(byte[] frame, int sampleRate, int channels) {
        // A rate missing from the table falls back to index 4 (44100).
        int frequencyIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
            }
        }
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        // 0xFFF sync word, MPEG-4, layer 0, and protection_absent = 1, so there is no CRC.
        frame[1] = (byte) 0xF1;
        // Profile bits 01 (AAC-LC), then the 4-bit frequency index, a zero private bit, and the
        // top bit of the 3-bit channel configuration.
        frame[2] = (byte) ((1 << 6) | (frequencyIndex << 2) | (channels >> 2));
        // The 13-bit frame length is split across three bytes: its top 2 bits go here, the middle
        // 8 bits go next, and the low 3 bits go in byte 5.
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        // For a 207-byte frame: 207 >> 3 = 25 in byte 4, and (207 & 7) << 5 = 0xE0 in byte 5, ORed
        // with the start of the buffer fullness 0x7FF.
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        // The rest of the 0x7FF fullness, and a zero count field, meaning one raw data block per
        // frame.
        frame[6] = (byte) 0xFC;
    }

    /** 44 字节文件头的 16 位 PCM wav */
    static void writeWav(Pcm pcm, File target) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8: 36 header bytes after it plus the data.
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + pcm.data.length).put("WAVE".getBytes("US-ASCII"));
        // Byte rate = rate × channels × 2, for example 16000 mono gives 32000; block align =
        // channels × 2.
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) pcm.channels)
                .putInt(pcm.sampleRate).putInt(pcm.sampleRate * pcm.channels * 2)
                .putShort((short) (pcm.channels * 2)).putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt(pcm.data.length);
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(header.array());
            out.write(pcm.data);
        } finally {
            out.close();
        }
    }
}
