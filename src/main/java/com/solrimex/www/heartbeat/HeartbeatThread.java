/*
 * Sends the Handler a numbered Message (1, 2, 3, ...) about every 1.5 seconds while running is
 * true. stop clears the flag and sends a message with what -1000, so the receiver can tell the end
 * from a tick. running is this object's own field, so only stop ends the loop.
 */
package com.solrimex.www.heartbeat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class HeartbeatThread implements Runnable {
    private String tag = "ConnectDriveThread";
    private Boolean running;
    private Handler handler;
    public HeartbeatThread(Boolean running,Handler handler) {
        this.running=running;
        this.handler=handler;
    }

    @Override
    public void run() {
        int i = 0;
        while (running) {
            i++;
            try{
                Message message=new Message();
                message.what=i;
                Log.i(tag,"run i:"+i);
                if(running)handler.sendMessage(message);
                Thread.sleep(1500);//线程暂停1.5秒，单位毫秒
            }catch (Exception e){
                System.out.println("thread error...");
            }
        }
    }
    public boolean isRunning(){
        return running;
    }

    public void stop(){
        this.running=false;
        Message message=new Message();
        message.what=-1000;
        handler.sendMessage(message);
    }
}
