/*
 * Runs content loaders one at a time on a single worker thread, fed from a queue that also serves
 * as the lock and wait/notify signal for pause, resume, cancel and stop. load first tries the
 * loader's cache and queues it only on a miss. The worker polls the queue, blocks in execute until
 * that loader is done, and can then trim the cache directory to a size budget. Queued loaders run
 * only after start has launched the worker.
 */
package jp.ne.calmebex.travel.season.app.content;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ContentManager implements Runnable {
	public static final long MiB = 1024 * 1024;

	private final LinkedList<ContentLoader<?>> queue;
	private final boolean enableAutoReduce;
	private final StatFs stat;
	private final Context context;
	private final long maxCacheByte;
	
	private boolean isPause;
	private boolean isActive;
	
	private ContentLoader<?> currentLoader;
	
	public ContentManager(Context context) {
		this(context, 5, true);
	}
	
	public ContentManager(Context context, int maxCacheSizeMiB, boolean enableAutoReduce) {
		this.queue = new LinkedList<ContentLoader<?>>();
		this.isPause = false;
		this.isActive = false;
		this.currentLoader = null;
		
		this.context = context.getApplicationContext();
		// Cast to long before multiplying, e.g. the default of 5 gives 5 * 1048576 = 5242880
		// bytes.
		this.maxCacheByte = (long)maxCacheSizeMiB * MiB;
		this.enableAutoReduce = enableAutoReduce;
		this.stat = new StatFs(context.getCacheDir().getAbsolutePath());
	}
	
	public synchronized void start() {
		if (!isActive) {
			// Set before the worker runs, so a second start() cannot start a second worker.
			isActive = true;
			new Thread(this).start();
		}
	}
	
	public synchronized void stop() {
		if (isActive) {
			isActive = false;

			synchronized (queue) {
				cancelAll();
				queue.notify();
			}
		}
	}
	
	public synchronized void pause() {
		synchronized (queue) {
			isPause = true;
			queue.notify();
		}
	}
	
	public synchronized void resume() {
		synchronized (queue) {
			isPause = false;
			queue.notify();
		}
	}

	public void load(ContentLoader<?> loader) {
		load(loader, false);
	}

	/**
	 * A top-priority loader goes to the head of the queue, so the worker takes it next. reserved
	 * runs under the queue lock right after enqueueing, before the worker is woken.
	 */
	public void load(ContentLoader<?> loader, boolean isTopPriority) {
		loader.setCacheDir(context.getCacheDir());
		if (loader.handleCache()) {
			return;
		}
		
		synchronized (queue) {
			if (isTopPriority)
				queue.addFirst(loader);
			else
				queue.add(loader);
			loader.reserved();
			queue.notify();
		}
	}
	
	public void cancel(ContentLoader<?> loader) {
		synchronized (queue) {
			// Only the running loader needs its task cancelled; a loader still waiting is simply
			// removed from the queue.
			if (currentLoader != null && currentLoader == loader) {
				currentLoader.cancel();
			} else {
				queue.remove(loader);
			}
			queue.notify();
		}
	}
	
	public void cancelAll() {
		synchronized (queue) {
			if (currentLoader != null)
				currentLoader.cancel();
			
			while(!queue.isEmpty()) queue.poll();
			queue.notify();
		}
	}
	
	@Override
	public void run() {
		while (isActive) {
			currentLoader = null;
			
			synchronized (queue) {
				// Waits while paused or empty. Every notify wakes it, and the loop rechecks
				// isActive, so stop also ends this loop.
				if (isPause || queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {}
				} else {
					currentLoader = queue.poll();
				}
			}
			
			if (currentLoader != null) {
				// Blocks the worker until this loader finishes, so loads never overlap.
				currentLoader.execute();
				
				if (enableAutoReduce && currentLoader.enableCache()) {
					cacheReduce();
				}
			}
		}
	}
	
	/**
	 * Keeps the newest files within a budget of min(maxCacheByte, free space minus 1 MiB) and
	 * deletes the rest. For example, with a 5 MiB budget and files of 3, 2 and 1 MiB from newest
	 * to oldest, the remaining budget goes 2, 0, then -1, so only the 1 MiB file is deleted. With
	 * under 1 MiB free, the budget starts negative and every file is deleted.
	 */
	public void cacheReduce() {
		// Locks the class object, the same lock the static synchronized clearCache and listFiles
		// use, so trimming and clearing exclude each other.
		synchronized (ContentManager.class) {
			List<File> list = listFiles(context.getCacheDir());
			Collections.sort(list, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					long diff = f2.lastModified() - f1.lastModified();
					return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
				}
			});
			
			stat.restat(context.getCacheDir().getAbsolutePath());
			long freeSize = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize() - MiB;
			long max = Math.min(maxCacheByte, freeSize);

			for (File f : list) {
				max -= f.length();
				if (max < 0) f.delete();
			}
		}
	}

	public static synchronized void clearCache(Context context) {
		for (File f : listFiles(context.getCacheDir()))
			f.delete();
	}
	
	/**
	 * Walks directories recursively and returns only plain files; a base that is not a directory
	 * is returned as a single entry.
	 */
	private static synchronized List<File> listFiles(File base) {
		List<File> list = new ArrayList<File>();
		if (base.isDirectory()) {
			for (File f : base.listFiles()) {
				if (f.isDirectory()) {
					list.addAll(listFiles(f));
				} else {
					list.add(f);
				}
			}
		} else {
			list.add(base);
		}
		
		return list;
	}
}
