/*
 * Runs Runnables later on the Looper thread of one shared static Handler, which binds to whatever
 * thread first initializes this class. Both post methods wrap the task in a WHAT_RUN message, and
 * the handler unwraps and runs it.
 */
package com.ralvino.animation;

import android.os.Handler;
import android.os.Message;

/**
 * 主线程工具类
 */
public class MainThread {
    /**
     * Message请求值
     */
    private static final int WHAT_RUN = 1000;

    /**
     * 任务 Handler
     */
    private static final Handler HANDLER = new RunnableHandler();
    /**
     * 帧延时
     */
    public static final int FRAME_DELAY = 16;

    /**
     * 线程工具类构造函数
     *
     */
    private MainThread() {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取当前任务,并执行
     *
     */
    private static class RunnableHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case WHAT_RUN:
                    // A null task sent through post or postDelayed arrives here as a null obj and
                    // is dropped without running anything.
                    if (message.obj != null) {
                        ((Runnable) message.obj).run();
                    }
                    break;
            }
        }
    }

    /**
     * 执行任务
     *
     * @param runnable 任务
     */
    public static void post(Runnable runnable) {
        Message message = new Message();
        message.what = WHAT_RUN;
        message.obj = runnable;
        // Even plain post waits one 16 ms frame instead of running at once.
        HANDLER.sendMessageDelayed(message, FRAME_DELAY);
    }

    /**
     * 执行任务
     *
     * @param runnable 任务
     */
    public static void postDelayed(Runnable runnable, long delay) {
        Message message = new Message();
        message.what = WHAT_RUN;
        message.obj = runnable;
        HANDLER.sendMessageDelayed(message, delay);
    }
}
