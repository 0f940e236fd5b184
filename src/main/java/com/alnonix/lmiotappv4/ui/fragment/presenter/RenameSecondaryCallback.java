/*
 * Handles a secondary area rename reply: on success it toasts, queues RenameSecondaryAction to
 * write the name locally on a database thread, then forces an area reload.
 */
package com.alnonix.lmiotappv4.ui.fragment.presenter;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

class RenameSecondaryCallback extends ErrorToastCallback<String> {

    /**
     * Supplies the view, disposables and hostId; the id and name are fixed when the request is
     * made.
     */
    final AreaPresenter presenter;

    final String areaId;
    final String areaName;

    RenameSecondaryCallback(AreaPresenter presenter, String areaId, String areaName) {
        this.presenter = presenter;
        this.areaId = areaId;
        this.areaName = areaName;
    }

    @Override
    public void onSuccess(String s, int code, String message) {
        if (presenter.view != null) {
            presenter.view.showToast(R.string.rename_success);
        }
        // 重命名区域
        presenter.disposables.add(RxUtils.runDb(new RenameSecondaryAction(this)));
        // force makes loadPrimaryAreas skip its 60-second throttle.
        presenter.loadPrimaryAreas(true);
    }
}
