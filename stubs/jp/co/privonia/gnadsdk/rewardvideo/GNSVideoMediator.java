// Stand-in for the ad SDK's reward video mediator: holds the load request flag.
package jp.co.privonia.gnadsdk.rewardvideo;

public class GNSVideoMediator {
    private Boolean loadRequestFlag = Boolean.FALSE;

    public boolean hasLoadRequest() {
        return loadRequestFlag;
    }

    public void setLoadRequestFlag(Boolean flag) {
        loadRequestFlag = flag;
    }
}
