package com.renlara.sdk.other;

import android.os.Handler;
import android.os.Looper;

/**
 * 按名称在主线程执行的任务：执行时先由 parseIndex 得到广告位，再调用 onDisplayEnd，最后 onStop
 */
abstract class TaskBase {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public abstract Object parseIndex(Object... objects);

	public abstract void onStop();

	public abstract void onDisplayEnd(Object index, String taskName);

	final void postTask(String name, Object[] args) {
		postTaskDelayed(0, name, args);
	}

	final void postTaskDelayed(int delayMs, final String name, final Object[] args) {
		handler.postDelayed(() -> runTask(name, args), name.intern(), delayMs);
	}

	final void runTask(String name, Object[] args) {
		onDisplayEnd(parseIndex(args), name);
		onStop();
	}

	final void removeTasks(String[] names) {
		for (String name : names) {
			handler.removeCallbacksAndMessages(name.intern());
		}
	}

	final void cancelTasks(String[] names) {
		removeTasks(names);
	}
}
