/*
 * Carries one script callback (function handle, action, status, value) to native code: the full
 * constructor queues the object on the activity's GL thread, where run passes the stored fields to
 * the native runFunction.
 */
package com.braroren;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ScriptCallback implements Runnable
{
	protected Cocos2dxActivity activity;
	protected int func;
	protected String action;
	protected int status;
	protected String value;

	public static native void runString(String string);
	public static native void focusChanged(boolean next);
	public native void runFunction(int func, String action, int status, String value);
		
	public ScriptCallback() {}
	
	public ScriptCallback(Cocos2dxActivity activity, int func, String action, int status, String value) {
		this.activity = activity;
		this.func = func;
		this.action = action;
		this.status = status;
		this.value = value;
		// Scheduling happens inside the constructor, so every field is assigned before this call;
		// the no-argument constructor schedules nothing.
		this.runOnGL();
	}
	
	@Override
	public void run() {
		this.runFunction(this.func, this.action, this.status, this.value);
	}

	public void runOnGL() {
		this.activity.runOnGLThread(this);
	}
}
