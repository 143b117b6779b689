package app.handlers;

import io.selvedex.sdk.inappmessage.InAppMessageDao;

// Passes the string to the handler selected by kind.
public final class StringTask implements Runnable {

    public final String campaignId;
    public final InAppMessageDao service;
	public final int kind;

    public StringTask(InAppMessageDao service, String campaignId, int kind) {
        this.kind = kind;
        this.service = service;
        this.campaignId = campaignId;
    }

    @Override
    public final void run() {
        // Kind 0 refreshes the portrait image and every other value the landscape one. The string
        // is passed before the service.
        switch (kind) {
            case 0:
                InAppMessageDao.startPortraitImageRefresh(campaignId, service);
                break;
            default:
                InAppMessageDao.startLandscapeImageRefresh(campaignId, service);
                break;
        }
    }

}
