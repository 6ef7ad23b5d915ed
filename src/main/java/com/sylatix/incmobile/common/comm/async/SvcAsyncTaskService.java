package com.sylatix.incmobile.common.comm.async;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.service.RoboService;

/**
 * Service executing the tasks submitted to the {@link TaskRegistry}, holding a wake lock while
 * there is work in progress.
 */
public class SvcAsyncTaskService extends RoboService {

    @Inject
    private PowerManager powerManager;
    @Inject
    private TaskRegistry taskRegistry;

    private ExecutorService executor;
    private WakeLock wakeLock;
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, getClass().getName() );
        // Not reference counted, so one release undoes any number of acquires from repeated start
        // commands.
        wakeLock.setReferenceCounted( false );
        // At most five tasks run at once. The rest wait in the executor queue.
        executor = Executors.newFixedThreadPool( 5 );
    }

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // Set before attach, so a finishing task that sees the service also sees this id.
        lastStartId = startId;
        // Acquired before tasks start and held until stopIfIdle, so the CPU stays awake while work
        // runs.
        wakeLock.acquire();

        // Attach ourselves and start every task that is still pending.
        taskRegistry.attach( this );
        for ( CallableTask<?> task : taskRegistry.getPendingTasks() ) {
            task.start( executor );
        }

        // With nothing queued, no task will call onTaskFinished, so the service stops here.
        if ( taskRegistry.taskCount() == 0 ) {
            stopIfIdle();
        }

        // If the process is killed, the service is not restarted. Remaining tasks are picked up
        // when the next submit starts the service.
        return Service.START_NOT_STICKY;
    }

    /**
     * Detaching first keeps a concurrently finishing task from calling into a stopping service.
     */
    final void stopIfIdle() {
        // Detach so there's no further interaction to worry about as we're trying to stop
        taskRegistry.detach();

        // Stops only if no start came after the last one seen; a newer start keeps the service.
        stopSelf( lastStartId );
        wakeLock.release();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        wakeLock.release();
        super.onDestroy();
    }

}
