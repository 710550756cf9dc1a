/*
 * Splits and rebuilds dubbing videos with mp4parser. separate copies the video and sound tracks
 * into two files. combine keeps the source video tracks and builds one new audio track: an AAC
 * timeline of background audio and recordings, or a 16-bit PCM mix when the first recording is
 * WAV. Tracks stay open until the output is written and are closed afterwards, and readAudioTrack
 * adds every track it opens to a shared list for that purpose. Millisecond times become sample
 * indices through each track's timescale and first sample duration.
 */
package com.cyvorio.rc.commons.xutils.en.dubbing;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.SilenceTrackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 配音视频的拆分与合成（mp4parser）。
 */
public class Mp4ParserUtils {

    /** 一句配音：录音文件（Wav2acc 的输出）与它在视频中的起止时间（毫秒） */
    public static class AacRecordInfo {
        /**
         * Read as ADTS AAC, as an mp4 with a sound track, or as WAV, depending on its header.
         */
        public String path;
        /**
         * startTime orders the records, and endTime - startTime caps how much of each recording is
         * used.
         */
        public int startTime;
        public int endTime;
    }

    /** 把视频拆成只有画面的 mp4 和只有声音的 mp4 */
    public static void separate(String sourcePath, String videoOutPath, String audioOutPath) throws IOException {
        Movie source = MovieCreator.build(sourcePath);
        Movie video = new Movie();
        Movie audio = new Movie();
        for (Track track : source.getTracks()) {
            // Tracks that are neither video nor sound are dropped from both outputs.
            if ("vide".equals(track.getHandler())) {
                video.addTrack(track);
            } else if ("soun".equals(track.getHandler())) {
                audio.addTrack(track);
            }
        }
        try {
            write(video, videoOutPath);
            write(audio, audioOutPath);
        } finally {
            // The builder reads sample data from the source tracks while writing, so they are
            // closed only after both files exist.
            close(source.getTracks());
        }
    }

