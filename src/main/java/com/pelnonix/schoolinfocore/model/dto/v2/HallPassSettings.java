package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Hall pass options of an organization.
 */
public class HallPassSettings {

    private boolean issueRequiresPin;

    public boolean isIssueRequiresPin() {
        return issueRequiresPin;
    }
}
