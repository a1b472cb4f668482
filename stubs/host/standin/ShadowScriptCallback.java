/*
 * Stand-in for the engine's script side of com.braroren.ScriptCallback's native methods, as a
 * Robolectric shadow: it records and prints what the game's script would receive.
 */
package standin;

import com.braroren.ScriptCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ScriptCallback.class)
public class ShadowScriptCallback {
	public static final List<String> received = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void runString(String string) {
		receive("runString(" + string + ")");
	}

	@Implementation
	protected static void focusChanged(boolean next) {
		receive("focusChanged(" + next + ")");
	}

	@Implementation
	protected void runFunction(int func, String action, int status, String value) {
		receive("runFunction(" + func + ", " + action + ", " + status + ", " + value + ") on "
				+ Thread.currentThread().getName());
	}

	private static void receive(String call) {
		received.add(call);
		System.out.println("script <- " + call);
	}
}
