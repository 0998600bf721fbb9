/*
 * A Runnable that carries the AppRole picked in a role dialog: the dialog code calls setAppRole
 * before run(), so run() reads the choice through getAppRole.
 */
package com.pelnonix.schoolinfocore.view;

import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;

public abstract class RoleSelectedRunnable implements Runnable {
    private AppRole appRole;

    public AppRole getAppRole() {
        return appRole;
    }

    public void setAppRole(AppRole appRole) {
        this.appRole = appRole;
    }

    @Override
    public abstract void run();
}
