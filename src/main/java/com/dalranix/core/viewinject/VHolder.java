package com.dalranix.core.viewinject;

/**
 * 由InjectHandler填充的控件持有者的标记接口
 */
public interface VHolder {
}
