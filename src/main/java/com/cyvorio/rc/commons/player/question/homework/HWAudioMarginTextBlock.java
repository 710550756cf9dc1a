/*
 * Text block that widens the gap around a word when that word carries a non-empty b. It returns 5
 * times Const.a for both the left and right margins in that case and the inherited margin
 * otherwise, and it passes text and pinyin drawing straight to CYTextBlock.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.utils.Const;

class HWAudioMarginTextBlock extends CYTextBlock
{
        HWAudioMarginTextBlock(TextEnv env, String content)
        {
          super(env, content);
        }

        @Override
        public int getMarginLeft()
        {
          // A null word, or a word.b that is null or empty, keeps the superclass margin, so plain
          // text is spaced as usual. For example, if Const.a were 3, a word with b set would get
          // 15 on each side.
          if ((this.word != null) && (!TextUtils.isEmpty(this.word.b)))
            return 5 * Const.a;
          return super.getMarginLeft();
        }

        @Override
        public int getMarginRight()
        {
          if ((this.word != null) && (!TextUtils.isEmpty(this.word.b)))
            return Const.a * 5;
          return super.getMarginRight();
        }

        @Override
        protected void drawText(Canvas canvas, String text, float x, float y, Paint paint)
        {
          super.drawText(canvas, text, x, y, paint);
        }

        @Override
        protected void drawPinyin(Canvas canvas, String pinyin, float x, float y, Paint paint)
        {
          super.drawPinyin(canvas, pinyin, x, y, paint);
        }
      }
