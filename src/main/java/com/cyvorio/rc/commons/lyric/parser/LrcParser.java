/*
 * Turns LRC-style text into a Lyric of timed Sentences, each split into Words. parse matches every
 * run of time tags with the text after it and makes one entry per tag. It drops entries whose text
 * holds "[offset:", turns "[p]" into a marked flag, sorts by start time and ends each entry where
 * the next one starts. createSentence converts those times with parseTimeToMillis and hands the
 * text to splitWords, which cuts it at punctuation, digit runs and "(!...!)" markers. The index
 * field is added to every sentence begin time.
 */
package com.cyvorio.rc.commons.lyric.parser;

import android.text.TextUtils;

import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.lyric.bean.Sentence;
import com.cyvorio.rc.commons.lyric.bean.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * lrc简单转换类
 * 
 */
class LrcParser implements ILyricParser {

    /**
     * Millisecond shift added to each sentence begin time; it starts at 0 and no method in this
     * class changes it.
     */
    private int index = 0;

    @Override
    public LyricsHeader parseHeader(String content) {
        // The content is not read; each call returns a new, empty header.
        return new LyricsHeader();
    }

    /**
     * 解析歌词内容
     *
     * @param header
     * @param content
     * @return
     */
    @Override
    public Lyric parse(LyricsHeader header, String content) {
        Lyric lyricLink = new Lyric();
        int duration = 0;
        // Sentinel tag so the lookahead in splitRegex can close the last real line; without it the
        // final line never matches. It parses to (99*60+99)*1000+990 = 6039990 ms.
        content = content + "[99:99.99]";

        // Group 1 is one or more adjacent tags made of digits, ':', '.', '-' or '|'. Group 3
        // lazily takes the text up to the next such tag, which the lookahead in group 4 sees
        // without consuming, so that tag starts the next match. For
        // "[00:01.00][00:10.00]Hi[00:05.00]Yo" the matches are ("[00:01.00][00:10.00]", "Hi") and
        // ("[00:05.00]", "Yo"). Tags with letters, such as "[ti:x]", do not fit the character
        // class and are not read as time tags.
        String splitRegex = "((\\[[0-9|\\:|\\.|\\-]*?\\])+)([\\w\\W]*?)(?=(\\[([0-9|\\:|\\.|\\-]*?)\\]))";
        Pattern pattern = Pattern.compile(splitRegex);
        Matcher matcher = pattern.matcher(content);
        List<LyricLineInfo> lineInfos = new ArrayList<LyricLineInfo>();

        while (matcher.find()) {
            String s = matcher.group(1);
            String lyricContent = matcher.group(3);
            String nextTime = matcher.group(4);
            // A line with two tags yields two entries sharing the same text, so a repeated lyric
            // appears at each of its times.
            List<String> timeList = extractTimeTags(s);
            for (int i = 0; i < timeList.size(); i++) {
                LyricLineInfo lineInfo = new LyricLineInfo();
                lineInfo.startTime = timeList.get(i);
                lineInfo.content = lyricContent;
                // Placeholder only; after sorting it is replaced by the next entry's start time.
                lineInfo.nextTime = nextTime;
                // 跳过offset行
                if (!lyricContent.contains("[offset:")) {
                    if (lyricContent.contains("[p]")) {
                        lineInfo.marked = true;
                        lineInfo.content = lyricContent.replace("[p]", "");
                    } else {
                        lineInfo.marked = false;
                    }
                    lineInfos.add(lineInfo);
                }
            }
        }
        // Orders entries by start time in milliseconds; Collections.sort is stable, so entries
        // with equal times keep their order of appearance.
        Collections.sort(lineInfos, new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {
                LyricLineInfo b1 = (LyricLineInfo) o1;
                LyricLineInfo b2 = (LyricLineInfo) o2;
                return compareByTime(b1, b2);
            }

            public int compareByTime(LyricLineInfo b1, LyricLineInfo b2) {
                return (int) (parseTimeToMillis(b1.startTime) - parseTimeToMillis(b2.startTime));
            }
        });
        List lyricInfoList = new LyricList();

