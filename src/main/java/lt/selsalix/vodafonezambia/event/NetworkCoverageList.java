/*
 * Carries a list of coverage items as a sticky event on the default EventBus and supplies it
 * through the static get().
 */
package lt.selsalix.vodafonezambia.event;

import java.util.List;

import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.CoverageListItem;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit.client.Response;

public class NetworkCoverageList {
    private final List<CoverageListItem> mCoverageListItems;

    public NetworkCoverageList(List<CoverageListItem> coverageListItems) {
        mCoverageListItems = coverageListItems;
    }

    public List<CoverageListItem> getCoverageListItems() {
        return mCoverageListItems;
    }

    /**
     * Posts the list as a sticky event. If the default bus already holds one, that same object is
     * posted again without a network call. Otherwise the list is fetched from the API and posted
     * once the request succeeds, so later calls reuse that result.
     */
    public static void get() {
        NetworkCoverageList sticky = EventBus.getDefault().getStickyEvent(NetworkCoverageList.class);
        if (sticky == null) {
            Api.services.getCoverageList(new MyCallback<BaseModel<List<CoverageListItem>>>() {
                @Override
                public void success(BaseModel<List<CoverageListItem>> networkCoverageBaseModel, Response response) {
                    super.success(networkCoverageBaseModel, response);
                    // Only this success override posts anything. The base callback's success
                    // handling runs before the event goes out.
                    EventBus.getDefault().postSticky(new NetworkCoverageList(networkCoverageBaseModel.getData()));
                }
            });
        } else {
            EventBus.getDefault().postSticky(sticky);
        }
    }
}
