/*
 * Field marker kept at run time and read by InjectHandler; a nonempty click names a public method
 * on the target, which may also take no arguments, while the default empty string leaves the field
 * to VInjectClick.
 */
package com.dalranix.core.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * click: 点击时调用的目标的public方法名，该方法接收被点击的View
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface VInject {
	String click() default "";
}
