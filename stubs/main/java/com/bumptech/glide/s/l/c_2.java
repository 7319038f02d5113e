package com.bumptech.glide.s.l;

/**
 * Stand-in for the pooled-object verifier that the pools in a.java flag (glide's own
 * StateVerifier keeps its setter package-private): b(true) marks the object released to its pool,
 * b(false) acquired again.
 */
public class c_2 {
  volatile boolean released;

  public void b(boolean released) {
    this.released = released;
  }
}
