/*
 * Runs the box script stubs/lan_box.py with python3, then checks that the app finds the box once
 * the home screen opens and fetches packages from it. When the box lacks a package, the download
 * still completes from its internet URL, and the app stops treating the box as present. box()
 * starts the process and blocks until it logs that it is ready, while a reader thread copies its
 * output into boxLog for the assertions. download() queues an ApkBean and waits for the first
 * intent the app sends outside itself. Each test destroys the process in finally, so a failed
 * assertion does not leave it running.
 */
package com.talvonor.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvonor.market.Phone;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local market box, found at start, and downloads from it. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

	private final Phone phone = Phone.fresh("83" + (System.nanoTime() % 10000000000000L));
	/**
	 * The reader thread appends to this list while the test thread reads it, so it must be a
	 * copy-on-write list.
	 */
	private final List<String> boxLog = new CopyOnWriteArrayList<String>();

	private Process box(String... missing) throws IOException {
		List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList("python3", "stubs/lan_box.py"));
		// Any names given are passed to the script as arguments. The second test passes the torch
		// package, and the box then answers 404 for it.
		command.addAll(java.util.Arrays.asList(missing));
		final Process box = new ProcessBuilder(command).redirectErrorStream(true).start();
		new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(box.getInputStream()))) {
				// The loop runs until the process output reaches end of stream; an IOException
				// ends it silently.
				for (String line; (line = out.readLine()) != null;) {
					boxLog.add(line);
				}
			} catch (IOException e) {
			}
		}).start();
		// Blocks until the script prints its ready line, so no test step reaches the box before
		// that.
		phone.until("the box", () -> boxLog.contains("box: ready"));
		return box;
	}

	private File download(String pkg, String name) {
		ApkBean apk = new ApkBean();
		apk.setApkId("1");
		apk.setApkName(name);
		apk.setPackageName(pkg);
		apk.setDownUrl("http://market.example:9000/apk/" + pkg + ".apk");
		apk.setLocal("/apk/" + pkg + ".apk");
		DownloadManager.getInstances(phone.app).download(apk);
		// The download ends in an intent sent outside the app, and its data path is the saved
		// file. The tests expect that file to be 40 * 1024 = 40960 bytes long.
		phone.until("the installer", () -> !phone.outside.isEmpty());
		return new File(phone.outside.get(0).getData().getPath());
	}

	@Test
	public void boxIsFoundAndDownloadsComeFromIt() throws IOException {
		Process box = box();
		try {
			phone.home();
			phone.until("the box found", () -> AppContext.appContext.isLan);
			assertEquals("http://127.0.0.1:8899", AppContext.appContext.lanHost);
			assertEquals(40 * 1024, download("com.example.torch", "手电筒").length());
			assertTrue(boxLog.stream().anyMatch(l -> l.contains("GET /apk/com.example.torch.apk")));
		} finally {
			box.destroy();
		}
	}

	@Test
	public void aFileMissingFromTheBoxComesFromTheInternet() throws IOException {
		Process box = box("com.example.torch");
		try {
			phone.home();
			phone.until("the box found", () -> AppContext.appContext.isLan);
			assertEquals(40 * 1024, download("com.example.torch", "手电筒").length());
			assertTrue(boxLog.stream().anyMatch(l -> l.contains("GET /apk/com.example.torch.apk") && l.contains("404")));
			// After the 404, the app no longer reports the box as present.
			assertTrue(!AppContext.appContext.isLan);
		} finally {
			box.destroy();
		}
	}
}
