/*
 * Holds one tree row's data (id, text, subtitle, detail, colors, children) together with the
 * geometry that TreeView's layout pass computes and that its draw and touch code read back. Layout
 * sets the bounds, icon bounds, selection rectangle and text baselines, and setBounds also derives
 * highlightBounds from the bounds and borderWidth.
 */
package com.dravavik.commons.treeview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private Long nodeId;
    private String text;
    private RectF bounds;
    private RectF contentBounds;
    private RectF highlightBounds; // Bounds inset by the border width
    private List<TreeNode> children;
    private Integer textColor;
    private Integer backgroundColor;
    private Integer highlightColor;
    private PointF textPosition;
    private int depth;
    /**
     * Starts as an empty rectangle, so getIconBounds is non-null even before layout has run.
     */
    private RectF iconBounds = new RectF();
    public float borderWidth = 1f;
    private RectF selectedRect;
    /**
     * TreeView toggles collapse on an icon tap only while this is -1, the default; any other value
     * keeps the node's collapsed state fixed.
     */
    public int expandState = -1;
    public String subtitle;
    public String detail;
    private PointF subtitlePosition;
    private PointF detailPosition;

    /**
     * borderWidth must be right before setBounds runs, since highlightBounds is computed from it
     * once and not updated later.
     */
    public TreeNode(float borderWidth) {
        this.borderWidth = borderWidth;
        this.children = new ArrayList<>();
    }

    public Long getId() {
        return nodeId;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setTextPosition(PointF textPosition) {
        this.textPosition = textPosition;
    }

    public void setContentBounds(RectF contentBounds) {
        this.contentBounds = contentBounds;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }
    public void setId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getTextColor() {
        return this.textColor;
    }

    public void setSubtitlePosition(PointF subtitlePosition) {
        this.subtitlePosition = subtitlePosition;
    }

    public void setSelectedRect(RectF selectedRect) {
        this.selectedRect = selectedRect;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public RectF getSelectedRect() {
        return  this.selectedRect;
    }

    public void setHighlightColor(Integer highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setDetailPosition(PointF detailPosition) {
        this.detailPosition = detailPosition;
    }

    /**
     * Copies the bounds, then trims borderWidth off the bottom and twice borderWidth off the left,
     * leaving top and right as they are; e.g. bounds (10, 0, 110, 40) with border 2 give (14, 0,
     * 110, 38). drawNode fills the uncovered strips with the highlight color.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
        this.highlightBounds =  new RectF(this.bounds);
        this.highlightBounds.bottom -= this.borderWidth;
        this.highlightBounds.left= this.highlightBounds.left + (2* this.borderWidth);
    }

    /**
     * Returns the backing list itself, so changes made through it change this node; TreeView lays
     * out and draws children in list order.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setIconBounds(RectF iconBounds) {
        this.iconBounds = iconBounds;
    }

    public RectF  getBounds() {
        return this.bounds;
    }

    public RectF getHighlightBounds() {
        return highlightBounds;
    }

    public Integer getBackgroundColor(){
        return this.backgroundColor;
    }

    public Integer getHighlightColor(){
        return this.highlightColor;
    }

    public PointF getTextPosition() {
        return this.textPosition;
    }

    public RectF getIconBounds() {
        return iconBounds;
    }

    public String getText() {
        // Falls back to a placeholder when no text is set, so layout can always measure the
        // string.
        return this.text != null ? this.text : "--    --";
    }

    public String getSubtitle() {
        return  this.subtitle;
    }
    public String getDetail() {
        return  this.detail;
    }

    public PointF getSubtitlePosition() {
        return this.subtitlePosition;
    }

    public PointF getDetailPosition() {
        return  this.detailPosition;
    }
}
