package com.np.redenvelopes.interf;

import com.np.redenvelopes.view.PasswordView;

/**
 * 密码输入监听
 */
public interface OnPasswordListener {

    /**
     * 密码输入完成
     *
     * @param view     密码控件
     * @param password 输入的密码
     */
    void OnPasswordInputOver(PasswordView view, String password);
}