    /**
     * 用原视频的画面和新的声音合成 outputPath。声音：每句录音放在它的开始时间，长于该句的部分截掉；
     * 句与句之间是配音背景音 backgroundAudioPath（与录音的采样率、声道不同时改为静音）。
     * 录音是 wav（设备没有 AAC 编码器时）时，声音为 PCM，只有录音，其余为静音。
     * originAudioPath 为从原视频拆出的声音，其中带有原声台词，不参与合成。
     */
    public static void combine(String backgroundAudioPath, String originAudioPath, List<AacRecordInfo> records,
                               String videoPath, String outputPath) throws IOException {
        // The records are sorted on a copy, so the caller's list keeps its order.
        List<AacRecordInfo> sorted = new ArrayList<AacRecordInfo>(records);
        Collections.sort(sorted, new Comparator<AacRecordInfo>() {
            @Override
            public int compare(AacRecordInfo a, AacRecordInfo b) {
                // Ascending start time; the AAC timeline depends on it to move its cursor forward.
                return a.startTime - b.startTime;
            }
        });
        Movie source = MovieCreator.build(videoPath);
        Movie output = new Movie();
        long durationMs = 0;
        for (Track track : source.getTracks()) {
            if ("vide".equals(track.getHandler())) {
                output.addTrack(track);
                // Timescale units to ms: 900000 at timescale 90000 is 10000 ms. The longest video
                // track sets the length of the PCM buffer.
                durationMs = Math.max(durationMs, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
            }
        }
        List<Track> opened = new ArrayList<Track>();
        try {
            // Only the first recording's header picks the branch; an empty list always takes the
            // AAC branch, which gives background audio alone.
            if (!sorted.isEmpty() && Wav2acc.isWav(readHead(sorted.get(0).path))) {
                output.addTrack(buildPcmTrack(sorted, durationMs));
            } else {
                output.addTrack(buildAacTrack(backgroundAudioPath, sorted, opened));
            }
            write(output, outputPath);
        } finally {
            close(opened);
            close(source.getTracks());
        }
    }

    private static Track buildAacTrack(String backgroundPath, List<AacRecordInfo> records, List<Track> opened)
            throws IOException {
        // Every track opened here is added to opened, so combine can close it after writing.
        Track background = readAudioTrack(backgroundPath, opened);
        List<Track> voices = new ArrayList<Track>();
        for (AacRecordInfo record : records) {
            voices.add(readAudioTrack(record.path, opened));
        }
        // The background is used only if its sample rate and channel count match the first voice;
        // otherwise the gaps become silence shaped like each voice track.
        boolean useBackground = voices.isEmpty() || sameFormat(background, voices.get(0));
        List<Track> parts = new ArrayList<Track>();
        long cursorMs = 0;
        for (int i = 0; i < records.size(); i++) {
            AacRecordInfo record = records.get(i);
            Track voice = voices.get(i);
            // The gap before a record is filled with background between the cursor and startTime,
            // or with silence of the same length; a record that starts before the cursor gets no
            // gap.
            if (record.startTime > cursorMs) {
                parts.add(useBackground
                        ? new CroppedTrack(background, sampleAt(background, cursorMs), sampleAt(background, record.startTime))
                        : new SilenceTrackImpl(voice, record.startTime - cursorMs));
            }
            // The recording is cut to its slot: a 3000 ms slot at timescale 44100 with 1024-frame
            // samples gives 3000*44100/1000/1024 = 129 samples, or fewer if the file is shorter.
            long voiceSamples = Math.min(voice.getSamples().size(), sampleAt(voice, record.endTime - record.startTime));
            parts.add(new CroppedTrack(voice, 0, voiceSamples));
            // The cursor moves to where the kept audio really ends, not to endTime: 129 × 1024 /
            // 44100 ≈ 2995 ms after start; max keeps it from moving backwards.
            cursorMs = Math.max(cursorMs, record.startTime + voiceSamples * frameDuration(voice) * 1000
                    / voice.getTrackMetaData().getTimescale());
        }
        // Background after the last recording runs to the background's own end, which need not
        // match the video length.
        if (useBackground) {
            long from = sampleAt(background, cursorMs);
            if (from < background.getSamples().size()) {
                parts.add(new CroppedTrack(background, from, background.getSamples().size()));
            }
        }
        // Parts are joined in order, so their lengths alone decide where each recording lands in
        // time.
        return new AppendTrack(parts.toArray(new Track[parts.size()]));
    }

    private static Track buildPcmTrack(List<AacRecordInfo> records, long durationMs) throws IOException {
        Wav2acc.Pcm first = Wav2acc.readPcm(new File(records.get(0).path));
        // Two bytes per sample per channel, so a stereo frame is 4 bytes.
        int frameBytes = 2 * first.channels;
        // The buffer covers the video duration at the first file's rate and starts as zeros
        // (silence): 10000 ms at 16000 Hz mono is 160000 frames, 320000 bytes.
        byte[] mix = new byte[(int) (durationMs * first.sampleRate / 1000) * frameBytes];
        for (AacRecordInfo record : records) {
            Wav2acc.Pcm pcm = Wav2acc.readPcm(new File(record.path));
            // Offsets are whole frames so channels never shift, and every recording is placed
            // using the first file's rate and channel count.
            int offset = (int) ((long) record.startTime * first.sampleRate / 1000) * frameBytes;
            int maxLength = (int) ((long) (record.endTime - record.startTime) * first.sampleRate / 1000) * frameBytes;
            // The copy is limited by the recording, its slot and the buffer end; an overlapping
            // later record overwrites earlier bytes.
            int length = Math.min(Math.min(pcm.data.length, maxLength), mix.length - offset);
            // A record starting past the end of the video gives a negative length and is skipped.
            if (length > 0) {
                System.arraycopy(pcm.data, 0, mix, offset, length);
            }
        }
        return new PcmTrack(mix, first.sampleRate, first.channels);
    }

    /** ADTS 格式的 aac 文件，或 mp4 中的第一条声音轨 */
    private static Track readAudioTrack(String path, List<Track> opened) throws IOException {
        // Checks the first 12 bytes; a shorter file yields an empty head and falls through to the
        // mp4 branch.
        byte[] head = readHead(path);
        Track track = null;
        // All of the first 12 bits set is the ADTS sync word.
        if (head.length > 1 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xF0) == 0xF0) {
            track = new AACTrackImpl(new FileDataSourceImpl(path));
            opened.add(track);
        } else {
            // All tracks of the container are registered for closing, not only the one chosen.
            List<Track> tracks = MovieCreator.build(path).getTracks();
            opened.addAll(tracks);
            for (Track candidate : tracks) {
                if ("soun".equals(candidate.getHandler())) {
                    track = candidate;
                    break;
                }
            }
        }
        if (track == null) {
            throw new IOException("no audio track in " + path);
        }
        return track;
    }

