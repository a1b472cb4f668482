/*
 * Stand-in for the cocos2d-x engine's activity (the engine itself is not part of this project).
 * It keeps only what the game's Java side calls: runOnGLThread, which here runs the runnable on
 * one thread named "GLThread" standing for the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Unlike cocos2d-x, where this queues onto the activity's GLSurfaceView, one static thread
	 * serves every instance here.
	 */
	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
