/*
 * Holds one AllBalance object given to the constructor and hands it back unchanged from its
 * getter.
 */
package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.models.AllBalance;

public class AllBalanceEvent {
    AllBalance mAllBalance;

    public AllBalanceEvent(AllBalance allBalance){
        mAllBalance = allBalance;

    }

    public AllBalance getAllBalance() {
        return mAllBalance;
    }
}
