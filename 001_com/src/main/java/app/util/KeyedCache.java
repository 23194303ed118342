package app.util;

import com.brisarex.dortara.crypto.CertificateStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Certificates, CRLs or OCSP responses collected during one verification, searched by a query.
 * Thread-safe; an item added twice is kept once.
 */
public class KeyedCache<T> implements CertificateStore<T> {

  private final List<T> items = new ArrayList<>();

  public synchronized void addAll(Iterable<? extends T> newItems) {
    if (newItems == null) {
      return;
    }
    for (T item : newItems) {
      // Skips nulls and equal items. contains is linear, so adding m items to n costs up to n·m
      // comparisons.
      if (item != null && !items.contains(item)) {
        items.add(item);
      }
    }
  }

  @Override
  public synchronized Optional<T> find(Predicate<? super T> query) {
    // Returns the first match in insertion order. The query runs while holding the lock.
    return items.stream().filter(query).findFirst();
  }
}
