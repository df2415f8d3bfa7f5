/*
 * Posts a Runnable to a Handler every few calls of tick, either without limit (count -1) or a
 * fixed number of times.
 */
package com.solrimex.connect.model;

import android.os.Handler;

public class RepeatingTask {
	Handler handler;
	Runnable task;
	long interval;
	long elapsed = 0;
	int repeatCount = 0;
	int executed = 0;

	public static RepeatingTask create(Handler handler, Runnable task, long interval) {
		return createWithCount(handler, task, interval, -1);
	}

	public static RepeatingTask createWithCount(Handler handler, Runnable task, long interval, int count) {
		RepeatingTask repeatingTask = new RepeatingTask();
		repeatingTask.handler = handler;
		repeatingTask.task = task;
		repeatingTask.interval = interval;
		repeatingTask.repeatCount = count;
		return repeatingTask;
	}

	// each tick counts as 1000 ms; the task is posted once the interval is reached
	public void tick() {
		// With a count of 0 the task never runs.
		if (task == null || handler == null || repeatCount == executed) {
			return;
		}

		// Elapsed must equal interval exactly, so interval should be a non-negative multiple of
		// 1000. With 3000, elapsed climbs to 3000 over three ticks, so the task posts on every
		// fourth tick.
		if (elapsed == interval) {
			if (repeatCount != -1) {
				executed++;
			}
			elapsed = 0;
			handler.post(task);
		} else {
			elapsed += 1000;
		}
	}

	public boolean isFinished() {
		return repeatCount != -1 && executed >= repeatCount;
	}

	public Runnable getTask() {
		return task;
	}

	public void setTask(Runnable task) {
		this.task = task;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
