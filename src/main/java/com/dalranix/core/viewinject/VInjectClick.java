package com.dalranix.core.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击时调用目标的 on + 驼峰式字段名 + Click 方法，例如 select_dir_confirm_btn 调用
 * onSelectDirConfirmBtnClick()，方法接收View时传入被点击的View
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface VInjectClick {
}
