package jp.norvemex.mb;

/**
 * This is the callback interface for getting callbacks from the SDK.
 */
public interface AdCallback
{
    /**
     * This callback method will be triggered when an ad has been received.
     * <p>
     * This callback only indicates the ad request is in good status
     * but not that the content has been pre-loaded completely and would be
     * displayed automatically.
     */
    public void didReceiveAd();

    /**
     * This callback method will be triggered when any error occurs to indicate the
     * failure of ad request.
     */
    public void didFailToReceiveAdWithError();

    /**
     * This callback method will be triggered when the ad request succeeds but
     * no ad content is available for the moment.
     */
    public void didReceiveEmptyAd();
}
