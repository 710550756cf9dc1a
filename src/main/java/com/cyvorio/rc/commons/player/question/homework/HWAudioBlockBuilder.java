/*
 * Supplies the coretext block builder for homework audio questions. Blank tags become BlankBlocks
 * that centre themselves when they take a whole line, para_begin tags become
 * BoxEditParagraphBlocks, every other tag falls back to CoreTextBlockBuilder, and plain text
 * becomes HWAudioMarginTextBlock.
 */
package com.cyvorio.rc.commons.player.question.homework;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class HWAudioBlockBuilder extends CoreTextBlockBuilder
{
      @Override
      protected <T extends CYBlock> T a(TextEnv env, String name, String attrs)
      {
        if ("blank".equals(name))
        {
          BlankBlock blankBlock = new BlankBlock(env, attrs)
          {
            @Override
            public void setX(int x)
            {
              // a monopolizing block at the start of a line is centered
              if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0))
                x = (getTextEnv().l() - getWidth()) / 2;
              super.setX(x);
            }
          };
          return (T) blankBlock;
        }
        if ("para_begin".equals(name))
          return (T) new CoreTextBlockBuilder.BoxEditParagraphBlock(env, attrs);
        return super.a(env, name, attrs);
      }

      @Override
      public CYTextBlock b(TextEnv env, String content)
      {
        // Every text run goes through HWAudioMarginTextBlock, which adds margins around words
        // whose b is non-empty.
        return new HWAudioMarginTextBlock(env, content);
      }
    }
