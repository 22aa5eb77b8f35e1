package com.garbevan;

import com.garbevan.api.db.DataSynchronizer;
import com.garbevan.devel.PNLog;

class GarbevanCoreSessionManagerListener$1$2 implements DataSynchronizer.DataSynchronizerListener {
    final GarbevanCoreSessionManagerListener$1 this$1;

    GarbevanCoreSessionManagerListener$1$2(GarbevanCoreSessionManagerListener$1 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onSuccess() {
        NotificationCenter.getInstance().postNotification(GarbevanNotification.DATA_SYNCHRONIZED);
    }

    @Override
    public void onFailure(GarbevanError error) {
        PNLog.e(error != null ? error.message : "error");
        NotificationCenter.getInstance().postNotification(GarbevanNotification.DATA_SYNCHRONIZED);
    }
}
