/*
 * A single method, so a lambda or a method reference such as Handler::post or Executor::execute
 * can serve as a scheduler.
 */
package com.dorvivia.game.rxlite.scheduler;

/** Where a piece of work runs. */
public interface Scheduler {
    void schedule(Runnable work);
}
