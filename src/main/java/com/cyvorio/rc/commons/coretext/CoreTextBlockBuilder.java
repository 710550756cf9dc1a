/*
 * Chooses and builds the coretext blocks for this module's rich-text content, on top of
 * DefaultBlockBuilder. The overridden factory hook a(env, name, json) makes audio blocks and list
 * paragraph blocks and passes every other name to the parent builder. The public create methods
 * let callers pick a paragraph subclass through ParagraphStyle. Each paragraph subclass asks its
 * parent for a CYStyle, reads the style name through style.a(), and changes that object for the
 * names it knows. The block classes are inner, non-static classes, so each one needs an enclosing
 * CoreTextBlockBuilder instance to be created.
 */
package com.cyvorio.rc.commons.coretext;

import android.graphics.Bitmap;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYHorizontalAlign;
import com.hyena.coretext.blocks.CYStyle;
import com.hyena.coretext.utils.Const;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.DefaultBlockBuilder;
import com.cyvorio.base.coretext.ParagraphBlock;
import com.cyvorio.rc.commons.R;

import org.json.JSONObject;

/**
 * All block classes below are inner classes, so outside code creates them only through an instance
 * of this builder, for example through its create methods.
 */
public class CoreTextBlockBuilder extends DefaultBlockBuilder {

    /**
     * Selects the paragraph subclass in createParagraphBlock and createEditParagraphBlock. Those
     * two methods treat null differently from both constants.
     */
    public enum ParagraphStyle{
        EDIT_DEFAULT,EDIT_LIVING
    }

    public CoreTextBlockBuilder() {
    }

    /**
     * Factory hook that turns a tag name and its JSON into a block. The name "audio" always gives
     * a BoxAudioBlock in mode 1 or mode 2, and "para_begin" gives a BoxListParagraphBlock. Any
     * other name, including null, goes to super.a unchanged.
     */
    @Override
    protected <T extends CYBlock> T a(TextEnv env, String name, String json) {
        // Null acts as a marker that no math-style audio block was made, so the fallback further
        // down knows it still has to build one.
        CYBlock block=null;
        if("audio".equals(name)){
            //style 为 math_reading 时使用数学样式的扬声器（模式 2），否则使用普通样式（模式 1）
            try {
                // Malformed JSON throws here; the catch below discards the exception, and control
                // reaches the mode 1 fallback.
                JSONObject jsonObject=new JSONObject(json);
                // The variable holds the style value, not a URL. If the key is missing, the string
                // that comes back is not "math_reading", so the mode 1 path is taken.
                String url=jsonObject.optString("style");
                // Example: {"style":"math_reading"} gives mode 2 with init(json, false).
                // {"style":"english"} or a JSON object without style skips this branch.
                if(url.equals("math_reading")){
                    // The block is assigned before init runs. If init throws here, block stays
                    // non-null and no mode 1 block replaces it.
                    block=new BoxAudioBlock(env, json,2);
                    ((BoxAudioBlock) block).init(json,false);
                }
            }
            catch (Exception e){
            }
            // Reached after a parse failure or any style other than "math_reading". The mode 1
            // audio block is the only case that passes true to init.
            if(block==null){
                block=new BoxAudioBlock(env, json,1);
                ((BoxAudioBlock) block).init(json,true);
            }
        }else if("para_begin".equals(name)){
            block=new BoxListParagraphBlock(env,json);
        }else{
            // Names handled by the parent builder keep its behaviour, so adding a new special name
            // here takes it away from the parent.
            block=super.a(env, name, json);
        }
        // The cast is unchecked. A caller that binds T to a type that does not match the real
        // block class gets a ClassCastException at its own assignment, not here.
        return (T) block;
    }

