package com.bumptech.glide.s.l;

import android.util.Log;

import d.h.k.h_2;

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
  private static <T extends f_2> d.h.k.f_2<T> a(
      d.h.k.f_2<T> pool, d_2<T> factory) {
    return b(pool, factory, c());
  }

  private static <T> d.h.k.f_2<T> b(
      d.h.k.f_2<T> pool, d_2<T> factory, g_2<T> resetter) {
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
  public static <T extends f_2> d.h.k.f_2<T> d(int size, d_2<T> factory) {
    // Size is passed straight to the backing pool and limits how many released items are kept.
    return a(new h_2<T>(size), factory);
  }

  /** Returns a pool for lists with a size of 20. */
  public static <T> d.h.k.f_2<List<T>> e() {
    return f(20);
  }

  /** Returns a pool for lists of the given size; lists are cleared when released. */
  public static <T> d.h.k.f_2<List<T>> f(int size) {
    // Lists are cleared before they go back into the pool, so the next caller never sees elements
    // left by an earlier one.
    return b(
        new h_2<List<T>>(size),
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
  private static final class e_2<T> implements d.h.k.f_2<T> {
    private final d_2<T> a;
    private final g_2<T> b;
    private final d.h.k.f_2<T> c;

    e_2(
        d.h.k.f_2<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public boolean a(T instance) {
      // The verifier is flagged before the reset and before the hand-back, so an object already in
      // the pool is always marked released.
      if (instance instanceof f_2) {
        ((f_2) instance).g().b(true);
      }
      b.a(instance);
      // The result comes from the wrapped pool; a false result means the object was not kept.
      return c.a(instance);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T b() {
      // Null means the backing pool had nothing cached, so a new object comes from the factory.
      T result = c.b();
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
