package com.mellelor.library.mvp;

/**
 * MVP 中的 View 层标记接口
 */
public interface MVPView {
}
