/*
 * Paged cache of virtual cards. Each page is fetched from cardService by offset, limit and path,
 * and timed under the "Retrieve Virtual Cards" analytics label. Cards pass through the same
 * VirtualCard.CardMerger that the single-card cache uses, and showing a card image is handed to
 * the profile using the card's cpn id.
 */
package com.sylatix.incgenhosted.mobile.cards;

import android.widget.ImageView;

import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.model.CpnBase;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.model.Page;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Manages virtual card list cache.
 */
public final class VirtualCardListController extends StatsController<VirtualCard>
{

	/**
	 * Injected dependencies.
	 */
	@com.google.inject.Inject
	private CardService cardService;

	@com.google.inject.Inject
	private AnalyticsManager analytics;



	/**
	 * Data repository.
	 */
	private final StatsModule repository;


	/**
	 * Standard constructor.
	 */
	VirtualCardListController(StatsModule repository)
	{
		super("VirtCards", repository);
		this.repository = repository;
		useSingleItemPager();

		// Installed in the constructor so that every page entry resolved later is merged by
		// VirtualCard.CardMerger.
		getCache().setMerger(new VirtualCard.CardMerger());
	}


	public void showCardImage (CpnBase card,  ImageView image) {
		// Image loading is delegated to the profile, keyed only by the card's cpn id.
		repository.getProfile().loadCardImage(card.getCpnId(), image);
	}


	@Override
	protected TaskHandle fetchPage (int offset, int limit, CompositeKey path, TaskCallback<Page<VirtualCard>> callback)
	{
		return cardService.getVirtualCards (offset, limit, path, new TimedCallback(analytics, "Retrieve Virtual Cards", callback));
	}



}
