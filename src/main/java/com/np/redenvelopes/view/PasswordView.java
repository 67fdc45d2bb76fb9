/*
 * A four-box PIN entry that moves focus by itself and reports the whole code once the last box is
 * filled. After any text change, the first empty box takes focus, and focus changes are redirected
 * there too, so characters go in order. Pressing delete in boxes two to four clears the box before
 * it and steps back. When box four gets its character, the four boxes are joined and passed to the
 * OnPasswordListener. The redirectFocus flag is shared by focusEdit and onFocusChange.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.OnPasswordListener;

/**
 *  密码输入框
 */

public class PasswordView extends LinearLayout implements android.view.View.OnFocusChangeListener, android.view.View.OnKeyListener {

    private Context context;
    /**
     * When true, a focus change moves focus to the first empty box. When false, onFocusChange only
     * sets it back to true, which lets one focus event pass unredirected.
     */
    private boolean redirectFocus;              // 开关状态
    private OnPasswordListener listener;        // 密码输入监听
    private EditText edit_passwordOne;          // 第一个密码输入框
    private EditText edit_passwordTwo;          // 第二个密码输入框
    private EditText edit_passwordThree;        // 第三个密码输入框
    private EditText edit_passwordFour;         // 第四个密码输入框

    public PasswordView(Context context) {
        super(context);
        this.context = context;
        init();
        setEvent();
    }

    public PasswordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        setEvent();
    }

    public PasswordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        setEvent();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_password, null);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts as true, so while all boxes are empty the first focus change is redirected to box
        // one.
        redirectFocus = true;

        edit_passwordOne = (EditText) findViewById(R.id.edit_password_one);
        edit_passwordTwo = (EditText) findViewById(R.id.edit_password_two);
        edit_passwordThree = (EditText) findViewById(R.id.edit_password_three);
        edit_passwordFour = (EditText) findViewById(R.id.edit_password_four);
    }

    /**
     *  绑定事件
     */
    private void setEvent() {
        edit_passwordOne.setOnFocusChangeListener(this);
        // Box one has no key listener, since there is no earlier box for delete to fall back to.
        edit_passwordOne.addTextChangedListener(new TextWatcher() {            // 文本变化事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a digit into box one fills it, so focus moves on to box two. Clearing box
                // one keeps focus there.
                focusFirstEmpty();
            }
        });
        edit_passwordTwo.setOnFocusChangeListener(this);
        edit_passwordTwo.setOnKeyListener(this);
        edit_passwordTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                focusFirstEmpty();
            }
        });
        edit_passwordThree.setOnFocusChangeListener(this);
        edit_passwordThree.setOnKeyListener(this);
        edit_passwordThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                focusFirstEmpty();
            }
        });
        edit_passwordFour.setOnFocusChangeListener(this);
        edit_passwordFour.setOnKeyListener(this);
        edit_passwordFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps only the newest character. With "5" in box four, typing "7" gives "57",
                // which is reset to "7" with the cursor at its end.
                if (s.length() >= 2) {
                    edit_passwordFour.setText(s.subSequence(s.length() - 1, s.length()));
                    edit_passwordFour.setSelection(edit_passwordFour.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever box four comes to hold one character, passing the four boxes
                // joined in order. Emptying box four does not fire it, nor does the edit that
                // left two characters, whose setText above has already fired it.
                if (s.toString().length() == 1 && listener != null) {
                    // 密码全部写入完毕
                    String password = edit_passwordOne.getText().toString() + edit_passwordTwo.getText().toString() + edit_passwordThree.getText().toString() + edit_passwordFour.getText().toString();
                    listener.OnPasswordInputOver(PasswordView.this, password);
                }
            }
        });
    }

    /**
     *  设置焦点
     * @param editText 焦点编辑框
     */
    private void focusEdit(EditText editText) {
        // Making the box focusable in both modes first lets requestFocus succeed even if focus was
        // turned off on it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
        // Set after requestFocus returns, so the next focus change only turns the flag back on
        // instead of redirecting.
        redirectFocus = false;
    }

    /**
     *  查询空编辑框并获取焦点
     */
    private void focusFirstEmpty() {
        // Scanning in order means the earliest empty box wins. With boxes one and two filled and
        // box three empty, box three gets focus. If all four boxes are filled, focus stays where
        // it is.
        EditText[] editTexts = { edit_passwordOne, edit_passwordTwo, edit_passwordThree, edit_passwordFour };
        for (int index = 0; index < editTexts.length; index++) {
            if (editTexts[index].getText().toString().length() <= 0) {
                focusEdit(editTexts[index]);
                break;
            }
        }
    }

    /**
     *  清空输入内容
     */
    public void clear() {
        // Each setText fires that box's watcher. With every box empty, the final call puts focus
        // on box one.
        edit_passwordOne.setText("");
        edit_passwordTwo.setText("");
        edit_passwordThree.setText("");
        edit_passwordFour.setText("");
        focusFirstEmpty();
    }

    /**
     *  设置输入监听
     * @param listener 密码输入监听
     */
    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * color is a color resource id resolved through getResources().getColor, not a packed ARGB
     * value.
     */
    public void setBackgroudColor(int color) {
        edit_passwordOne.setBackgroundColor(getResources().getColor(color));
        edit_passwordTwo.setBackgroundColor(getResources().getColor(color));
        edit_passwordThree.setBackgroundColor(getResources().getColor(color));
        edit_passwordFour.setBackgroundColor(getResources().getColor(color));
    }

    /**
     *  设置密码
     * @param password 密码
     */
    public void setPassword(String password) {
        // password must have at least four characters, or charAt throws; characters past the
        // fourth are ignored. Each setText runs that box's watcher, so filling box four reports
        // the code to the listener just as typing would.
        edit_passwordOne.setText(String.valueOf(password.charAt(0)));
        edit_passwordTwo.setText(String.valueOf(password.charAt(1)));
        edit_passwordThree.setText(String.valueOf(password.charAt(2)));
        edit_passwordFour.setText(String.valueOf(password.charAt(3)));
        edit_passwordFour.setSelection(edit_passwordFour.getText().length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While the flag is true, any focus change moves focus to the first empty box. For
        // example, tapping box three while box one is empty sends focus to box one.
        if (redirectFocus) {
            focusFirstEmpty();
        } else {
            redirectFocus = true;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of delete is handled. Returning false below lets the box still process
        // the key as usual.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.edit_password_two:
                        // Delete in box two clears box one, then focusFirstEmpty moves focus to
                        // it, stepping back one box.
                        redirectFocus = true;
                        edit_passwordOne.setText("");
                        focusFirstEmpty();
                        break;

                    case R.id.edit_password_three:
                        redirectFocus = true;
                        edit_passwordTwo.setText("");
                        focusFirstEmpty();
                        break;

                    case R.id.edit_password_four:
                        // A delete first clears box four if it holds a character. Only a delete on
                        // an already empty box four clears box three and steps back. With "123"
                        // entered and box four empty, delete empties box three and focuses it.
                        if (edit_passwordFour.length() >= 1) {
                            edit_passwordFour.setText("");
                        } else {
                            redirectFocus = true;
                            edit_passwordThree.setText("");
                            focusFirstEmpty();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        return false;
    }
}
