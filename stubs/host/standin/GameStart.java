/*
 * The game's start on this machine, as a phone would start it: Robolectric (the Android host here)
 * launches the manifest's launcher activity, with the stand-in servers on loopback, and this prints
 * what the activity set going. Run it with: mvn -q test -Dtest=GameStart
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellario.free.FreePayment;
import com.mellario.free.OnPayListener;
import com.mellario.free.PayOrder;
import com.renlara.sdk.RenlaraPopupAd;
import com.renlara.sdk.RenlaraPopupAdListener;
import com.renlara.sdk.other.EventType;
import com.renlara.sdk.other.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
	public static final List<String> said = new CopyOnWriteArrayList<>();

	/** Prints what the payment plugin and the popup answer. */
	public static class Printer implements OnPayListener, RenlaraPopupAdListener {
		public void onPayFailure(int errorCode, String msg) {
			say("payment answer: " + errorCode + " " + msg);
		}

		public void onSucceed() {
			say("popup opened");
		}

		public void onError(int errorCode, String msg) {
			say("popup not opened: " + errorCode + " " + msg);
		}
	}

	static void say(String line) {
		said.add(line);
		System.out.println(line);
	}

	@Test
	public void start() throws Exception {
		StandInServers.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity game = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		say("launched " + launcher.getName());

		StandInServers.awaitOnMain(() -> StandInServers.ads.count(EventType.AD_RES_DOWNLOADED.code, null) >= 3);
		say("ad config: switch " + SdkManager.getInstance().getAdConfig().switchEnabled + ", server clock "
				+ SdkManager.getInstance().getTimeOffset() + " s ahead");
		say("ads cached with their pictures: " + StandInServers.ads.count(EventType.AD_RES_DOWNLOADED.code, null));
		say("payment plugin: " + (FreePayment.c("toString") == 0 ? "loaded" : "not loaded"));

		PayOrder order = new PayOrder();
		order.payAmount = 600;
		order.title = "100 gems";
		FreePayment.pay(order, new Printer());
		RenlaraPopupAd.open(game, new Printer());
		StandInServers.awaitOnMain(() -> said.stream().anyMatch(line -> line.startsWith("payment answer")));
		Intent popup = shadowOf(game).getNextStartedActivity();
		say("started " + (popup == null ? "nothing" : popup.getComponent().getClassName()));
	}
}
