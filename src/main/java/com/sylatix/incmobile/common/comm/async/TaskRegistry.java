/*
 * Keeps every submitted CallableTask in one list guarded by its own monitor until the task reports
 * itself finished. submit adds a task and starts SvcAsyncTaskService, which attaches itself here,
 * starts what getPendingTasks returns and stops at once if taskCount is zero. Each task that
 * completes or is cancelled calls onTaskFinished, which removes it and, once the list is empty and
 * a service is attached, asks that service to stop. Lock order is the list first, then a task,
 * because getPendingTasks calls each task's synchronized state checks while holding the list.
 */
package com.sylatix.incmobile.common.comm.async;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Maintains the list of background tasks; starts the background service that executes them and
 * stops it once no tasks remain.
 */
@Singleton
public class TaskRegistry {

    @Inject
    private Context context;

    private final List<CallableTask<?>> tasks = new ArrayList<CallableTask<?>>();

    private AtomicReference<SvcAsyncTaskService> service = new AtomicReference<SvcAsyncTaskService>();

    public final <V> TaskHandle submit( Callable<V> task, TaskCallback<V> callback ) {
        CallableTask<V> newTask = new CallableTask<V>( task, callback, this );
        synchronized( tasks ) {
            tasks.add( newTask );
        }

        // Start the service so it picks up the new task.
        Intent startIntent = new Intent( context, SvcAsyncTaskService.class );
        // Every submission starts the service again; the task being started twice is harmless
        // because start only acts on a task that is still pending.
        context.startService( startIntent );

        return newTask;
    }

    final <V> void onTaskFinished( CallableTask<V> task ) {
        int tasksRemaining;
        synchronized( tasks ) {
            tasks.remove( task );
            tasksRemaining = tasks.size();
        }

        SvcAsyncTaskService svc = service.get();
        // With no service attached, nothing is stopped here; onStartCommand's own empty-list check
        // covers that case.
        if ( tasksRemaining == 0 && svc != null ) {
            svc.stopIfIdle();
        }
    }

    final void attach( SvcAsyncTaskService service ) {
        this.service.set( service );
    }

    final void detach() {
        service.set( null );
    }

    /**
     * Returns a copy: done tasks are pruned from the list, while starting, running or resulted
     * tasks stay listed but are not returned.
     */
    final List<CallableTask<?>> getPendingTasks() {
        // Allow for safe iteration even if the underlying tasks list changes.
        List<CallableTask<?>> working = new ArrayList<CallableTask<?>>();
        synchronized( tasks ) {
            Iterator<CallableTask<?>> iter = tasks.iterator();
            while ( iter.hasNext() ) {
                CallableTask<?> task = iter.next();
                if ( task.isDone() ) {
                    iter.remove();
                } else if ( task.isPending() ) {
                    working.add( task );
                }
            }
        }
        return working;
    }

    final int taskCount() {
        synchronized( tasks ) {
            return tasks.size();
        }
    }

}
