/*
 * Builds a VHolder by reflection: it creates the holder, looks up each View-typed field by the id
 * named like the field under the root view, stores the view, and wires click listeners that call
 * methods on a separate target object. The one-argument init uses the activity's decor view as the
 * root and the activity as the target. Any reflective failure while binding, a missing click
 * method included, is rethrown as RuntimeException.
 */
package com.dalranix.core.viewinject;

import android.app.Activity;
import android.view.View;

import com.dalranix.core.utils.RUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 按字段名找到同名id的控件填入VHolder，并设置VInject、VInjectClick声明的点击事件
 */
public class InjectHandler {

	public static <T extends VHolder> T init(Activity activity, Class<T> clz) {
		return init(activity, activity.getWindow().getDecorView(), clz);
	}

	public static <T extends VHolder> T init(Object target, View root, Class<T> clz) {
		try {
			// The holder needs a no-argument constructor; setAccessible lets it be private.
			Constructor<T> constructor = clz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T holder = constructor.newInstance();
			// Only fields declared by clz itself are bound; inherited fields are skipped.
			for (Field field : clz.getDeclaredFields()) {
				if (!View.class.isAssignableFrom(field.getType())) {
					continue;
				}
				// A field named title is looked up as the id resource "title"; a name with no such
				// id resolves to 0.
				View view = root.findViewById(RUtils.getRID(field.getName()));
				field.setAccessible(true);
				// The field is assigned even when no view was found, leaving it null.
				field.set(holder, view);
				if (view == null) {
					continue;
				}
				VInject inject = field.getAnnotation(VInject.class);
				// A nonempty VInject.click takes precedence; VInjectClick applies only when that
				// is absent or empty.
				if (inject != null && inject.click().length() > 0) {
					setClick(view, target, inject.click());
				} else if (field.isAnnotationPresent(VInjectClick.class)) {
					setClick(view, target, toClickMethodName(field.getName()));
				}
			}
			return holder;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// select_dir_confirm_btn -> onSelectDirConfirmBtnClick
	private static String toClickMethodName(String fieldName) {
		StringBuilder sb = new StringBuilder("on");
		// Empty pieces from leading, trailing or doubled underscores are skipped, so a__b becomes
		// onABClick.
		for (String part : fieldName.split("_")) {
			if (part.length() > 0) {
				sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		return sb.append("Click").toString();
	}

	private static void setClick(View view, final Object target, String methodName) throws NoSuchMethodException {
		Method method;
		try {
			// getMethod finds only public methods, inherited ones included; a View-taking method
			// is preferred over a no-argument one, and if neither exists the NoSuchMethodException
			// propagates.
			method = target.getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			method = target.getClass().getMethod(methodName);
		}
		// 适配器等非public类的public方法也要能调用
		method.setAccessible(true);
		final Method clickMethod = method;
		// Decided once here, so each click calls the method with or without the View to match the
		// signature that was found.
		final boolean passView = method.getParameterTypes().length == 1;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (passView) {
						clickMethod.invoke(target, v);
					} else {
						clickMethod.invoke(target);
					}
				} catch (Exception e) {
					// Exceptions thrown by the handler surface on the click's thread, wrapped as
					// RuntimeException.
					throw new RuntimeException(e);
				}
			}
		});
	}
}