    /**
     * Returns a new paragraph block for the given style: null gives VoiceParagraphBlock,
     * EDIT_LIVING gives LivingEditParagraphBlock, and EDIT_DEFAULT gives BoxEditParagraphBlock.
     */
    public ParagraphBlock createParagraphBlock(ParagraphStyle paragraphStyle,TextEnv env, String json){
        if(paragraphStyle==null){
            // A null style is caught before the switch, because switching on a null enum throws a
            // NullPointerException.
            return new VoiceParagraphBlock(env,json);
        }
        ParagraphBlock block;
        switch (paragraphStyle){
            case EDIT_LIVING:{
                block=new LivingEditParagraphBlock(env,json);
            }
            break;
            case EDIT_DEFAULT:{
                block=new BoxEditParagraphBlock(env, json);
            }
            break;
            // With only two enum constants this branch cannot run today. It keeps block definitely
            // assigned, and any constant added later would get a VoiceParagraphBlock.
            default:{
                block=new VoiceParagraphBlock(env,json);
            }
            break;
        }
        return block;
    }

    /**
     * paragraphStyle is not read, so every call returns a new VerticalCalculationBlock whatever
     * style is passed.
     */
    public  VerticalCalculationBlock createVerticalCalculationBlock(ParagraphStyle paragraphStyle, TextEnv env, String json){
        VerticalCalculationBlock block=new VerticalCalculationBlock(env,json);
        return block;
    }

    /**
     * paragraphStyle is not read, so every call returns a new EnMatchBlock.
     */
    public EnMatchBlock createEnMatchBlock(ParagraphStyle paragraphStyle, TextEnv env, String json){
        EnMatchBlock enMatchBlock=new EnMatchBlock(env,json);
        return enMatchBlock;
    }

    /**
     * paragraphStyle is not read, so every call returns a new EnWordHeroBlock.
     */
    public EnWordHeroBlock createEnWordHeroBlock(ParagraphStyle paragraphStyle, TextEnv env, String json){
        EnWordHeroBlock block=new EnWordHeroBlock(env,json);
        return block;
    }


    /**
     * Same switch as createParagraphBlock, but null and the default branch both give
     * BoxEditParagraphBlock rather than VoiceParagraphBlock. The poem-name overrides in
     * VoiceParagraphBlock therefore never apply to blocks made here.
     */
    public ParagraphBlock createEditParagraphBlock(ParagraphStyle paragraphStyle,TextEnv env, String json){
        ParagraphBlock block;
        if(paragraphStyle==null){
            block=new BoxEditParagraphBlock(env,json);
        } else {
            switch (paragraphStyle){
                case EDIT_LIVING:{
                    block=new LivingEditParagraphBlock(env,json);
                }
                break;
                case EDIT_DEFAULT:{
                    block=new BoxEditParagraphBlock(env, json);
                }
                break;
                default:{
                    block=new BoxEditParagraphBlock(env, json);
                }
                break;
            }
        }
        return block;
    }

    /**
     * Paragraph block that a() builds for "para_begin". It sets smaller per-name values than the
     * edit variants, mostly 15 or 12 times Const.a for c.
     */
    public class BoxListParagraphBlock extends ParagraphBlock{
        public BoxListParagraphBlock(TextEnv tv, String json) {
            super(tv, json);
        }

