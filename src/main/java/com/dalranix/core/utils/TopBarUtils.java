/*
 * Changes views of a top bar inside an ExActivity, finding each view through RUtils.getRID and
 * doing nothing when it is missing. topbar_btn_setting controls the right button's visibility and
 * click listener. topbar_btn_txt holds that button's text, icon and margins. top_bar_title holds
 * the title text and alignment. The casts rely on the layout: the title sits in a LinearLayout,
 * and the button text is a TextView in a RelativeLayout.
 */
package com.dalranix.core.utils;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalranix.core.activity.ExActivity;

/**
 * topbar_layout的工具类
 *
 */
public class TopBarUtils {

	/** topbar的title对齐方式：左边 */
	public static final int POSITION_LEFT = 1;
	/** topbar的title对齐方式：居中 */
	public static final int POSITION_CENTER = 2;
	/** topbar的title对齐方式：右边 */
	public static final int POSITION_RIGHT = 3;
	
	/**
	 * 隐藏topbar右边按钮
	 * @param context  所属的activity
	 */
	public static void hideBtn(ExActivity context){
		// GONE makes the button take no layout space, unlike INVISIBLE.
		View v = context.findViewById(RUtils.getRID("topbar_btn_setting"));
		if(v != null) v.setVisibility(View.GONE);
	}
	
	/**
	 * 显示topbar右边按钮
	 * @param context  所属的activity
	 */
	public static void showBtn(ExActivity context){
		View v = context.findViewById(RUtils.getRID("topbar_btn_setting"));
		if(v != null) v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置topbar的显示文本
	 * @param context  所属的activity
	 * @param text 显示的文本
	 */
	public static void setText(ExActivity context, String text){
		View v = context.findViewById(RUtils.getRID("top_bar_title"));
		if(v != null){
			TextView tv = (TextView)v;
			tv.setText(text);
		}
	}
	
	/**
	 * 设置topbar的显示文本的位置
	 * @param context  所属的activity
	 * @param position topbar文本展示的位置  {@link TopBarUtils#POSITION_LEFT},{@link TopBarUtils#POSITION_CENTER},{@link TopBarUtils#POSITION_RIGHT}
	 */
	public static void setTextPosition(ExActivity context, int position){
		View v = context.findViewById(RUtils.getRID("top_bar_title"));
		if(v != null){
			// The cast requires the title's parent to be a LinearLayout; any other parent throws
			// ClassCastException.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
			// A position other than the three constants leaves gravity unchanged, but the params
			// are still reapplied.
			if(POSITION_LEFT == position){
				lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			}else if(POSITION_CENTER == position){
				lp.gravity = Gravity.CENTER;
			}else if(POSITION_RIGHT == position){
				lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			}
			// Setting the params again requests a new layout, so the gravity change takes effect.
			v.setLayoutParams(lp);
		}
	}
	
	/**
	 * 设置右边按钮的显示文本
	 * @param context  所属的activity
	 * @param txt 显示的文本
	 */
	public static void setBtnText(ExActivity context, String txt){
		// Text goes to the inner topbar_btn_txt view, not to topbar_btn_setting, which showBtn,
		// hideBtn and setBtnListener act on.
		View v = context.findViewById(RUtils.getRID("topbar_btn_txt"));
		if(v != null){
			TextView tv = (TextView)v;
			tv.setText(txt);
		}
	}
	
	/**
	 * 设置右边按钮的图标
	 * <p>如果输入null，则显示空白</p>
	 * @param context  所属的activity
	 * @param icon 图标
	 */
	public static void setBtnIcon(ExActivity context, Drawable icon){
		View v = context.findViewById(RUtils.getRID("topbar_btn_txt"));
		if(v != null){
			TextView tv = (TextView)v;
			// The icon goes in the top slot above the text and uses its own intrinsic size; null
			// clears that slot.
			tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
	}
	
	/**
	 * 设置右边按钮的图标的边距
	 * @param context  所属的activity
	 */
	public static void setBtnIconMargin(ExActivity context, int left, int top, int right, int bottom){
		View v = context.findViewById(RUtils.getRID("topbar_btn_txt"));
		if(v != null){
			TextView tv = (TextView)v;
			// This requires the text view's parent to be a RelativeLayout; the margins are in
			// pixels.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();			
			lp.setMargins(left, top, right, bottom);
			tv.setLayoutParams(lp);
		}
	}
	
	/**
	 * 设置右边按钮的点击事件
	 * @param context  所属的activity
	 * @param listener 点击事件
	 */
	public static void setBtnListener(ExActivity context, View.OnClickListener listener){
		// The listener is set on the whole button view, not only on its text.
		View v = context.findViewById(RUtils.getRID("topbar_btn_setting"));
		if(v != null) v.setOnClickListener(listener);
	}
	
	/**
	 * 获取topbar的右边按钮现在显示的文本
	 * @param context  所属的activity
	 * @return 未找到按钮，则返回null
	 */
	public static String getBtnTxt(ExActivity context){
		String s = null;
		View v = context.findViewById(RUtils.getRID("topbar_btn_txt"));
		if(v != null){
			TextView tv = (TextView)v;
			// The result is null only when the view is missing; otherwise it is the current text,
			// possibly empty.
			s = tv.getText().toString();
		}
		return s;
	}
	
}
