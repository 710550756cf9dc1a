/*
 * Colors the words of a rendered question to show per-character answer results.
 * highlightAnswerText gathers the page's ColorTextBlocks in order, joins their text and clears
 * their colors. It then finds the answer text in that joined string and, when asked, maps each
 * result character through getResultColor onto the blocks from the answer's start.
 * findBlockAtOffset turns a character offset into the block that holds it, and the page is
 * invalidated only when the answer text is found.
 */
package com.cyvorio.rc.commons.player.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYPageBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.base.coretext.QuestionTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于渲染试题的工具类
 */
public class QuestionRenderHelper {

    public static void highlightAnswerText(QuestionTextView textView, String answerText,
                                           boolean isAllSpecific, String result) {
        // Nothing is reset or redrawn unless the view, its page block and answerText are non-null
        // and result is non-empty.
        if (textView != null && textView.getPageBlock() != null && answerText != null
                && !TextUtils.isEmpty(result)) {
            CYPageBlock pageBlock = textView.getPageBlock();
            List<CYBlock> blockList = pageBlock.getBlocks();
            StringBuffer blockBuffer = new StringBuffer();
            List<ColorTextBlock> colorBlockList = new ArrayList<>();
            if (blockList != null) {
                for (int i = 0; i < blockList.size(); i++) {
                    CYBlock block = blockList.get(i);
                    if (block instanceof ColorTextBlock) {
                        ColorTextBlock colorBlock = (ColorTextBlock) block;
                        if (colorBlock.getWord() != null && colorBlock.getWord().text != null) {
                            blockBuffer.append(colorBlock.getWord().text);
                        }
                        // Clearing every block first stops colors from an earlier call lingering
                        // on blocks outside the new match.
                        colorBlock.resetColor();
                        colorBlockList.add(colorBlock);
                    }
                }
            }
            String text = blockBuffer.toString();
            // Line breaks are stripped from the answer because the joined string is built with no
            // separators; indexOf uses only the first occurrence.
            int position = text.indexOf(answerText.replaceAll("\n", "").replaceAll("\r", ""));
            if (position != -1) {
                ColorTextBlock textBlock = findBlockAtOffset(position, colorBlockList);
                // subList is a view running from the block that holds the answer's first character
                // to the last block on the page.
                List<ColorTextBlock> textBlockList = colorBlockList.subList(colorBlockList.indexOf(textBlock),
                        colorBlockList.size());
                if (isAllSpecific) {
                    char[] resultArray = result.toCharArray();
                    // skip blocks that hold only whitespace or punctuation
                    List<ColorTextBlock> textBlocks = new ArrayList<>();
                    for (int i = 0; i < textBlockList.size(); i++) {
                        CYTextBlock.Word word = textBlockList.get(i).getWord();
                        // After trimming, \p{P} removes Unicode punctuation, so a block such as
                        // "，" or " " is dropped and consumes no result character.
                        if (!(word == null || word.text == null
                                || TextUtils.isEmpty(word.text.trim().replaceAll("\\p{P}", "")))) {
                            textBlocks.add(textBlockList.get(i));
                        }
                    }
                    // Character j of result colors the block at offset j of the filtered text.
                    // With single-character blocks A, B, C and result "012", A gets #262626, B
                    // #00b0ff and C #fd5464. A multi-character block is hit once per character, so
                    // its last character's color wins; characters past the end of the text find no
                    // block and are skipped.
                    for (int j = 0; j < resultArray.length; j++) {
                        int color = getResultColor(String.valueOf(resultArray[j]));
                        ColorTextBlock block = findBlockAtOffset(j, textBlocks);
                        if (block != null) {
                            block.setColor(color);
                        }
                    }
                }
                pageBlock.postInvalidate();
            }
        }
    }

    /**
     * Subtracts each word's length until the offset turns negative; for texts "ab", "cd" and
     * offset 3, 3-2=1 and then 1-2=-1, so "cd" is returned. Blocks without a word or text consume
     * nothing, and an offset at or past the total length returns null.
     */
    private static ColorTextBlock findBlockAtOffset(int position, List<ColorTextBlock> textBlockList) {
        for (int i = 0; i < textBlockList.size(); i++) {
            ColorTextBlock textBlock = textBlockList.get(i);
            if (textBlock.getWord() != null && textBlock.getWord().text != null) {
                position -= textBlock.getWord().text.length();
                if (position < 0) {
                    return textBlock;
                }
            }
        }
        return null;
    }

    /**
     * "0" gives the same color as the block default and "1" gives #00b0ff; any other string,
     * including empty or null, gives #fd5464.
     */
    public static int getResultColor(String result) {
        if (TextUtils.equals(result, "0")) {
            return Color.parseColor("#262626");
        } else if (TextUtils.equals(result, "1")) {
            return Color.parseColor("#00b0ff");
        } else {
            return Color.parseColor("#fd5464");
        }
    }
}