    private static boolean sameFormat(Track a, Track b) {
        AudioSampleEntry entryA = (AudioSampleEntry) a.getSampleDescriptionBox().getSampleEntry();
        AudioSampleEntry entryB = (AudioSampleEntry) b.getSampleDescriptionBox().getSampleEntry();
        return entryA.getSampleRate() == entryB.getSampleRate() && entryA.getChannelCount() == entryB.getChannelCount();
    }

    private static long frameDuration(Track track) {
        long[] durations = track.getSampleDurations();
        // With no durations it uses 1024, the frame count of one AAC frame.
        return durations.length > 0 ? durations[0] : 1024;
    }

    /** 时间点 ms 对应的样本序号，不超过样本数 */
    private static long sampleAt(Track track, long ms) {
        // 2000 ms at timescale 44100 with frame 1024 gives 88200000/1000/1024 = 86; the result is
        // clamped to 0 through the sample count.
        long index = ms * track.getTrackMetaData().getTimescale() / 1000 / frameDuration(track);
        return Math.max(0, Math.min(track.getSamples().size(), index));
    }

    private static byte[] readHead(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            byte[] head = new byte[12];
            int length = in.read(head);
            // Anything but a full 12-byte read gives an empty array, so the ADTS check in
            // readAudioTrack fails.
            return length == head.length ? head : new byte[0];
        } finally {
            in.close();
        }
    }

    private static void write(Movie movie, String path) throws IOException {
        // The builder pulls sample data from the tracks here, so they must still be open.
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream out = new FileOutputStream(path);
        try {
            container.writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }

    /**
     * A close error is printed and skipped, so the remaining tracks are still closed.
     */
    private static void close(List<Track> tracks) {
        for (Track track : tracks) {
            try {
                track.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** 16 位小端 PCM（sowt）声音轨，每个样本 1024 帧 */
    private static class PcmTrack extends AbstractTrack {

        private final SampleDescriptionBox sampleDescriptionBox = new SampleDescriptionBox();
        private final TrackMetaData trackMetaData = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<Sample>();
        private final long[] durations;

        PcmTrack(byte[] pcm, int sampleRate, int channels) {
            super("pcm");
            // "sowt" marks little-endian signed PCM in the sample entry.
            AudioSampleEntry entry = new AudioSampleEntry("sowt");
            entry.setDataReferenceIndex(1);
            entry.setChannelCount(channels);
            entry.setSampleSize(16);
            entry.setSampleRate(sampleRate);
            sampleDescriptionBox.addBox(entry);
            // The timescale equals the sample rate, so a duration in frames is also a duration in
            // timescale units.
            trackMetaData.setTimescale(sampleRate);
            trackMetaData.setLanguage("eng");
            trackMetaData.setCreationTime(new Date());
            trackMetaData.setModificationTime(new Date());
            trackMetaData.setVolume(1);
            int frameBytes = 2 * channels;
            int chunkBytes = 1024 * frameBytes;
            // Ceiling division: 100000 bytes of mono audio in 2048-byte chunks gives 49 samples,
            // the last one 1696 bytes.
            durations = new long[(pcm.length + chunkBytes - 1) / chunkBytes];
            for (int i = 0, offset = 0; offset < pcm.length; i++, offset += chunkBytes) {
                int length = Math.min(chunkBytes, pcm.length - offset);
                // slice makes each sample's buffer start at its own offset into the shared array
                // without copying.
                samples.add(new SampleImpl(ByteBuffer.wrap(pcm, offset, length).slice()));
                // Duration in frames: the last 1696-byte mono chunk is 848 frames.
                durations[i] = length / frameBytes;
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return sampleDescriptionBox;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return trackMetaData;
        }

        @Override
        public String getHandler() {
            return "soun";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        /**
         * Nothing to release, because all sample data lives in memory.
         */
        @Override
        public void close() {
        }
    }
}
