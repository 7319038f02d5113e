package com.bumptech.glide.s.l;

/**
 * Stand-in for the pooled-object verifier that the pools in a.java flag (glide's own
 * StateVerifier keeps its setter package-private): setReleased(true) marks the object released
 * to its pool, setReleased(false) acquired again.
 */
public class StateVerifier {
  volatile boolean released;

  public void setReleased(boolean released) {
    this.released = released;
  }
}
