/*
 * Keyed cache of virtual card details. A card is fetched by its id through cardService, and every
 * cached card passes through VirtualCard.CardMerger. Create, save and cancel each run as a
 * ChainedLoadOperation: a first server call, an optional second call that sends the rule set, and
 * a convertFirst hook that records analytics and updates the cache and the rule-set store. The
 * alert counters adjust the cached card, when one is present, and always the profile. The card
 * image URL is built from the base URL, the card's image path and the view's layout size.
 */
package com.sylatix.incgenhosted.mobile.cards;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.ImageLoader;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incmobile.common.cache.loader.ChainedLoadOperation;
import com.sylatix.incmobile.common.cache.loader.KeyedLoader;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Manages virtual card cache.
 */
public final class VirtualCardController extends KeyedLoader
{


	/**
	 * Injected dependencies.
	 */
	@com.google.inject.Inject
	private Context context;

	@com.google.inject.Inject
	private CardService cardService;

	@com.google.inject.Inject
	private AnalyticsManager analytics;

	@com.google.inject.Inject
	private ImageLoader imageLoader;





	/**
	 * Data repository.
	 */
	private final StatsModule repository;


	/**
	 * Standard constructor.
	 */
	VirtualCardController (StatsModule repository)
	{
		super("VirtCard", repository);
		this.repository = repository;

		// The merger is added before any entry is resolved, so every card written to this cache
		// goes through VirtualCard.CardMerger.
		getCache().setMerger(new VirtualCard.CardMerger());
	}


	/**
	 * Loads card image.
	 *
	 * @param cardId card identifier;
	 * @param imageView display view;
	 * @param listener loading callback.
	 * @throws IllegalStateException if the layout size of ImageView is not set.
	 */
	public void loadCardImage (long cardId, ImageView imageView, com.nostra13.universalimageloader.core.assist.ImageLoadingListener listener)
	{

		// Only explicit positive layout sizes are accepted. MATCH_PARENT (-1) and WRAP_CONTENT
		// (-2) are negative, so they throw.
		int vh = imageView.getLayoutParams().height;
		int vw = imageView.getLayoutParams().width;

		if (vh <= 0 || vw <= 0)
			throw new IllegalStateException("Undefined layout size of ImageView");


		CardAccount card = repository.getProfile().findCard(cardId);

		String url;
		// The URL is the base URL, then the image path, then the size query. A path "/img/7" in a
		// view 200 high and 320 wide gives base + "/img/7?height=200&width=320".
		if (! TextUtils.isEmpty(card.getVcnImageUrl()))
			url = cardService.getBaseUrl() + card.getVcnImageUrl() + "?height=" + vh + "&width=" + vw;
		else
			url = "";  // no image URL for this card

		// When the card has no image path, the loader is still called, but with an empty URL.
		imageLoader.loadVirtualCardImage(url, imageView, listener);
	}



	@Override
	protected TaskHandle fetchEntity (CachedItem entity, TaskCallback callback)
	{
		// Entries are only ever fetched by key, never refreshed from an existing entity.
		throw new UnsupportedOperationException();
	}


	@Override
	protected TaskHandle fetchByKey (Object key, TaskCallback callback)
	{
		// The key must be a Long card id, otherwise the cast throws ClassCastException. The call
		// is timed under the "Retrieve Virtual Card Details" analytics label.
		long cardId = (Long) key;
		return cardService.getVirtualCardDetails(cardId, new TimedCallback(analytics,"Retrieve Virtual Card Details", callback));
	}









	public TaskHandle createVirtualCard(final long cpnId, final String merchant, final CalendarDate effectiveDate, BudgetSnapshot tempRuleSet, LoadListener<Long> listener)
	{
		// The operation works on this copy() result, which is both sent to the server and saved
		// locally.
		final BudgetSnapshot ruleSet = tempRuleSet.copy();

		ChainedLoadOperation operation = new ChainedLoadOperation(context, repository, listener) {
			@Override
			protected TaskHandle startFirst (TaskCallback callback)
			{
				return cardService.allocateVirtualCard(cpnId, merchant, effectiveDate, callback);
			}

			@Override
			protected TaskHandle chainSecond (Object result, TaskCallback callback)
			{
				VirtualCard card = (VirtualCard) result;
				// The rule set is sent for the newly allocated card's id, with the same false flag
				// that is later used in its PurchaseKey.
				return cardService.setRuleSet(card.getCpnId(), false, ruleSet, callback);
			}

			@Override
			protected Object convertFirst (Object result)
			{
				VirtualCard card = (VirtualCard) result;
				analytics.trackServerCall("Create Virtual Card", getStartTime(), true, null);

				// Stores the new card in the cache through the merger set in the constructor.
				resolve(card, null);
				// The snapshot is re-keyed to the new card before saving, so it is filed under the
				// same (id, false) pair that chainSecond sends.
				ruleSet.setKey(new PurchaseKey(card.getCpnId(), false));
				repository.getRuleSets().saveSnapshot(ruleSet);

				// The listener receives the new card's id as its Long result.
				return card.getCpnId();
			}

			@Override
			protected void onFailure (Throwable error)
			{
				analytics.trackServerCall("Create Virtual Card", getStartTime(), false, error);
			}
		};
		return operation.start();

	}


