/*
 * Immutable value describing a load: whether data is available (Status), what fetch is running or
 * has failed (FetchState), and the error of a failed fetch. Each with-method returns a new
 * instance that keeps the status. Only withError carries an error; the others drop it. The static
 * constants cover the common starting combinations.
 */
package com.sylatix.incmobile.common.cache.loader;

import com.sylatix.incmobile.common.util.MessageException;

import java.io.Serializable;

public final class LoadState implements Serializable{

	private static final long serialVersionUID = -3787451391663289929L;
	
	public enum Status
	{
		INIT,
		AVAILABLE
	}
	
	public enum FetchState
	{
		NONE,
		LOADING,
		REFRESHING,
		FAILED
	}
	
	private final Status status;
	private final FetchState fetchState;
	private final MessageException error;
	
	private LoadState(Status status)
	{
		this(status, FetchState.NONE);
	}
	
	private LoadState(Status status, FetchState fetchState)
	{
		this(status, fetchState, null);
	}
	
	private LoadState(Status status, FetchState fetchState, MessageException error)
	{
		this.status = status;
		this.fetchState = fetchState;
		this.error = error;
	}
	
	public final FetchState getFetchState()
	{
		return this.fetchState;
	}
	
	public final MessageException getError() {
		return error;
	}
	
	public final boolean isAvailable()
	{
		return this.status == Status.AVAILABLE;
	}
	
	public final boolean isLoading()
	{
		return this.fetchState == FetchState.LOADING;
	}
	
	public final boolean isRefreshing()
	{
		return this.fetchState == FetchState.REFRESHING;
	}
	
	public final boolean isFailed()
	{
		return this.fetchState == FetchState.FAILED;
	}
	
	public final LoadState withRefreshing()
	{
		return new LoadState(this.status, FetchState.REFRESHING);
	}
	
	/**
	 * Keeps the status, sets the given fetch state and discards any error, even when FAILED is
	 * passed.
	 */
	public final LoadState withFetchState(FetchState fetchState)
	{
		return new LoadState(this.status, fetchState);
	}
	
	public final LoadState withNone()
	{
		return new LoadState(this.status, FetchState.NONE);
	}
	
	/**
	 * The only way to attach an error; the fetch state is forced to FAILED.
	 */
	public final LoadState withError(MessageException error)
	{
		return new LoadState(this.status, FetchState.FAILED, error);
	}
	
	public final LoadState withoutFetch()
	{
		return new LoadState(this.status, FetchState.NONE);
	}
	
	/**
	 * Equality uses status and fetch state only, so two failed states with different errors
	 * compare equal.
	 */
	@Override
	public final boolean equals(Object obj)
	{
		return this == obj || (obj instanceof LoadState && this.status == ((LoadState)obj).status
			&& this.fetchState == ((LoadState)obj).fetchState);
	}
	
	
	/**
	 * Every constant starts without an error; INITIAL and AVAILABLE_STATE have no fetch in
	 * progress.
	 */
	public static LoadState INITIAL = new LoadState(Status.INIT);
	public static LoadState INITIAL_LOADING = new LoadState(Status.INIT, FetchState.LOADING);
	public static LoadState INITIAL_FAILED = new LoadState(Status.INIT, FetchState.FAILED);

	public static LoadState AVAILABLE_STATE = new LoadState(Status.AVAILABLE);
	public static LoadState AVAILABLE_LOADING = new LoadState(Status.AVAILABLE, FetchState.LOADING);
}
