/*
 * Ties a load to its owning host; each token starts not ready, not cancelled, with timestamp zero
 * and its own lock object.
 */
package co.torvalor.display;

public class LoadToken {
  final LayoutHost owner;
  long timestamp;
  boolean ready;
  Object lock;
  boolean cancelled = false;

  public LoadToken(LayoutHost owner) {
    super();
    this.owner = owner;
    this.timestamp = 0;
    this.ready = false;
    this.lock = new Object();
    this.cancelled = false;
  }
}
