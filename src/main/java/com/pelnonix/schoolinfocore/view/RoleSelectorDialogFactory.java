/*
 * Builds and shows a single-choice MaterialDialog listing app roles from the app settings' auth
 * options, either the self-registration roles or all roles. Each show call loads the list into the
 * shared roles field through initRoles, finds the index of the role to preselect, and wires a
 * callback. When the user picks an item, the callback reads the chosen entry from that same field,
 * stores it in the RoleSelectedRunnable and runs it. getIndexOfAppRole reloads the field too, so
 * the list a callback reads is whichever list initRoles loaded most recently.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.service.AppSettingsService;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class RoleSelectorDialogFactory {
    @Bean protected AppSettingsService appSettingsService;

    /**
     * Replaced on every initRoles call and read by open dialogs' selection callbacks.
     */
    private List<AppRole> roles = null;

    public MaterialDialog showRoleSelectorDialog(final Context context, final RoleSelectedRunnable roleSelectedRunnable) {
        // Uses the self-registration roles, makes the dialog non-cancelable and preselects
        // nothing, because a null role gives index -1.
        return showRoleSelectorDialog(context, null, true, false, roleSelectedRunnable);
    }

    public MaterialDialog showRoleSelectorDialog(final Context context, final AppRole roleToSelect, final RoleSelectedRunnable roleSelectedRunnable) {
        return showRoleSelectorDialog(context, roleToSelect, true, false, roleSelectedRunnable);
    }

    public MaterialDialog showRoleSelectorDialog(final Context context, final AppRole roleToSelect, boolean selfReg, boolean cancelable, final RoleSelectedRunnable roleSelectedRunnable) {
        initRoles(selfReg);
        // -1 when roleToSelect is null or no role with its id is in the list; it is passed as the
        // dialog's preselected index.
        int index = getIndexOfAppRole(roleToSelect, selfReg);

        return new MaterialDialog.Builder(context)
                .title(R.string.select_your_role)
                .items(roles)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is a position in the list passed to items(), which is assumed to
                        // be the same list still held in roles.
                        AppRole role = roles.get(which);
                        roleSelectedRunnable.setAppRole(role);
                        roleSelectedRunnable.run();
                        return true;
                    }
                })
                .cancelable(cancelable)
                .show();
    }

    private void initRoles(boolean selfReg) {
        // selfReg chooses the self-registration roles; otherwise all roles are used.
        roles = selfReg ? appSettingsService.getAppSettings().getAuthOptions().getSelfRegistrationRoles() :
                appSettingsService.getAppSettings().getAuthOptions().getAllRoles();
    }

    public int getIndexOfAppRole(AppRole role) {
        // Searches the self-registration list, and reloads roles as a side effect.
        return getIndexOfAppRole(role, true);
    }

    public int getIndexOfAppRole(AppRole role, boolean selfReg) {
        initRoles(selfReg);

        if (role != null) {
            for (int i = 0; i < roles.size(); i++) {
                // Matches by id with ==, and the first match wins when ids repeat; a null role or
                // no match returns -1.
                if (role.getId() == roles.get(i).getId()) {
                    return i;
                }
            }
        }
        return -1;
    }
}
