/*
 * Tests how ContentManager loads JSON from the local ContentServer into the app's cache directory
 * and calls its loaders back, and also tests its cache trimming, its worker thread count and the
 * gzip interceptors. setUp starts the server, registers free space for the cache directory and
 * starts a manager. Loaders built by thumbs log each callback as a short string into events.
 * waitFor polls that list while running the main looper, where the callbacks are delivered. Each
 * test compares the whole list, so both the order of events and their absence are checked.
 */
package jp.ne.calmebex.travel.season.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import contentserver.ContentServer;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;
import jp.ne.calmebex.travel.season.app.content.loader.ThumbnailLoader;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Appended by loader callbacks on the main looper and read by waitFor on the same thread.
	 */
	private final List<String> events = new ArrayList<String>();
	private ContentManager manager;

	@Before
	public void setUp() throws Exception {
		ContentServer.start(AppConfig.getBaseUrl(), new File("stubs/content"));
		// Robolectric's file system reports no free space unless told: 4 GiB free here.
		ShadowStatFs.registerStats(context.getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
		manager = new ContentManager(context);
		manager.start();
	}

	@After
	public void tearDown() {
		manager.stop();
	}

	/** Runs the main looper until count events have come, or the time is up. */
	private void waitFor(int count, long millis) throws InterruptedException {
		final long deadline = System.currentTimeMillis() + millis;
		// Stops at whichever comes first, the count or the deadline, so a missing event shows up
		// as a failed assertion instead of a hang.
		while (events.size() < count && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/**
	 * The event text holds the thumbnail count on success and the exception's simple class name on
	 * failure, which lets the assertions tell the kinds of failure apart.
	 */
	private ThumbnailLoader thumbs(final String name, String path) {
		return new ThumbnailLoader(path) {
			public void onContentLoaderStart() {
				events.add(name + " start");
			}

			public void onContentLoaderSucceed(ThumbnailEntity e) {
				events.add(name + " ok " + e.getThumbnails().size());
			}

			public void onContentLoaderFailed(Throwable e) {
				events.add(name + " failed " + e.getClass().getSimpleName());
			}
		};
	}

	@Test
	public void cacheHitAnswersAtOnceWithoutQueueing() throws Exception {
		manager.load(thumbs("net", "11/json/thumb_11101_2.json"));
		waitFor(2, 10000);
		// A network load reports start and then success. The response is also written into the
		// cache directory under the same relative path.
		assertEquals(List.of("net start", "net ok 3"), events);
		assertTrue(new File(context.getCacheDir(), "/11/json/thumb_11101_2.json").isFile());

		events.clear();
		manager.load(thumbs("cache", "11/json/thumb_11101_2.json"));
		// The second load of a cached path is answered inside load() itself: there is no start
		// event and no waiting.
		assertEquals(List.of("cache ok 3"), events);
	}

	@Test
	public void jsonErrorAndErrorStatusFailAndLeaveNoCacheFile() throws Exception {
		manager.load(thumbs("bad", "11/img/red_s.png"));
		manager.load(thumbs("missing", "11/json/none.json"));
		waitFor(4, 10000);
		// Both starts come first, in call order. The PNG fails to parse as JSON, giving
		// IOException, and the missing file fails on its HTTP status.
		assertEquals(List.of("bad start", "missing start", "bad failed IOException", "missing failed HttpResponseException"), events);
		assertFalse(new File(context.getCacheDir(), "/11/img/red_s.png").exists());
		assertFalse(new File(context.getCacheDir(), "/11/json/none.json").exists());
	}

	/** Ids of the threads in a ContentManager's worker loop, once new ones have had time to get there. */
	private static Set<Long> workers() throws InterruptedException {
		// The sleep gives a newly started thread time to enter run before the stacks are sampled.
		Thread.sleep(200);
		final Set<Long> ids = new HashSet<Long>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			// This also matches the worker of the manager from setUp, which is why
			// startingTwiceRunsOneWorker subtracts an earlier sample.
			if (Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(ContentManager.class.getName()) && f.getMethodName().equals("run"))) {
				ids.add(thread.getId());
			}
		});
		return ids;
	}

	@Test
	public void startingTwiceRunsOneWorker() throws Exception {
		final Set<Long> before = workers();
		final ContentManager other = new ContentManager(context);
		other.start();
		other.start();
		final Set<Long> started = workers();
		other.stop();
		// Only threads that did not exist before other.start() remain.
		started.removeAll(before);
		assertEquals(1, started.size());
	}

	@Test
	public void queuedLoadsRunTopPriorityFirstAndCancelledOnesNever() throws Exception {
		// Pausing holds queued loads, so the queue can be arranged before any of them runs.
		manager.pause();
		final ThumbnailLoader cancelled = thumbs("c", "11/json/thumb_11101_3.json");
		manager.load(thumbs("a", "11/json/thumb_11102_1.json"));
		manager.load(cancelled);
		// The true flag puts b ahead of a, which is already queued.
		manager.load(thumbs("b", "11/json/thumb_11102_2.json"), true);
		// c has already logged its start at load(), but after the cancel it never reports success
		// or failure.
		manager.cancel(cancelled);
		manager.resume();
		waitFor(5, 10000);
		// a while longer, for a sixth event that must not come
		waitFor(6, 300);
		// Starts are logged in call order, b finishes before a, and c has no outcome.
		assertEquals(List.of("a start", "c start", "b start", "b ok 2", "a ok 3"), events);
	}

	@Test
	public void cacheReduceKeepsTheNewestFilesWithinTheBudget() throws Exception {
		// The three 400 KiB files written below total 1200 KiB. The test expects that only the
		// oldest is removed, which leaves 800 KiB.
		final ContentManager small = new ContentManager(context, 1, false);
		final File dir = new File(context.getCacheDir(), "11/img");
		dir.mkdirs();
		final long now = System.currentTimeMillis();
		final File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			files[i] = new File(dir, i + ".png");
			try (FileOutputStream out = new FileOutputStream(files[i])) {
				out.write(new byte[400 * 1024]);
			}
			// File 0 is three minutes old, file 1 two minutes and file 2 one minute, so file 0 is
			// the oldest.
			files[i].setLastModified(now - (3 - i) * 60000L);
		}
		small.cacheReduce();
		assertFalse(files[0].exists());
		assertTrue(files[1].exists() && files[2].exists());
	}

	@Test
	public void gzipIsAskedForAndAGzipResponseIsUnwrapped() throws Exception {
		final BasicHttpRequest request = new BasicHttpRequest("GET", "/");
		// The interceptor adds "Accept-Encoding: gzip"; the HTTP context is passed as null.
		new GzipRequestInterceptor().process(request, null);
		assertEquals("gzip", request.getFirstHeader("Accept-Encoding").getValue());

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write("{\"Slider\":[]}".getBytes("UTF-8"));
		}
		final ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
		// The gzip Content-Encoding header is what makes the response interceptor unwrap the body.
		entity.setContentEncoding("gzip");
		final BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(entity);
		new GzipResponseInterceptor().process(response, null);
		assertEquals("{\"Slider\":[]}", EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
