/*
 * Carries one news item: title, author, creation text, HTML and plain-text bodies, categories,
 * image, link, video and an expiry stamp. The filter passes the name, title, plain body, category
 * text and author to the inherited containsText. The cell always gets the title and image, but
 * gets the plain body, author and creation text only when each is not empty. getVisibleUntil turns
 * the stored stamp into a DateTime on each call and yields null rather than throwing.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.joda.time.DateTime;

import java.util.List;

/**
 * One news item of the organization's feed.
 */
public class NewsDataNode extends DataNode {

    private String title;
    private String createdBy;
    /**
     * Creation time kept as ready-made text; it goes to the right footer as is and is never parsed
     * here.
     */
    private String createdAtStr;
    private String bodyHtml;
    private String strippedBody;
    /**
     * Category names as one string, read in this class only by matchesFilter; it has a setter but
     * no getter.
     */
    private String categoriesStr;
    private List<Integer> categoryIds;
    private String imageId;
    private String link;
    private String videoUrl;
    /** ISO-8601 date-time after which the item is hidden; null when it never expires. */
    private String visibleUntil;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAtStr() {
        return createdAtStr;
    }

    public void setCreatedAtStr(String createdAtStr) {
        this.createdAtStr = createdAtStr;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public String getStrippedBody() {
        return strippedBody;
    }

    public void setStrippedBody(String strippedBody) {
        this.strippedBody = strippedBody;
    }

    public void setCategoriesStr(String categoriesStr) {
        this.categoriesStr = categoriesStr;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getLink() {
        return link;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The parsed {@code visibleUntil}; null when absent or unreadable.
     */
    public DateTime getVisibleUntil() {
        if (StringUtils.isNullOrEmpty(visibleUntil)) {
            return null;
        }
        // Parsed again on every call, with no caching; a string that DateTime.parse rejects, such
        // as "tomorrow", yields null just as an absent one does, so callers cannot tell the two
        // apart.
        try {
            return DateTime.parse(visibleUntil);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean matchesFilter(String filterText) {
        return containsText(filterText, getName(), title, strippedBody, categoriesStr, createdBy);
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setHeaderText(title);
        cell.setLeftImage(imageId);
        if (!StringUtils.isNullOrEmpty(strippedBody)) {
            cell.setBodyText(strippedBody);
        }
        if (!StringUtils.isNullOrEmpty(createdBy)) {
            cell.setLeftFooterText(createdBy);
        }
        if (!StringUtils.isNullOrEmpty(createdAtStr)) {
            cell.setRightFooterText(createdAtStr);
        }
    }

    @Override
    public String toString() {
        // Falls back to the inherited name when no title was set.
        return title != null ? title : getName();
    }
}
