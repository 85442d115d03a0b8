package com.evnevik;

import android.os.Handler;

/**
 * 线程基类,提供了简单的暂停,唤醒,终止功能
 * 
 */
public class WorkerThread extends Thread {
	protected volatile boolean stopped = false;
	protected volatile boolean paused = false;
	protected Handler handler;
	
	public synchronized void requestStop() {
		stopped = true;
		// a thread paused in wait() on this object wakes to see the stop
		notify();
	}

	public void pause() {
		paused = true;
	}

	@Override
	public synchronized void start() {
		// Clearing stopped here means a stop requested before start does not end the thread at
		// once.
		stopped = false;
		super.start();
	}

	public synchronized void wake() {//唤醒线程
		paused = false;
		// notify needs this object's monitor, hence synchronized; it wakes a thread blocked in
		// wait() on this object.
		notify();
	}
	
	public void setHandler(Handler handler){
		this.handler=handler;
	}
}
