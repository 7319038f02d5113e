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
  private static final g_2<Object> a =
      new g_2<Object>() {
        @Override
        public void a(Object object) {
          // Do nothing.
        }
      };

  /**
   * Pool for verifier-tracked objects that are handed back unchanged on release, apart from the
   * release flag.
   */
  private static <T extends f_2> Pools.Pool<T> a(
      Pools.Pool<T> pool, d_2<T> factory) {
    return b(pool, factory, c());
  }

  private static <T> Pools.Pool<T> b(
      Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  /**
   * Unchecked cast is harmless here because the shared resetter ignores its argument, whatever its
   * type.
   */
  @SuppressWarnings("unchecked")
  private static <T> g_2<T> c() {
    return (g_2<T>) a;
  }

  /** Returns a pool of the given size. */
  public static <T extends f_2> Pools.Pool<T> d(int size, d_2<T> factory) {
    // Size is passed straight to the backing pool and limits how many released items are kept.
    return a(new Pools.SimplePool<T>(size), factory);
  }

  /** Returns a pool for lists with a size of 20. */
  public static <T> Pools.Pool<List<T>> e() {
    return f(20);
  }

  /** Returns a pool for lists of the given size; lists are cleared when released. */
  public static <T> Pools.Pool<List<T>> f(int size) {
    // Lists are cleared before they go back into the pool, so the next caller never sees elements
    // left by an earlier one.
    return b(
        new Pools.SimplePool<List<T>>(size),
        new d_2<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(List<T> object) {
            object.clear();
          }
        });
  }

  /** Allows resetting objects before they are returned to the pool. */
  public interface g_2<T> {
    void a(T object);
  }

  /** Allows creating new objects when there are no available cached objects. */
  public interface d_2<T> {
    T a();
  }

  /** An object whose pooled state is tracked by a verifier. */
  public interface f_2 {
    /** Returns the verifier that is flagged on release and cleared on acquire. */
    c_2 g();
  }

  /**
   * Wraps a pool: creates objects through the factory when the pool is empty, resets them on
   * release and flips the verifier flag on each transfer.
   */
  private static final class e_2<T> implements Pools.Pool<T> {
    private final d_2<T> a;
    private final g_2<T> b;
    private final Pools.Pool<T> c;

    e_2(
        Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public boolean release(T instance) {
      // The verifier is flagged before the reset and before the hand-back, so an object already in
      // the pool is always marked released.
      if (instance instanceof f_2) {
        ((f_2) instance).g().b(true);
      }
      b.a(instance);
      // The result comes from the wrapped pool; a false result means the object was not kept.
      return c.release(instance);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
      // Null means the backing pool had nothing cached, so a new object comes from the factory.
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // The released flag is cleared on every acquire, for cached and for newly created objects.
      if (result instanceof f_2) {
        ((f_2) result).g().b(false);
      }
      return result;
    }
  }
}
