/*
 * Builds a pad for forming an expression from a given set of numbers: an operator row, then a row
 * of number keys from the question followed by a delete key. setData replaces the question and
 * rebuilds the layout. Number and delete presses go through handleKey under a lock, while other
 * keys arrive via dispatchKey. Both paths record accepted keys in contentList and notify the
 * key-down listener. selectedViews tracks used number views so that each one is taken once.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TwentyFourPointKeyBoardView extends KeyBoardView {

    private LinearLayout rootLayout;
    private Context context;
    private AudioServiceGraded audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");

    private String[] operators;

    private int[] operatorIcons;

    /**
     * questionList holds the current question's numbers, contentList every accepted key in order,
     * and selectedViews the selected number key views in selection order.
     */
    private List<String> questionList;
    private List<String> contentList;
    private List<View> selectedViews;
    ReentrantLock lock;

    /**
     * A null list leaves the current question and entries untouched. Otherwise all entries and
     * selections are dropped before the rebuild.
     */
    protected void setData(List<String> list) {
        if(list != null) {
            questionList.clear();
            contentList.clear();
            selectedViews.clear();
            questionList.addAll(list);
            buildLayout();
        }
    }

    private void buildLayout() {
        // The previous question's keys are replaced, not stacked under the new ones.
        removeView(rootLayout);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        View topLine = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1.0f));
        topLine.setBackgroundColor(0xFFEDEFF1);
        topLine.setLayoutParams(params);
        rootLayout.addView(topLine);

        LinearLayout operatorLayout = new LinearLayout(context);
        operatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        operatorLayout.setPadding(UIUtils.dip2px(2.5f), UIUtils.dip2px(5.0f), UIUtils.dip2px(2.5f),0);
        // Each operator key gets weight 1 with zero width, so the row splits evenly. operators and
        // operatorIcons are read by the same index.
        for(int i = 0; i < operators.length; i++) {
            View keyView = createImageKey(operators[i], operatorIcons[i], R.drawable.keyboard_selector);
            LinearLayout.LayoutParams operatorParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            operatorParams.weight = 1;
            keyView.setLayoutParams(operatorParams);
            operatorLayout.addView(keyView);
        }
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(operatorLayout, layout);

        LinearLayout numberLayout = new LinearLayout(context);
        numberLayout.setOrientation(LinearLayout.HORIZONTAL);
        numberLayout.setPadding(UIUtils.dip2px(2.5f), UIUtils.dip2px(5.0f), UIUtils.dip2px(2.5f), 0);
        // Each entry is parsed and used as an index into keyDrawables, so "7" shows
        // keyDrawables[7]. An entry that fails to parse or falls outside the array throws and is
        // skipped, leaving no key for it.
        for (int i = 0; i < questionList.size(); i++) {
            try {
                int num = Integer.valueOf(questionList.get(i));
                View keyView = createKeyButton(num + "",keyDrawables[num], R.drawable.keyboard_focused);
                LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                numberParams.weight = 1;
                keyView.setLayoutParams(numberParams);
                numberLayout.addView(keyView);
            } catch (Exception e) {

            }
        }
        // The delete key always closes the number row, even when no number key was built.
        View keyView = createDeleteKey();
        LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        numberParams.weight = 1;
        numberParams.setMargins(UIUtils.dip2px(2.5f), 0 , UIUtils.dip2px(2.5f), 0);
        keyView.setLayoutParams(numberParams);
        numberLayout.addView(keyView);
        layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(numberLayout, layout);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }


    protected TwentyFourPointKeyBoardView() {
        super(null);
    }

    /**
     * Tags the wrapper with the key and passes the wrapper, not the image, to handleKey, so
     * selection state and getNumList work on the wrapper's tag.
     */
    protected View createKeyButton(String key,
                                   int textResource, int bgResource) {
        ImageView textView = new ImageView(getContext());
        textView.setImageResource(textResource);
        textView.setBackgroundResource(bgResource);
        textView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setTag(key);
        relativeLayout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleKey(key, relativeLayout);
            }
        });
        return relativeLayout;
    }

    @Override
    protected View createDeleteKey() {
        final ImageView textView = new ImageView(getContext());
        textView.setTag("del");
        textView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        textView.setImageResource(R.drawable.keyboard_del_selector);
        textView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleKey("del", textView);
            }
        });
        return textView;
    }

    /**
     * Every return path releases the lock by hand. Without a key-down listener the press is
     * ignored and nothing is recorded.
     */
    protected void handleKey(String key, View v) {
        lock.lock();
        if(keyDownListener == null) {
            lock.unlock();
            return;
        }
        String lastNumStr = "";
        int lastNum = -1;
        if(contentList.size() > 0) {
            lastNumStr = contentList.get(contentList.size() - 1);
        }
        // Delete is reported as "delete". It drops the last entry, then scans selections newest
        // first for a view tagged with it. After "3", "+", a delete removes "+" and deselects
        // nothing; a second removes "3" and deselects the latest key tagged "3".
        if("del".equals(key)) {
            key = "delete";
            if(contentList.size() > 0) {
                contentList.remove(contentList.size() - 1);
                for(int i = selectedViews.size() - 1; i >= 0; i--) {
                    if (selectedViews.get(i) != null && selectedViews.get(i).getTag() != null && selectedViews.get(i).getTag() instanceof String) {
                        if (TextUtils.equals(lastNumStr, (String)selectedViews.get(i).getTag())) {
                            selectedViews.get(i).setSelected(false);
                            selectedViews.remove(i);
                            break;
                        }
                    }
                }
            }
        } else {
            // A number is rejected when the last entry parses as an integer or this view is
            // already selected. With entries "5", pressing 8 is ignored; after "5", "+" it is
            // accepted.
            try {
                lastNum = Integer.valueOf(lastNumStr);
            } catch (Exception e) {
            }
            if(selectedViews.contains(v) || lastNum != -1) {
                //不能连续点击两个数字或选择两个一样的数字
                lock.unlock();
                return;
            }
            contentList.add(key);
            v.setSelected(true);
            selectedViews.add(v);
        }
        // Only accepted presses reach here, so rejected numbers trigger neither the listener nor
        // the sound.
        keyDownListener.onKeyDown(key);
        audioService.playWithFallback("", "music/button_click_new.mp3", false);
        lock.unlock();
    }

    @Override
    protected void dispatchKey(String key) {
        if(keyDownListener == null) {
            return;
        }
        contentList.add(key);
        keyDownListener.onKeyDown(key);
        audioService.playWithFallback("", "music/button_click_new.mp3", false);
    }

    @Override
    public IKeyBoardView.KeyDownListener getKeyDownListener() {
        return super.getKeyDownListener();
    }

    /**
     * Returns the list itself, so changes made by the caller alter what later presses see.
     */
    public List<String> getContentList() {
        return contentList;
    }

    /**
     * Collects the tags of selected number views in selection order, skipping views without a
     * string tag.
     */
    public List<String> getNumList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < selectedViews.size(); i++) {
            if (selectedViews.get(i) != null && selectedViews.get(i).getTag() != null && selectedViews.get(i).getTag() instanceof String) {
                list.add((String) selectedViews.get(i).getTag());
            }
        }
        return list;
    }
}