	/**
	 * method for saving the card, first saves new card info using save card method and then call set Rule Set to update the budget rules.
	 */
	public TaskHandle saveVirtualCard(final VirtualCard tempCard, final BudgetSnapshot tempRuleSet, LoadListener<Holder<VirtualCard>> listener)
	{
		final VirtualCard cardCopy = tempCard.copy();
		final BudgetSnapshot snapshotCopy = tempRuleSet.copy();

		ChainedLoadOperation operation = new ChainedLoadOperation(context, repository, listener) {
			@Override
			protected TaskHandle chainSecond (Object result, TaskCallback callback)
			{
				// Takes the card id from the local copy, not from the first call's result.
				return cardService.setRuleSet(cardCopy.getCpnId(), false,snapshotCopy, callback);
			}

			@Override
			protected Object convertFirst (Object result)
			{
				analytics.trackServerCall("Save Virtual Card", getStartTime(), true, null);
					// The local copy is resolved into the cache, and the listener receives the
					// cache holder. Unlike creation, the snapshot keeps whatever key it already
					// carries.
					Holder<VirtualCard> saved = resolve(cardCopy,null);
					repository.getRuleSets().saveSnapshot(snapshotCopy);
					return saved;
			}

			@Override
			protected TaskHandle startFirst (TaskCallback callback)
			{
				return cardService.saveVirtualCard(cardCopy,callback);
			}

			@Override
			protected void onFailure (Throwable error)
			{
				analytics.trackServerCall("Save Virtual Card", getStartTime(), false, error);
			}
		};
		return operation.start();
	}



	/**
	 * Cancels virtual card.
	 *
	 * @param cardId card identifier.
	 * @return operation handle.
	 */
	public TaskHandle cancelVirtualCard(final long cardId, final LoadListener<Void> listener)
	{
		ChainedLoadOperation operation = new ChainedLoadOperation(context, repository, listener) {

			@Override
			protected TaskHandle startFirst (TaskCallback callback)
			{
				return cardService.deactivateVirtualCard(cardId, callback);
			}

			@Override
			protected Object convertFirst (Object result)
			{
				analytics.trackServerCall("Cancel Virtual Card", getStartTime(), true, null);
				// Only a card that is already cached is marked with status "D". When nothing is
				// cached, no local change happens, and the Void listener receives null.
				Holder<VirtualCard> entry = getEntry(cardId);
				if (entry != null)
					entry.getValue().setStatus("D");

				return null;
			}

			@Override
			protected void onFailure (Throwable error)
			{
				analytics.trackServerCall("Cancel Virtual Card", getStartTime(), false, error);
			}
		};
		return operation.start();
	}


	public void decrementCardCount(long cardId) {

		Holder<VirtualCard> entry = getEntry(cardId);
		if (entry != null) {
			VirtualCard card = entry.getValue();
			// Floors the count at zero: 3 becomes 2, and 0 stays 0. The profile is decremented
			// whether or not the card is cached.
			card.setUnreadAlerts(Math.max(0, card.getUnreadAlerts() - 1));
		}

		// update the cached profile as well
		repository.getProfile().decrementUnreadAlerts();

	}


	public void incrementCardCount(long cardId) {

		Holder<VirtualCard> entry = getEntry(cardId);
		if (entry != null) {
			VirtualCard card = entry.getValue();
			// Has no upper cap. The profile is incremented even when the card is not cached.
			card.setUnreadAlerts(card.getUnreadAlerts() + 1);
		}

		// update the cached profile as well
		repository.getProfile().incrementUnreadAlerts();

	}



}
