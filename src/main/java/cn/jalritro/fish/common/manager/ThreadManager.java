/*
 * Holds one lazily created cached thread pool; start runs a Thread's run method on a pool thread
 * without starting that Thread, and close stops the pool by interrupting its workers.
 */
package cn.jalritro.fish.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static ThreadManager manager= null;

    private ExecutorService executorService = Executors.newCachedThreadPool();

    public  static  ThreadManager getInstance()
    {
        if(manager == null)
        {
            manager = new ThreadManager();

        }
        return  manager;
    }

    public void  start(Thread thread)
    {
        executorService.execute(thread);

    }

    public void close()
    {
        executorService.shutdownNow();
    }

}
