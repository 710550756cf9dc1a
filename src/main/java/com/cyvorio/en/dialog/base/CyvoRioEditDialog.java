/*
 * Shows a queued single-field input dialog with a title, an optional password visibility toggle,
 * and cancel and OK buttons. Setters store the title, hint, initial text, max length and button
 * settings, and onViewCreatedImpl applies them and raises the soft keyboard; finish hides it
 * again. The field drops spaces and line breaks and caps the length. OK is enabled only when the
 * text is non-empty and differs from the initial text, and the current text is left in the OK
 * button's tag for its listener.
 */
package com.cyvorio.en.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.utils.ViewUtil;

public class CyvoRioEditDialog extends DialogQueueFragment implements View.OnClickListener {

    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.et_change)
    private EditText editText;
    @AttachViewId(R.id.iv_set_password_icon)
    private ImageView passwordToggle;
    @AttachViewId(R.id.btn_cancel)
    private TextView cancelView;
    @AttachViewId(R.id.btn_ok)
    private TextView okView;

    private String cancelText;
    private String okText;
    private CharSequence titleText;
    private String hint;
    private String initialText;
    /**
     * 0 keeps the layout's input type. Only the exact password variation value also turns on
     * masking and shows the toggle icon.
     */
    private int inputType;
    private boolean cancelable = true;
    protected View.OnClickListener cancelListener;
    protected View.OnClickListener okListener;
    private boolean enabledFlag = true;
    /**
     * Applied once, through a LengthFilter in setupEditor, so changing it after the view exists
     * has no effect.
     */
    private int maxLength = 1000;

    @Override
    public View createContentView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_cyvorio_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        int rootViewBgColor = 0;
        if (getArguments() != null) {
            rootViewBgColor = getArguments().getInt("rootViewBgColor", -1);
        }
        if (rootViewBgColor > 0) {
            mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), rootViewBgColor));
        }
        setupButtons();
        setupEditor();
        // The keyboard is toggled once this dialog's view exists, i.e. when it is actually shown.
        ViewUtil.toggleSoftInput(getActivity());
    }

    private void setupButtons() {
        // The title is set even when empty, and a button without text is hidden explicitly.
        titleView.setText(titleText);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(cancelListener);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
            okView.setVisibility(View.VISIBLE);
            okView.setOnClickListener(okListener);
        } else {
            okView.setVisibility(View.GONE);
        }
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void setTitle(String title) {
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            this.titleText = title;
        }
    }

    /**
     * Only stores the values. The listener is attached when the view is created and attached again
     * on every text change.
     */
    public void setOkButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
    }

    /**
     * Swallows the back key while not cancelable; everything else goes to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show(BaseUIFragment fragment) {
        // The keyboard is toggled when the view is created. finish hides it explicitly, so it
        // does not stay up after the dialog closes.
        super.show(fragment);
    }

    @Override
    public void finish() {
        ViewUtil.hideSoftInput(getActivity());
        super.finish();
    }

    private void setupEditor() {
        editText.setHint(hint);
        // The initial text is set before the filters and the watcher are added. It is therefore
        // neither filtered nor cut to maxLength, and it does not enable OK.
        editText.setText(initialText);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        // rejects spaces and line breaks
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c == ' ' || c == '\n' || c == '\r') {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        };
        // The filters run in array order, so the length cap counts only the characters left after
        // spaces and line breaks are removed.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLength)});

        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setVisibility(View.VISIBLE);
            passwordToggle.setSelected(false);
            passwordToggle.setOnClickListener(this);
        } else {
            passwordToggle.setVisibility(View.GONE);
        }
        // OK starts disabled, even with an initial text, until an edit produces a non-empty text
        // that differs from the initial one.
        okView.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The current text goes into the OK button's tag so okListener can read it from
                // the clicked view.
                String keywords = editText.getText().toString();
                okView.setTag(keywords);
                okView.setOnClickListener(okListener);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with initial text "abc", deleting to "ab" enables OK, and typing "c"
                // again disables it.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    okView.setEnabled(false);
                } else {
                    if (TextUtils.equals(initialText, editText.getText().toString())) {
                        okView.setEnabled(false);
                        return;
                    } else {
                        okView.setEnabled(true);
                    }

                }
            }
        });
    }

    /**
     * Only the password icon is handled. It flips between masked and plain display, and the icon's
     * selected state means plain text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set_password_icon:
                // Puts the cursor just before the last character when the text has two or more
                // characters; shorter text keeps its cursor.
                if (editText.getText().length() > 1) {
                    editText.setSelection(editText.getText().length() - 1);
                }
                if (passwordToggle.isSelected()) {
                    passwordToggle.setSelected(false);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordToggle.setSelected(true);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            default:
        }
    }
}