        for (int i = 0; i < lineInfos.size(); i++) {
            lyricInfoList.add(lineInfos.get(i));
        }
        List<Sentence> sentenceList = new ArrayList<Sentence>();
        for (int i = 0; i < lyricInfoList.size(); i++) {
            LyricLineInfo info = (LyricLineInfo) lyricInfoList.get(i);
            // The following sorted entry's start closes this one; the last entry gets the sentinel
            // tag, which createSentence turns into a 9999 ms duration.
            if (i < lyricInfoList.size() - 1) {
                info.nextTime = ((LyricLineInfo) lyricInfoList.get(i + 1)).startTime;
            } else {
                info.nextTime = "[99:99.99]";
            }
            Sentence sentence = createSentence(i, info);
            sentenceList.add(sentence);
        }
        if (sentenceList.size() > 0) {
            Sentence lastSentence = sentenceList.get(sentenceList.size() - 1);
            // Total length is the end of the last sentence, e.g. a last line at 60000 ms gives
            // 60000 + 9999 = 69999; with no sentences it stays 0.
            duration = (int) (lastSentence.getBeginTime() + lastSentence.getDuration());
        }
        lyricLink.setSentences(sentenceList);
        lyricLink.setDuration(duration);
        return lyricLink;
    }

    /**
     * 提取时间标签
     *
     * @param content
     * @return
     */
    private List<String> extractTimeTags(String content) {
        String splitRegex = "\\[[0-9|\\:|\\.|\\-]*?\\]";
        Pattern pattern = Pattern.compile(splitRegex);
        Matcher matcher = pattern.matcher(content);
        List<String> matchers = new ArrayList<String>();
        while (matcher.find()) {
            matchers.add(matcher.group());
        }
        return matchers;
    }

    /**
     * 创建歌词句子对象
     *
     * @param i
     * @param info
     * @return
     */
    private Sentence createSentence(int i, LyricLineInfo info) {
        String lyricContent = info.content.trim();
        if (TextUtils.isEmpty(lyricContent)) {
            lyricContent = "";
        }
        Sentence sentence = new Sentence();
        sentence.setIndex(i);
        long beginTime = parseTimeToMillis(info.startTime);
        long nextTime;
        if ("[99:99.99]".equals(info.nextTime)) {
            nextTime = beginTime + 9999;
        } else {
            nextTime = parseTimeToMillis(info.nextTime);
        }
        sentence.setBeginTime(beginTime + index);
        // Entries that share a start time all get a duration of 0 except the last of them, whose
        // next entry starts later.
        sentence.setDuration((int) (nextTime - beginTime));
        // The stored content drops the "(!...!)" markers, while splitWords gets the marked text so
        // it can read them as word sources.
        sentence.setContent(lyricContent.replaceAll("\\(!.*?!\\)", ""));

        long sentenceBeginTime = beginTime + index;
        int duration = (int) sentence.getDuration();
        List<Word> wordList = splitWords(lyricContent, i, sentenceBeginTime, duration);
        sentence.setWords(wordList);
        sentence.setMarked(info.marked);
        return sentence;
    }

    /**
     * 拆分单词或者词
     *
     * @param lyricContent
     * @param sequence
     * @param begin
     * @param duration
     * @return
     */
    private List<Word> splitWords(String lyricContent, int sequence, long begin, long duration) {
        // Group 1 lazily takes the text before a "(!...!)" marker and group 3 the text inside it,
        // which becomes the word's source.
        String wordRegex = "([\\w\\W]*?)(\\(!(.*?)!\\))";

        //在分隔符后添加标识符 "(!!)"
        HashSet<String> splitChars = new HashSet<String>();
        splitChars.add(",");
        splitChars.add("，");

        splitChars.add("、");
        splitChars.add("。");
        splitChars.add(":");
        splitChars.add("：");
        splitChars.add("？");
        splitChars.add("：");
        splitChars.add(";");
        splitChars.add("'");

        splitChars.add("‘");
        splitChars.add("’");
        splitChars.add("\"");
        splitChars.add("“");

        splitChars.add("”");
        splitChars.add("！");
        splitChars.add("（");
        splitChars.add("）");

        splitChars.add("《");
        splitChars.add("》");
        splitChars.add("【");
        splitChars.add("】");

        splitChars.add("——");
        splitChars.add("……");

        String splitTag = "(!!)";

        for (String splitChar : splitChars) {
            // Each separator keeps its place and gets the empty marker after it, so it ends the
            // preceding word: "你好，世界" becomes "你好，(!!)世界" and, with the tail marker below, splits
            // into "你好，" and "世界". None of these separators is a regex metacharacter, so
            // replaceAll matches them literally; the duplicate "：" adds nothing to the set.
            lyricContent = lyricContent.replaceAll(splitChar, splitChar + splitTag);
        }
        // Closing marker so the text after the last separator also matches wordRegex.
        lyricContent += splitTag;

        //处理数字
        String numRegex = "[0-9]+";
        Pattern numPattern = Pattern.compile(numRegex);
        Matcher numMatcher = numPattern.matcher(lyricContent);
        // Runs are found in the text as it was before this loop, and each run is tagged once where
        // it was found.
        StringBuffer numBuffer = new StringBuffer();
        while (numMatcher.find()) {
            String s = numMatcher.group();
            numMatcher.appendReplacement(numBuffer, Matcher.quoteReplacement(s + splitTag));
        }
        numMatcher.appendTail(numBuffer);
        // At this point "abc123def(!!)" has become "abc123(!!)def(!!)", giving the words "abc123"
        // and "def".
        lyricContent = numBuffer.toString();
        Pattern pattern = Pattern.compile(wordRegex);
        Matcher matcher = pattern.matcher(lyricContent);
        List<Word> wordList = new ArrayList<Word>();
        int sourceCount = 0;
        int i = 0;
        while (matcher.find()) {
            String s = matcher.group(1);
            String ss = matcher.group(3);
            // Adjacent markers leave an empty group 1; such matches are skipped without using up a
            // word index.
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            Word word = new Word();
            word.setIndex(i++);
            word.setSentenceIndex(sequence);
            word.setSource(ss);
            // Empty markers give an empty source, so only words with text inside "(!...!)" are
            // counted.
            if (!TextUtils.isEmpty(ss)) {
                sourceCount += 1;
            }
            word.setContent(s);
            wordList.add(word);
        }
        // Timing is set only if some word has a source. The duration is divided by the count of
        // all words and given to every word, e.g. 3000 ms with 2 words gives each word
        // 1500 ms. Integer division drops the remainder.
        if (sourceCount > 0) {
            long startTime = begin;
            for (int j = 0; j < wordList.size(); j++) {
                Word word = wordList.get(j);
                int d = (int) (duration / wordList.size());

                word.setBeginTime(startTime);
                word.setDuration(d);
                startTime += d;
            }
        }
        return wordList;
    }

    /**
     * 解析时间到毫秒
     * 
     * @param timeSt
     * @return
     */
    private long parseTimeToMillis(String timeSt) {
        // Accepts "mm:ss.xx" or "mm:ss". The fraction is read as a decimal part of a second, so
        // "[00:01.50]" gives 1500. Without ':' the result is 0, and on a parse failure the fields not yet parsed stay
        // 0.
        timeSt = timeSt.replace("[", "").replace("]", "");
        int minute = 0;
        int second = 0;
        int ms = 0;
        try {
            int minutePartIndex = timeSt.indexOf(":");
            int secondPartIndex = -1;
            if (minutePartIndex != -1) {
                minute = Integer.parseInt(timeSt.substring(0, minutePartIndex));
                secondPartIndex = timeSt.indexOf(".");

                if (secondPartIndex != -1) {
                    String fraction = timeSt.substring(secondPartIndex + 1);
                    ms = Integer.parseInt(fraction);
                    // Short fractions are padded to three digits: ".5" gives 500, ".50" gives 500
                    // and ".123" gives 123; a longer one such as ".1234" stays 1234.
                    for (int k = fraction.length(); k < 3; k++) {
                        ms *= 10;
                    }
                    second = Integer.parseInt(timeSt.substring(minutePartIndex + 1, secondPartIndex));
                } else {
                    second = Integer.parseInt(timeSt.substring(minutePartIndex + 1));
                }
            }
        } catch (NumberFormatException ex) {

        }
        return (minute * 60 + second) * 1000 + ms;
    }
}
