/*
 * Lets threads block on a string key until another thread marks it done. awaitDone returns at once
 * for a completed key; otherwise it registers a fresh one-shot latch under the monitor and waits
 * outside it. markDone records the key and, under the same monitor, takes every latch registered
 * so far, then counts them down. Because the check and the registration share the lock, a markDone
 * cannot fall between them and be missed. unmark only affects later awaitDone calls.
 */
package com.melrofen.wsclassteacher.data.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class CompletionLatches {
  private final Set<String> completed = new HashSet<>();
  private final Map<String, List<CountDownLatch>> waiters = new HashMap<>();

  public void markDone(String key) {
    List<CountDownLatch> toAwake = new ArrayList<>();
    synchronized (this) {
      completed.add(key);
      List<CountDownLatch> shouldAwaked = waiters.get(key);
      if (shouldAwaked != null) {
        toAwake.addAll(shouldAwaked);
        shouldAwaked.clear();
      }
    }
    for (CountDownLatch l : toAwake) {
      l.countDown();
    }
  }

  public void unmark(String key) {
    synchronized (this) {
      this.completed.remove(key);
    }
  }

  public boolean isDone(String key) {
    synchronized (this) {
      return this.completed.contains(key);
    }
  }

  public void awaitDone(String key) throws InterruptedException {
    CountDownLatch latchIfNeed = new CountDownLatch(1);
    synchronized (this) {
      if (completed.contains(key)) {
        return;
      }
      List<CountDownLatch> latchesOfThisKeyAndIHopeToWake = waiters.get(key);
      if (latchesOfThisKeyAndIHopeToWake == null) {
        latchesOfThisKeyAndIHopeToWake = new ArrayList<>();
        waiters.put(key, latchesOfThisKeyAndIHopeToWake);
      }
      latchesOfThisKeyAndIHopeToWake.add(latchIfNeed);
    }
    latchIfNeed.await();
  }
}
