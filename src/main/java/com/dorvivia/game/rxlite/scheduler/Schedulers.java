/*
 * One shared cached pool that reuses idle threads and creates new ones with no upper limit. All
 * its threads are named rxlite-io and are daemons, so they never keep the process from exiting.
 */
package com.dorvivia.game.rxlite.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Schedulers {

    private static final ExecutorService IO = Executors.newCachedThreadPool(work -> {
        Thread thread = new Thread(work, "rxlite-io");
        thread.setDaemon(true);
        return thread;
    });

    /** Background threads for blocking work such as HTTP. */
    public static Scheduler io() {
        return IO::execute;
    }
}
