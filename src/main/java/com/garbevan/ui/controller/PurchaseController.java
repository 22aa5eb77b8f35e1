/*
 * Serves purchase requests. history is forwarded to the server, and merchandises answers at once
 * from data held by MasterManager. requestPurchase starts a purchase with this controller as the
 * listener, whose onSuccess or onFailure completes the request.
 */
package com.garbevan.ui.controller;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.api.manager.MasterManager;

public class PurchaseController extends NativeController implements Garbevan.PurchaseListener {
    
    public void history() {
        asyncRequest(GarbevanCommand.PURCHASE_HISTORY);
    }
    
    public void requestPurchase() {
        
        request.waitForServerResponse();
        
        GarbevanController garbevan = GarbevanController.getInstance();
        garbevan.purchase(request.getParams().get("merchandise_id"), this);
    }
    
    public void merchandises() {
        // Set without waiting, so the response is ready when the method returns and no callback is
        // made here.
        request.response = MasterManager.getInstance().getMerchandisesAtJSONString();
    }
        
    @Override
    public void onSuccess() {
        request.setAsOk();
        request.performCallback();
    }

    @Override
    public void onFailure(String errorMessage) {
        request.setAsError(errorMessage);
        request.performCallback();
    }
}
