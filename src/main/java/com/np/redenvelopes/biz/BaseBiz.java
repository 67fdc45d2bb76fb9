package com.np.redenvelopes.biz;

/**
 * @describe 逻辑处理基类
 */

public class BaseBiz {

}
