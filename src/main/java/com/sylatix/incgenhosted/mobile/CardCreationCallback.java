/*
 * Receives the outcome of the virtual card creation request that CreateVirtualCardFragment's save
 * button sends. On both success and error it clears the fragment's pendingRequest and calls
 * updateControls. On success it opens VirtCardDetailActivity with the new card id and the funding
 * card id, then finishes the host activity. On error it shows the message, and it ignores stale
 * results.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Intent;

import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.util.MessageException;

/**
 * Command to handle card creation return
 */
final class CardCreationCallback implements LoadListener {
  final CreateVirtualCardFragment fragment;
  final long realCardId;

  CardCreationCallback(CreateVirtualCardFragment fragment,
      long realCardId) {
    this.fragment = fragment;
    this.realCardId = realCardId;
  }

  @Override
  public void onSuccess(Object data, Timestamp responseStamp) {
    Long newCardId = (Long) data;

    fragment.pendingRequest = null;
    fragment.updateControls();

    Intent cardDetail = VirtCardDetailActivity.createIntent(
        fragment.getActivity().getApplicationContext(),
        newCardId.longValue(),
        realCardId,
        true);
    fragment.startActivity(cardDetail);
    fragment.getActivity().finish();
  }

  @Override
  public void onStale(Object data, Timestamp responseStamp) {
  }

  @Override
  public void onError(MessageException error) {
    fragment.pendingRequest = null;
    fragment.updateControls();

    fragment.getHostActivity().showMessage(error.getLocalizedMessage());
  }
}
