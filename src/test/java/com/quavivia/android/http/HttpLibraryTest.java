/*
 * Runs the HTTP library against a JDK HttpServer on a free loopback port. It covers text requests
 * parsed by an HttpInvokeItem subclass, failures for a closed port and a 404, a stream download
 * into HttpStreamCache with progress, a multipart upload, one bitmap shown in two views, and a
 * download that breaks off. Each request is queued on HttpRequestAsyncTaskQueue, and waitFor
 * blocks until the listener records an outcome. setUp starts a fresh server for each test and
 * tearDown stops it. The handlers pass uploaded and flakyCalls back to the test thread.
 */
package com.quavivia.android.http;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.cache.BitmapCache;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestImgListener;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpStreamAsyncTask;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpLibraryTest {
	private HttpServer server;
	private String base;
	/**
	 * Set on a server thread and read on the test thread, hence the atomic holder.
	 */
	private final AtomicReference<byte[]> uploaded = new AtomicReference<>();
	/**
	 * Filled in setUp with i mod 256, so byte 300 is 44; served whole by /file and by /flaky after
	 * its first call.
	 */
	private final byte[] payload = new byte[50000];
	/**
	 * Counts /flaky requests so that only the first one is cut short.
	 */
	private final java.util.concurrent.atomic.AtomicInteger flakyCalls = new java.util.concurrent.atomic.AtomicInteger();

	/** A request written the way the app writes them: params, method, DeserializeResult. */
	static class EchoItem extends HttpInvokeItem {
		/**
		 * The name parsed from the reply, the same value DeserializeResult returns.
		 */
		String name;

		/**
		 * Sends one parameter, name. For GET the server reads it from the raw query, and for POST
		 * from the body.
		 */
		EchoItem(String url, String method, String name) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			SetRequestParams(params);
			SetMethod(method);
			SetUrl(url);
		}

		@Override
		protected Object DeserializeResult(String body) throws Exception {
			// For a reply of {"status":0,"data":{"name":"GET:x"}} this yields "GET:x".
			name = new JSONObject(body).getJSONObject("data").getString("name");
			return name;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Gives the library the application context and the name "httptest" before any request
		// runs.
		QuaviViaHttpApplication.getInstance().initData("httptest", RuntimeEnvironment.getApplication());
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, and a backlog of 0 takes its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			if ("POST".equals(ex.getRequestMethod())) {
				query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			// The regex keeps the text after name= up to the next &, then decodes it. An '&' in
			// the value arrives whole only if the client encoded it; otherwise "li&si" would come
			// back as "li".
			String name = java.net.URLDecoder.decode(query.replaceAll(".*name=([^&]*).*", "$1"), "UTF-8");
			reply(ex, 200, ("{\"status\":0,\"data\":{\"name\":\"" + ex.getRequestMethod() + ":" + name + "\"}}")
					.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/file", ex -> reply(ex, 200, payload));
		server.createContext("/flaky", ex -> {
			// getAndIncrement returns the old count, 0 on the first call only, so every later
			// request gets the full payload.
			if (flakyCalls.getAndIncrement() > 0) {
				reply(ex, 200, payload);
				return;
			}
			// the first download breaks off halfway
			ex.sendResponseHeaders(200, payload.length);
			// Sends 25000 of the 50000 bytes announced in the header; the exception then drops the
			// exchange, and the client sees a short body.
			ex.getResponseBody().write(payload, 0, payload.length / 2);
			ex.getResponseBody().flush();
			throw new java.io.IOException("cut off");
		});
		server.createContext("/upload", ex -> {
			uploaded.set(ex.getRequestBody().readAllBytes());
			reply(ex, 200, "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		// Uses the port the system actually chose.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Sends the status and exact length, then closes the body stream, which ends the exchange.
	 */
	private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}


	/**
	 * Keeps the item on success or the reason on failure; either path sets done, which runText
	 * polls.
	 */
	private static class TextResult implements OnHttpRequestTextListener {
		HttpInvokeItem item;
		String failure;
		boolean done;

		@Override
		public void OnSuccess(HttpInvokeItem item, boolean isCache, String responseText) {
			this.item = item;
			done = true;
		}

		@Override
		public void OnProgress(long total, long downloaded) {
		}

		@Override
		public void OnFail(boolean isCache, String reason) {
			failure = reason;
			done = true;
		}
	}

	private TextResult runText(HttpInvokeItem item) throws InterruptedException {
		TextResult result = new TextResult();
		// The listener is result, and runText returns only after one of its callbacks has fired.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), result);
		waitFor(() -> result.done);
		return result;
	}

	@Test
	public void textRequestComesBackParsedForGetAndPost() throws Exception {
		// A Chinese character and a space test the encoding of the query and its decoding on the
		// way back.
		EchoItem get = new EchoItem(base + "/echo?", "GET", "张 三");
		TextResult result = runText(get);
		assertNull(result.failure);
		assertEquals("GET:张 三", result.item.GetResultObject());

		EchoItem post = new EchoItem(base + "/echo", "POST", "li&si");
		result = runText(post);
		// The parsed result is read from the item passed in, so DeserializeResult's value stays on
		// that item.
		assertEquals("POST:li&si", post.GetResultObject());
	}

	@Test
	public void unreachableUrlFailsWithTheNetworkMessage() throws Exception {
		int port = server.getAddress().getPort();
		// The port is closed before the request, so the connection is refused and the library
		// reports its network message.
		server.stop(0);
		TextResult result = runText(new EchoItem("http://127.0.0.1:" + port + "/echo?", "GET", "x"));
		assertEquals("网络异常，请检查网络", result.failure);
	}

	@Test
	public void httpErrorStatusIsReportedAsFailure() throws Exception {
		TextResult result = runText(new EchoItem(base + "/missing?", "GET", "x"));
		// No context matches /missing, so the JDK server answers 404. The reason is passed as the
		// assertion message so that it shows if the check fails.
		assertTrue(result.failure, result.failure.startsWith("Status Code: 404"));
	}

	@Test
	public void downloadLandsInStreamCacheWithProgress() throws Exception {
		String url = base + "/file";
		List<long[]> progress = new ArrayList<>();
		// done[0] means success and done[1] means failure; an array lets the anonymous listener
		// set them.
		boolean[] done = new boolean[2];
		HttpRequestAsyncTaskQueue.getInstance().AddTask(null,
				new HttpStreamAsyncTask(url, "0_0", null, true).SetRequestType(1).SetCacheTimeout(0).SetShowProgress(true),
				new OnHttpRequestImgListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String key, String u) {
						done[0] = true;
					}

					@Override
					public void OnProgress(long total, long downloaded) {
						progress.add(new long[] { total, downloaded });
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						done[1] = true;
					}
				});
		waitFor(() -> done[0] || done[1]);
		assertTrue(done[0]);
		// The file the cache holds for the URL matches the served bytes exactly.
		assertTrue(HttpStreamCache.getInstance().CheckIsExists(url));
		assertArrayEquals(payload, Files.readAllBytes(HttpStreamCache.getInstance().GetFile(url).toPath()));
		// The last report must be 50000 of 50000, and more than one report shows that progress
		// came in steps.
		long[] last = progress.get(progress.size() - 1);
		assertEquals(payload.length, last[0]);
		assertEquals(payload.length, last[1]);
		assertTrue(progress.size() > 1);
	}

	@Test
	public void uploadArrivesAtTheServer() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("hello upload".getBytes(StandardCharsets.UTF_8));
		}
		String[] result = new String[2];
		// The tag "7" and the form field name "uploadedFile" travel with the file; on success the
		// tag is joined to the server's reply.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpUploadFileAsyncTask("7", file.getAbsolutePath(), base + "/upload", "uploadedFile") {
				}, new OnUploadFileListener() {
					@Override
					public void OnSuccess(String tag, String outPut) {
						result[0] = tag + outPut;
					}

					@Override
					public void OnFail(String tag, String reason) {
						result[1] = reason;
					}
				});
		waitFor(() -> result[0] != null || result[1] != null);
		assertEquals("7{\"status\":0}", result[0]);
		// ISO-8859-1 maps each byte to one char, so the multipart body can be searched as text
		// without decode errors.
		String body = new String(uploaded.get(), StandardCharsets.ISO_8859_1);
		assertTrue(body.contains("name=\"uploadedFile\"; filename=\"up.bin\""));
		// The blank line (CRLF CRLF) ends the part's headers; the file's bytes follow, and a CRLF
		// comes before the next boundary.
		assertTrue(body.contains("\r\n\r\nhello upload\r\n"));
	}

	@Test
	public void aPictureShownInOneViewStaysWhenAnotherViewOfItScrolls() throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "same.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String url = "file://" + pic.getAbsolutePath();
		MaskImageView shown = new MaskImageView(RuntimeEnvironment.getApplication());
		MaskImageView scrolled = new MaskImageView(RuntimeEnvironment.getApplication());
		// Both views are 8 by 8, the size of the bitmap.
		shown.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
		scrolled.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
		shown.SetUrl(url);
		// The first view's load has ended once it shows a BitmapDrawable; its bitmap is the one
		// watched below.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();

		// the second view of the same size missed the cache before the first load ended, and is
		// scrolling when its own load ends
		scrolled.mUrl = url;
		scrolled.mIsScrolling = true;
		BitmapCache.getInstance().SetImage(scrolled, url, false);
		// its load ends well within two seconds
		long end = System.currentTimeMillis() + 2000;
		// The loop runs the main looper for up to two seconds and stops early if the bitmap is
		// recycled, so a failure shows at once.
		while (!bitmap.isRecycled() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(bitmap.isRecycled());
	}

	/** Downloads url as a stream without a forced refresh: true when it succeeds. */
	private static boolean download(String url) throws InterruptedException {
		// null means no answer yet, which lets waitFor tell "not done" from a false result.
		Boolean[] ok = new Boolean[1];
		HttpRequestAsyncTaskQueue.getInstance().AddTask(null, new HttpStreamAsyncTask(url, "0_0", null, false).SetRequestType(1),
				new OnHttpRequestImgListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String key, String u) {
						ok[0] = true;
					}

					@Override
					public void OnProgress(long total, long downloaded) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						ok[0] = false;
					}
				});
		waitFor(() -> ok[0] != null);
		return ok[0];
	}

	@Test
	public void aDownloadThatBreaksOffIsFetchedWholeTheNextTime() throws Exception {
		String url = base + "/flaky";
		// The first call gets only half the body and fails; the second gets it whole.
		assertFalse(download(url));
		assertTrue(download(url));
		// The cached file equals the full payload, so the broken first attempt does not remain as
		// the cached copy.
		assertArrayEquals(payload, Files.readAllBytes(HttpStreamCache.getInstance().GetFile(url).toPath()));
	}
}