        @Override
        public CYStyle getStyle() {
            // Changes the object returned by super.getStyle() in place and returns that same
            // object. A name that matches no branch, or a null name, leaves it as the parent
            // produced it.
            CYStyle style=super.getStyle();
            String name=style.a();
            if ("chinese_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                // Every value passed to b and c in these branches is a whole-number multiple of
                // Const.a, so they all change together with it. Here b gets 17 times Const.a and c
                // gets 12 times Const.a.
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(12*Const.a);
            } else if ("chinese_text".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(16*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("chinese_picture".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(15*Const.a);
            } else if ("chinese_audio".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(15*Const.a);
            } else if ("chinese_tiptext".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(12*Const.a);
            } else if ("english_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(12*Const.a);
            } else if ("english_text".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(16*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("english_picture".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(15*Const.a);
            } else if ("english_audio".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(15*Const.a);
            } else if ("english_tiptext".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(12*Const.a);
            } else if ("english_blank".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("english_spell".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("english_sentence".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("english_read".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("english_recite".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
            } else if ("math_guide".equals(name)) {
                // The math branches make the same kinds of calls as the Chinese and English ones,
                // only with the alignment call last.
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(12*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(name)) {
                style.b(16*Const.a);
                style.a(0xff333333);
                style.c(15*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(name)) {
                // math_picture passes 16 times Const.a to c, while chinese_picture and
                // english_picture pass 15 times.
                style.c(16*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(name)) {
                style.c(15*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(name)) {
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(12*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_shushi_hengshi".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff333333);
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_shushi".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
            }
            return style;
        }

    }

    /**
     * Paragraph block that createParagraphBlock and createEditParagraphBlock return for
     * EDIT_LIVING. Its branches pass 0xff8c98d6 to the int overload of a in most text cases where
     * BoxEditParagraphBlock passes 0xff333333.
     */
    public class LivingEditParagraphBlock extends ParagraphBlock {

        public LivingEditParagraphBlock(TextEnv tv, String json) {
            super(tv, json);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style=super.getStyle();
            String name=style.a();
            // Like the other paragraph classes, it changes the parent's CYStyle in place for known
            // names and returns it. Unknown names pass through unchanged.
            if ("chinese_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(20*Const.a);
            } else if ("chinese_text".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff8c98d6);
                style.c(18*Const.a);
            } else if ("chinese_picture".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(18*Const.a);
            } else if ("chinese_audio".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(34*Const.a);
            } else if ("chinese_tiptext".equals(name)) {
                // Tip text is centred here, where BoxListParagraphBlock aligns it LEFT. c also
                // gets 20 rather than 12 times Const.a.
                style.a(CYHorizontalAlign.CENTER);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(20*Const.a);
            } else if ("english_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(20*Const.a);
            } else if ("english_text".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(19*Const.a);
                style.a(0xff8c98d6);
                style.c(18*Const.a);
            } else if ("english_picture".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(18*Const.a);
            } else if ("english_audio".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(34*Const.a);
            } else if ("english_tiptext".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(20*Const.a);
            } else if ("english_blank".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(0*Const.a);
            } else if ("english_spell".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(0*Const.a);
            } else if ("english_sentence".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(0*Const.a);
            } else if ("english_read".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(0*Const.a);
            } else if ("english_recite".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(0*Const.a);
            } else if ("math_guide".equals(name)) {
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(20*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff8c98d6);
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(name)) {
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(name)) {
                style.c(34*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(name)) {
                style.b(20*Const.a);
                style.a(0xff8c98d6);
                style.c(20*Const.a);
                style.a(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff333333);
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.CENTER);
            } else if ("math_shushi".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
            }
            return style;
        }

    }

    /**
     * Default edit paragraph block, and the parent of the voice, vertical calculation, matching
     * and word hero blocks. Its getStyle runs first for all of them, and each subclass only
     * changes the result afterwards.
     */
    public class BoxEditParagraphBlock extends ParagraphBlock{

        public BoxEditParagraphBlock(TextEnv tv, String json) {
            super(tv, json);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style=super.getStyle();
            // The name read here decides every branch below. Subclasses call style.a() again after
            // this method returns and see the same name.
            String name=style.a();
            if ("chinese_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(20*Const.a);
            } else if ("chinese_text".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff333333);
                style.c(18*Const.a);
            } else if ("chinese_picture".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(18*Const.a);
            } else if ("chinese_audio".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(34*Const.a);
            } else if ("chinese_tiptext".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(20*Const.a);
            } else if ("chinese_read_pinyin".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(18*Const.a);
                style.a(0xff3e4e5e);
                style.c(14*Const.a);
            } else if ("english_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(20*Const.a);
            } else if ("english_text".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(19*Const.a);
                style.a(0xff333333);
                style.c(18*Const.a);
            } else if ("english_picture".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(18*Const.a);
            } else if ("english_audio".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.c(34*Const.a);
            } else if ("english_tiptext".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(20*Const.a);
            } else if ("english_blank".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(0*Const.a);
            } else if ("english_spell".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(0*Const.a);
            } else if ("english_sentence".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(0*Const.a);
            } else if ("english_read".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(0*Const.a);
            } else if ("english_recite".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(0*Const.a);
            } else if ("math_guide".equals(name)) {
                style.b(17*Const.a);
                style.a(0xffadadad);
                style.c(20*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff333333);
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(name)) {
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(name)) {
                style.c(34*Const.a);
                style.a(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(name)) {
                style.b(20*Const.a);
                style.a(0xff333333);
                style.c(20*Const.a);
                style.a(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(name)) {
                style.b(19*Const.a);
                style.a(0xff333333);
                style.c(18*Const.a);
                style.a(CYHorizontalAlign.CENTER);
            } else if ("math_shushi".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
            }
            return style;
        }

    }

    /**
     * Paragraph block that createParagraphBlock returns for null or an unknown style. It gets
     * every BoxEditParagraphBlock adjustment and then overrides five poem and pinyin names.
     */
    public class VoiceParagraphBlock extends BoxEditParagraphBlock{

        public VoiceParagraphBlock(TextEnv tv, String json) {
            super(tv, json);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style=super.getStyle();
            String name=style.a();
            // The five names take the same b, int and c values as chinese_read_pinyin in the
            // parent, but centred. For example, chinese_read_poem ends up CENTER with b 18 and c
            // 14 times Const.a.
            if ("chinese_read_pinyin_poem".equals(name) ||
                    "chinese_read_poem".equals(name) ||
                    "chinese_recite_pinyin_poem".equals(name) ||
                    "chinese_recite_poem".equals(name) ||
                    "chinese_read_pure_pinyin_center".equals(name)) {
                style.a(CYHorizontalAlign.CENTER);
                style.b(18*Const.a);
                style.a(0xff3e4e5e);
                style.c(14*Const.a);
            }
            return style;
        }

    }

    /**
     * Vertical calculation paragraph: starts from the BoxEditParagraphBlock style, then applies
     * one change to it.
     */
    public class VerticalCalculationBlock extends BoxEditParagraphBlock{
        public VerticalCalculationBlock(TextEnv textEnv, String content) {
            super(textEnv, content);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style=super.getStyle();
            // Runs after the parent branches, so it overrides the CENTER the parent sets for
            // math_shushi, math_shushi_hengshi and the tip-text names, whatever the name.
            style.a(CYHorizontalAlign.LEFT);//竖式计算统一居左显示
            return style;
        }
    }

    /**
     * Paragraph block for English matching content. Only English names get values different from
     * BoxEditParagraphBlock.
     */
    public  class EnMatchBlock extends BoxEditParagraphBlock{

        public EnMatchBlock(TextEnv tv, String json) {
            super(tv, json);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style=super.getStyle();
            String name=style.a();
            // These three names get the same LEFT, b 16, int 0xffffffff and c 15 times Const.a,
            // replacing the parent's different per-name values.
            if ("english_guide".equals(name) ||"english_text".equals(name) || "english_tiptext".equals(name) ) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(16*Const.a);
                style.a(0xffffffff);
                style.c(15*Const.a);
            }else if("english_blank".equals(name)){
                style.b(25*Const.a);
                style.a(0xffffffff);
            }
            return style;
        }
    }

    /**
     * Paragraph block for English word hero content. It overrides two names on top of
     * BoxEditParagraphBlock.
     */
    public class EnWordHeroBlock extends BoxEditParagraphBlock{

        public EnWordHeroBlock(TextEnv tv, String json) {
            super(tv, json);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style=super.getStyle();
            String name=style.a();

            if ("english_guide".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(16*Const.a);
                style.a(0xffb6c6d4);
                // For english_guide, c gets 25 times Const.a and for english_text it gets 75
                // times. Both replace the parent's 20 and 18.
                style.c(25*Const.a);
            }else if ("english_text".equals(name)) {
                style.a(CYHorizontalAlign.LEFT);
                style.b(16*Const.a);
                style.a(0xff899fb3);
                style.c(75*Const.a);
            }
            return style;
        }
    }


    /**
     * Audio block that picks its idle, playing and loading bitmap sets from mode once, in the
     * constructor. The overridden getters hand those sets to AudioBlock.
     */
    public class BoxAudioBlock extends AudioBlock {

        /**
         * Idle bitmap. In every mode it is made from the same drawable as the last playing frame.
         */
        private Bitmap mStartBitmap;
        /**
         * Playing frames: three in modes 2, 3 and 4, four in the default set.
         */
        private Bitmap[] mPlayingBitmaps;
        /**
         * Loading frames: three in every mode.
         */
        private Bitmap[] mDownloadBitmaps;

        public BoxAudioBlock(TextEnv tv, String json, int mode) {
            super(tv, json);
            // a() only ever passes 1 or 2, and 1 falls into the default branch. Modes 3 and 4 can
            // be reached only by constructing this class or EnableBoxAudioBlock directly.
            switch (mode){
                case 2://数学
                    mStartBitmap= ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_play_3);
                    mPlayingBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_play_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_play_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_play_3),};
                    mDownloadBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_loading_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_loading_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_math_loading_3),};
                    break;
                case 3://英语连线
                    mStartBitmap= ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_play_3);
                    mPlayingBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_play_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_play_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_play_3),};
                    mDownloadBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_loading_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_loading_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_match_loading_3),};
                    break;
                case 4://英语单词英雄
                    mStartBitmap= ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_play_3);
                    mPlayingBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_play_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_play_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_play_3),};
                    mDownloadBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_loading_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_loading_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_english_word_hero_loading_3),};
                    break;
                // Any mode other than 2, 3 or 4, including 1, 0 and negative values, uses this
                // general set.
                default:{
                    // The idle bitmap uses block_audio_play_4, which is also the fourth and last
                    // playing frame in this set.
                    mStartBitmap= ImageFetcher.a().a("drawable://" + R.drawable.block_audio_play_4);
                    mPlayingBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_play_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_play_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_play_3),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_play_4)};
                    mDownloadBitmaps=new Bitmap[]{ImageFetcher.a().a("drawable://" + R.drawable.block_audio_loading_1),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_loading_2),
                            ImageFetcher.a().a("drawable://" + R.drawable.block_audio_loading_3)};
                }
            }
        }

        @Override
        protected Bitmap getStartPlayBitmap() {
            return mStartBitmap;
        }

        @Override
        protected Bitmap[] getPlayingBitmaps() {
            return mPlayingBitmaps;
        }

        @Override
        protected Bitmap[] getDownloadBitmaps() {
            return mDownloadBitmaps;
        }
    }

    /**
     * Audio block whose touch handling can be switched off. The mode is passed straight to
     * BoxAudioBlock, so the same bitmap choice applies.
     */
    public class EnableBoxAudioBlock extends BoxAudioBlock{

        /**
         * Starts true, so a new block handles touches like a BoxAudioBlock until setEnabled(false)
         * is called.
         */
        private boolean isEnable=true;

        public EnableBoxAudioBlock(TextEnv tv, String json,int mode) {
            super(tv, json,mode);
        }

        /**
         * Can be called at any time. Only onTouchEvent reads the flag, so it takes effect on the
         * next touch event.
         */
        public void setEnabled(boolean enable){
            isEnable=enable;
        }

        @Override
        public boolean onTouchEvent(int action, float x, float y) {
            // While disabled, every touch returns false without calling the parent, so AudioBlock
            // sees no touch at all.
            if(!isEnable){
                return false;
            }
            return super.onTouchEvent(action, x, y);
        }
    }

}
