/*
 * Checks, under Robolectric, the SDK pieces that work without a server: AES and Triple DES round
 * trips, block-wise RSA encryption, gzip, AdInfo parceling and its APK file name, small value
 * types and the script callback. The tests are independent of each other and share only the
 * constant UTF-8 sample text.
 */
package com.braroren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.mellario.freesky.basic.FsSdkApk;
import com.renlara.sdk.other.AdInfo;
import com.renlara.sdk.other.AesCipher;
import com.renlara.sdk.other.DownloadError;
import com.renlara.sdk.other.GzipUtils;
import com.renlara.sdk.other.RsaEncryptor;
import com.renlara.sdk.other.TripleDesCipher;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import standin.ShadowScriptCallback;
import standin.StandInServers;

/** The jobs that need nothing but the build: the ciphers, gzip, parcels, small value types and the script bridge. */
@RunWith(RobolectricTestRunner.class)
public class BuildOnlyJobsTest {
	/**
	 * Mixes Chinese and ASCII so the round trips also cover multi-byte UTF-8.
	 */
	private static final byte[] TEXT = "消除三个宝石 / match three gems, score 1200".getBytes(StandardCharsets.UTF_8);

	@Test
	public void aesAndTripleDesRoundTrip() throws Exception {
		AesCipher aes = new AesCipher();
		aes.setKey("puzzle-key");
		byte[] encrypted = aes.encrypt(TEXT);
		// AES output is padded to whole 16-byte blocks.
		assertEquals(0, encrypted.length % 16);
		assertArrayEquals(TEXT, aes.decrypt(encrypted));

		TripleDesCipher des = new TripleDesCipher();
		des.setKeyAndIv("0123456789abcdefFEDCBA98".getBytes(), "12345678".getBytes());
		assertArrayEquals(TEXT, des.decrypt(des.encrypt(TEXT)));
	}

	@Test
	public void rsaEncryptsIn53ByteBlocks() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey key = (RSAPublicKey) pair.getPublic();
		// Zero-pads the sample to 120 bytes so that it spans several RSA blocks.
		byte[] data = Arrays.copyOf(TEXT, 120);

		byte[] encrypted = RsaEncryptor.encrypt(data, key.getModulus().toString(16), key.getPublicExponent().toString(16));
		// A 512-bit key gives 64-byte blocks, and PKCS#1 padding leaves room for 64 - 11 = 53 data
		// bytes in each, so 120 bytes split into 53, 53 and 14, which makes three ciphertext
		// blocks.
		assertEquals(3 * 64, encrypted.length);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		byte[] first = cipher.doFinal(encrypted, 0, 64);
		// The third block starts at offset 128 and decrypts to data bytes 106..119.
		byte[] last = cipher.doFinal(encrypted, 128, 64);
		assertArrayEquals(Arrays.copyOf(data, 53), first);
		assertArrayEquals(Arrays.copyOfRange(data, 106, 120), last);
	}

	@Test
	public void gzipRoundTrip() throws Exception {
		byte[] packed = GzipUtils.compress(TEXT);
		// 0x1f is the first byte of the gzip magic number.
		assertEquals(0x1f, packed[0]);
		assertArrayEquals(TEXT, GzipUtils.decompress(packed));
	}

	@Test
	public void adInfoThroughParcelAndItsApkName() {
		AdInfo ad = new AdInfo();
		ad.taskId = "t1";
		ad.adToken = "tok-1";
		ad.adBillingMode = 2;
		ad.appName = "Gem Miner";
		ad.appVersion = "1.2";
		ad.appDownloadUrl = "http://ads.example/res/app1.apk";
		ad.autoInstall = 0;
		Parcel parcel = Parcel.obtain();
		ad.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AdInfo copy = AdInfo.CREATOR.createFromParcel(parcel);
		assertEquals(ad, copy);
		assertEquals("tok-1", copy.adToken);
		assertEquals(2, copy.adBillingMode.intValue());
		assertEquals(0, copy.autoInstall);
		// The file name drops the spaces from the app name and appends the version.
		assertEquals("GemMiner_1.2.apk", copy.getApkFileName());

		copy.appName = null;
		copy.appPackageName = "com.example.gemminer";
		// Without an app name the package name is used; without either, the hash of the download
		// URL.
		assertEquals("com.example.gemminer_1.2.apk", copy.getApkFileName());
		copy.appPackageName = null;
		assertEquals(ad.appDownloadUrl.hashCode() + ".apk", copy.getApkFileName());
	}

	@Test
	public void smallValueTypes() {
		assertEquals(DownloadError.NOT_ENOUGH_SPACE, DownloadError.fromCode(4));
		// Any code that matches no constant falls back to UNKOWN.
		assertEquals(DownloadError.UNKOWN, DownloadError.fromCode(99));
		FsSdkApk apk = new FsSdkApk();
		apk.mPackName = "com.lorriza.puzzlerpg";
		apk.mAppVer = 3;
		assertEquals("[pcakname=com.lorriza.puzzlerpg, A=0, B=0, C=0, D=0, E=0, mAppName=, mAppVer=3, mPrivateDir=]",
				apk.toString());
	}

	@Test
	public void scriptCallbackReachesTheScriptOnTheGlThread() throws Exception {
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).get();
		ShadowScriptCallback.received.clear();
		new ScriptCallback(activity, 7, "levelDone", 1, "stars=3");
		// The call is delivered on the GL thread rather than synchronously, so the test waits
		// until the shadow has recorded it.
		assertTrue(StandInServers.awaitOnMain(() -> !ShadowScriptCallback.received.isEmpty()));
		assertEquals("runFunction(7, levelDone, 1, stars=3) on GLThread", ShadowScriptCallback.received.get(0));
	}
}
