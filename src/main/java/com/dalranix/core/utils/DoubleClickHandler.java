/*
 * Tells single clicks from double clicks. The first click starts a thread that sleeps 300 ms; a
 * second click inside that window sends a double click at once, and otherwise the thread sends a
 * single click. Both events go through a Handler made with the constructing thread's Looper, so
 * construct this on a thread that has one, such as the main thread.
 */
package com.dalranix.core.utils;

import android.os.Handler;
import android.os.Message;

public class DoubleClickHandler {

    private static final int DOUBLE_CLICK_TIME = 300;
    private volatile boolean waitDouble = true;
    private volatile Thread thread;
    private Handler handler;

    public ClickListener listener;

    public DoubleClickHandler(ClickListener list) {
        listener = list;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        listener.onSingleClick();
                        break;
                    case 1:
                        listener.onDoubleClick();
                        break;
                }
            }
        };

    }

    public void onClicked() {
        if (waitDouble) {
            waitDouble = false;
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(DOUBLE_CLICK_TIME);
                        // Only the newest timer may fire. For example, after clicks 1 and 2 make a
                        // double, a third click starts a new thread, and when the first thread
                        // wakes it sees `thread` changed and stays silent.
                        if (!waitDouble && thread == this) {
                            waitDouble = true;
                            handler.sendEmptyMessage(0);//单击事件
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } else {
            waitDouble = true;
            handler.sendEmptyMessage(1);//双击事件
        }

    }



    public interface ClickListener {
        /**
         * 单击
         */
        void onSingleClick();

        /**
         * 双击
         */
        void onDoubleClick();
    }

}
