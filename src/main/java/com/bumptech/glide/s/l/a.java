package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Utility methods for creating object pools. */
public final class a {
  /**
   * Shared no-op resetter for pools whose items need no clearing; one instance serves every
   * element type because it never touches the object.
   */
  private static final Resetter<Object> EMPTY_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  /**
   * Pool for verifier-tracked objects that are handed back unchanged on release, apart from the
   * release flag.
   */
  private static <T extends Poolable> Pools.Pool<T> build(
      Pools.Pool<T> pool, Factory<T> factory) {
    return build(pool, factory, emptyResetter());
  }

  private static <T> Pools.Pool<T> build(
      Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  /**
   * Unchecked cast is harmless here because the shared resetter ignores its argument, whatever its
   * type.
   */
  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> emptyResetter() {
    return (Resetter<T>) EMPTY_RESETTER;
  }

  /** Returns a pool of the given size. */
  public static <T extends Poolable> Pools.Pool<T> simple(int size, Factory<T> factory) {
    // Size is passed straight to the backing pool and limits how many released items are kept.
    return build(new Pools.SimplePool<T>(size), factory);
  }

  /** Returns a pool for lists with a size of 20. */
  public static <T> Pools.Pool<List<T>> list() {
    return list(20);
  }

  /** Returns a pool for lists of the given size; lists are cleared when released. */
  public static <T> Pools.Pool<List<T>> list(int size) {
    // Lists are cleared before they go back into the pool, so the next caller never sees elements
    // left by an earlier one.
    return build(
        new Pools.SimplePool<List<T>>(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            object.clear();
          }
        });
  }

  /** Allows resetting objects before they are returned to the pool. */
  public interface Resetter<T> {
    void reset(T object);
  }

  /** Allows creating new objects when there are no available cached objects. */
  public interface Factory<T> {
    T create();
  }

  /** An object whose pooled state is tracked by a verifier. */
  public interface Poolable {
    /** Returns the verifier that is flagged on release and cleared on acquire. */
    StateVerifier getVerifier();
  }

  /**
   * Wraps a pool: creates objects through the factory when the pool is empty, resets them on
   * release and flips the verifier flag on each transfer.
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pools.Pool<T> pool;

    FactoryPool(
        Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public boolean release(T instance) {
      // The verifier is flagged before the reset and before the hand-back, so an object already in
      // the pool is always marked released.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().setReleased(true);
      }
      resetter.reset(instance);
      // The result comes from the wrapped pool; a false result means the object was not kept.
      return pool.release(instance);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
      // Null means the backing pool had nothing cached, so a new object comes from the factory.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // The released flag is cleared on every acquire, for cached and for newly created objects.
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setReleased(false);
      }
      return result;
    }
  }
}
