/*
 * Picks and builds the on-screen keyboard view for a question. getKeyboardType turns a question's
 * type into a keyboard code, and createKeyBoard turns a code into a new IKeyBoardView. Most codes
 * build a fixed layout from the Context alone. Codes 9, 16 and 17 build choice boards from the
 * question's choices, its first right answer and its textAF text. One shared factory is handed out
 * through getInstance.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;

import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardFactory {
    /**
     * Shared factory instance; it is created on the first getInstance call and stays null until
     * then.
     */
    private static KeyBoardFactory instance = null;

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists. The
     * inner test, run under the class lock, stops two threads that both saw null from each
     * creating a factory.
     */
    public static KeyBoardFactory getInstance() {
        if (null == instance) {
            synchronized (KeyBoardFactory.class) {
                if (null == instance) {
                    instance = new KeyBoardFactory();
                }
            }
        }
        return instance;
    }

    // Maps a question type to the keyboard type to show; 7 for all others.
    public int getKeyboardType(QuestionInfo questionInfo) {
        // Worked trace: question type 27 gives 2, which createKeyBoard builds as a JudgeKeyBoard.
        // Type 63 gives 9, which builds a ChoiceKeyBoard from the question's choices. Type 29
        // gives 11, which builds a DegenerateKeyBoardView.
        switch (questionInfo.questionType) {
            case 1:
            case 7:
            case 24:
            case 57:
            case 61:
            case 63:
                return 9;
            case 5:
            case 27:
            case 75:
                return 2;
            case 29:
                return 11;
            case 31:
                return 12;
            case 32:
                return 13;
            default:
                return 7;
        }
    }

    /**
     * Each call returns a new view. questionInfo is read only by codes 9, 16 and 17, which return
     * null when it is null. Any code without a case also returns null.
     */
    public IKeyBoardView createKeyBoard(Context context, int keyboardType, QuestionInfo questionInfo) {
        // Stays null when questionInfo is null, which is what case 9 then returns.
        ChoiceKeyBoard choiceKeyBoard = null;
        switch (keyboardType) {
            case 1:
                return new NumericKeyBoard(context);
            case 4:
                return new MathKeyBoard(context);
            case 3:
                return new CompareKeyBoard(context);
            case 5:
                return new DailKeyBoard(context);
            case 2:
                return new JudgeKeyBoard(context);
            case 6:
                return new XYZKeyBoard(context);
            case 9: {
                if (questionInfo != null) {
                    String str = "";
                    // The answer passed to the board is the first right answer's content. Type 57
                    // skips it and keeps "", so every other type needs at least one entry in
                    // rightAnswers, or get(0) fails.
                    if (questionInfo.questionType != 57) {
                        str = questionInfo.rightAnswers.get(0).content;
                    }
                    String str2 = "";
                    // textAF is passed only for types 1, 63 and 24, and only when flagY is false.
                    // Every other case passes "".
                    if (questionInfo.questionType == 1 || questionInfo.questionType == 63 || questionInfo.questionType == 24) {
                        if (!questionInfo.flagY) {
                            str2 = questionInfo.textAF;
                        }
                    }
                    // False only for type 7. It goes in as the board's third constructor argument,
                    // the one named oneCheck in cases 16 and 17.
                    boolean flag = questionInfo.questionType != 7;
                    List<ChoiceKeyBoard.KeyBoardChoiceItem> localItems = new ArrayList();
                    // Each choice is copied into a fresh item holding only its label and content,
                    // so the board never holds the question's own choice objects.
                    for (int i = 0; i < questionInfo.choices.size(); i++) {
                        ChoiceKeyBoard.KeyBoardChoiceItem keyBoardChoiceItem = new ChoiceKeyBoard.KeyBoardChoiceItem();
                        keyBoardChoiceItem.label = questionInfo.choices.get(i).label;
                        keyBoardChoiceItem.content = questionInfo.choices.get(i).content;
                        // Only type 63 content goes through StringUtils.convert, and only when
                        // needsConvert accepts it. Other types keep the content as given.
                        if (questionInfo.questionType == 63 && StringUtils.needsConvert(keyBoardChoiceItem.content)) {
                            keyBoardChoiceItem.content = StringUtils.convert(keyBoardChoiceItem.content);
                        }
                        localItems.add(keyBoardChoiceItem);
                    }
                    choiceKeyBoard = new ChoiceKeyBoard(context, localItems, flag, str2, str);
                }
                return choiceKeyBoard;
            }
            case 8: {
                return new EnglishKeyBoardView(context);
            }
            case 15: {
                return new NewEnglishKeyBoardView(context);
            }
            case 14: {
                return new HwrKeyBoard(context);
            }
            case 10:
                return new NumberOperatorKeyBoard(context);
            case 16:
                // Same derivation of answer, textAF and oneCheck as case 9, but the items and the
                // board are EnMatchChoiceKeyBoard types.
                if (questionInfo != null) {
                    String answer = "";
                    if (questionInfo.questionType != 57) {
                        answer = questionInfo.rightAnswers.get(0).content;
                    }
                    String textAF = "";
                    if (questionInfo.questionType == 1 || questionInfo.questionType == 63 || questionInfo.questionType == 24) {
                        if (!questionInfo.flagY) {
                            textAF = questionInfo.textAF;
                        }
                    }
                    boolean oneCheck = questionInfo.questionType != 7;
                    List<EnMatchChoiceKeyBoard.KeyBoardChoiceItem> items = new ArrayList<>();
                    for (int i = 0; i < questionInfo.choices.size(); i++) {
                        EnMatchChoiceKeyBoard.KeyBoardChoiceItem keyBoardChoiceItem = new EnMatchChoiceKeyBoard.KeyBoardChoiceItem();
                        keyBoardChoiceItem.label = questionInfo.choices.get(i).label;
                        keyBoardChoiceItem.content = questionInfo.choices.get(i).content;
                        if (questionInfo.questionType == 63 && StringUtils.needsConvert(keyBoardChoiceItem.content)) {
                            keyBoardChoiceItem.content = StringUtils.convert(keyBoardChoiceItem.content);
                        }
                        items.add(keyBoardChoiceItem);
                    }
                    return new EnMatchChoiceKeyBoard(context, items, oneCheck, textAF, answer);
                }
                return null;
            case 17:
                // Same derivation again, this time for EnWordHeroChoiceKeyBoard.
                if (questionInfo != null) {
                    String answer = "";
                    if (questionInfo.questionType != 57) {
                        answer = questionInfo.rightAnswers.get(0).content;
                    }
                    String textAF = "";
                    if (questionInfo.questionType == 1 || questionInfo.questionType == 63 || questionInfo.questionType == 24) {
                        if (!questionInfo.flagY) {
                            textAF = questionInfo.textAF;
                        }
                    }
                    boolean oneCheck = questionInfo.questionType != 7;
                    List<EnWordHeroChoiceKeyBoard.KeyBoardChoiceItem> items = new ArrayList<>();
                    for (int i = 0; i < questionInfo.choices.size(); i++) {
                        EnWordHeroChoiceKeyBoard.KeyBoardChoiceItem keyBoardChoiceItem = new EnWordHeroChoiceKeyBoard.KeyBoardChoiceItem();
                        keyBoardChoiceItem.label = questionInfo.choices.get(i).label;
                        keyBoardChoiceItem.content = questionInfo.choices.get(i).content;
                        if (questionInfo.questionType == 63 && StringUtils.needsConvert(keyBoardChoiceItem.content)) {
                            keyBoardChoiceItem.content = StringUtils.convert(keyBoardChoiceItem.content);
                        }
                        items.add(keyBoardChoiceItem);
                    }
                    EnWordHeroChoiceKeyBoard choiceKeyBoard1 = new EnWordHeroChoiceKeyBoard(context, items, oneCheck, textAF, answer);
                    // Word hero mode is switched on after construction and before the board is
                    // returned. Apart from the class used, this is the only difference from case
                    // 16.
                    choiceKeyBoard1.setWordHeroMode(true);
                    return choiceKeyBoard1;
                }
                return null;
            case 11: {
                return new DegenerateKeyBoardView(context);
            }
            // Codes with no case fall here and give null. This includes 7, 12 and 13, which
            // getKeyboardType can return, so callers must cope with a null view.
            default:
                return null;
        }
    }

}
