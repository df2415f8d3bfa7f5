/*
 * Acts as the process-wide default handler for uncaught exceptions: it logs the failing thread and
 * exception through ErrorLogger, relaunches the app's launch activity with a tip extra, then kills
 * the current process. getInstance hands out one lazily created instance, and install must run
 * before any crash because uncaughtException uses the context stored there.
 */
package com.solrimex.www.data;

import android.content.Context;
import android.content.Intent;

/**
 * 崩溃处理（CrashHandler）
 * 崩溃重启
 * 设计为单例，防止多个实例存在，造成混乱；
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,
 * 记录错误日志并重新启动程序. <br>
 * 需要在Application中注册，为了要在程序启动时就监控整个程序。 <br>
 */
public class CrashRestarter implements Thread.UncaughtExceptionHandler {

	
    private static CrashRestarter instance;
    private Context context;

    private CrashRestarter() {
    }

    /**
     * Being synchronized, two threads calling this at once still get the same instance.
     */
    public synchronized static CrashRestarter getInstance() {
    	//对单例模式的应用,这里如果为空,就新建这个实例
        if (instance == null) {
            instance = new CrashRestarter();
        }
        return instance;
    }
    /**
     * 初始化,注册Context对象和当前实例作为“未捕获异常”的处理类
     * @param ctx
     */ 
    public void install(Context ctx) {
        context = ctx;
        //设置当前异常处理类为默认的“未处理异常”处理类
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     * 记录错误信息，然后通过启动Intent重启程序并结束当前进程
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        ErrorLogger.error("uncaughtException", "uncaughtException, thread: " + thread
                + " name: " + thread.getName() + " id: " + thread.getId() + "exception: "
                + exception);
    	
        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        restartIntent.putExtra("tip","遇到了一个未知的错误,请重新连接\n\n如果持续出现问题请联系客服.");
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(restartIntent);
        // Killing our own pid after startActivity ends the crashed process, so nothing runs after
        // the restart request and no earlier handler is called.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
}
