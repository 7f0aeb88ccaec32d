/*
 * Draws a list of TreeNode roots as an indented column of rows, with expand/collapse icons,
 * subtitle and detail lines, pressed-row selection, highlight circles or strike-through marks, a
 * ripple on empty-area taps, and centered text when there are no nodes. setNodes lays out every
 * visible node from top to bottom, storing rectangles and baselines on each node and indexing its
 * hit area in nodesByRect; onMeasure reports the resulting contentHeight and onDraw walks the same
 * tree. Touch-down hit-tests that map, and the click listeners report to the TreeViewCallback.
 * collapsedIds decides which subtrees layout, drawing and hit tests skip.
 */
package com.dravavik.commons.treeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.ThemeAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeView extends View {

    /**
     * Null until setNodes runs; onDraw draws no nodes until then.
     */
    private List<TreeNode> rootNodes;
    /**
     * Maps each visible node's hit area to the node. Every setNodes rebuilds it from scratch, so
     * the descendants of collapsed nodes are absent and cannot be hit.
     */
    private Map<RectF, TreeNode> nodesByRect;

    private RectF headerRect;

    /**
     * setCancelledIds and setHighlightedIds turn these on; both modes read and toggle the one
     * highlightedIds set.
     */
    public Boolean cancelMode = false;
    public Boolean highlightMode = false;

    private Bitmap expandIcon;
    private Bitmap collapseIcon;

    private TreeViewCallback listener;
    boolean onlyRoots = false;
    String emptyText = null;
    Handler handler = new Handler();
    TextPaint emptyPaint;
    /**
     * Touch-down point stored on ACTION_DOWN. The click and long-click listeners fire later and
     * hit-test this point, not the release point; it is null before the first touch.
     */
    Float touchX = null;
    Float touchY = null;
    RectF emptyTextBounds = new RectF();
    /**
     * Created on the first draw that shows emptyText, using the width known at that time, and
     * reused on later draws.
     */
    StaticLayout emptyLayout = null;

    private Bitmap headerBitmap;

    /**
     * Null means no ripple; a background tap sets it and rippleRunnable clears it when the
     * animation ends.
     */
    private PointF rippleCenter = null;
    private int rippleAlpha = 50;

    private Handler rippleHandler = new Handler();
    private Paint ripplePaint = new Paint();

    // Layout state
    private float contentHeight = 0f;
    private float itemSpacing = 5f; // Space between items
    private float rippleRadius = 20f;
    Runnable rippleRunnable = new Runnable() {
        @Override
        public void run() {
            // Each 50 ms step grows the radius by 5 and fades alpha by 9. From the touch start
            // values 15 and 75, the radius reaches 55 after eight steps with alpha at 3, and the
            // next run sees a radius over 50 and clears the ripple.
            if (rippleRadius > 50) {
                rippleCenter = null;
                invalidate();
            } else if (rippleAlpha > 0) {
                rippleRadius += 5;
                rippleAlpha -= 9;
                invalidate();
                handler.postDelayed(rippleRunnable, 50);
            } else {
                rippleCenter = null;
                invalidate();
            }
        }
    };

    /**
     * Ids whose children are hidden. They are loaded from CollapsedStateStore when the view is
     * built and written back after every icon toggle; an id is added only if absent, so the list
     * holds no duplicates.
     */
    public List<Long> collapsedIds = new ArrayList<>();

    private PointF touchDownPoint = null;
    private Paint strikePaint;
    private Paint innerCirclePaint;
    private Paint outerCirclePaint;
    private int specHeight = 300;  // Height offered by the parent view
    private float gapWidth = 20f;   // Extra horizontal space after the node text
    /**
     * The caller's set, kept by reference: touches add and remove ids in it directly, and
     * getCancelledIds returns it. It is null until one of the two setters runs, which must happen
     * before cancelMode or highlightMode is on.
     */
    private Set<Long> highlightedIds;
    private Paint primaryTextPaint;
    private Paint secondaryTextPaint;
    private int viewWidth = 0;
    private float density;
    private TreeNode selectedNode;
    private Paint fillPaint;
    private Paint  nodeBackgroundPaint;
    /**
     * Theme stroke width; each node's selection rectangle extends this far beyond its bounds on
     * every side.
     */
    private int padding;

    public TreeView(Context context) {
        super(context);
        initialize();
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Measured height, used to center the empty text vertically.
     */
    private int viewHeight=0;

    private void initialize() {
        // Set default text sizes
        int primaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int secondaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // Loaded before any layout, so the first setNodes already hides collapsed subtrees.
        collapsedIds = CollapsedStateStore.loadCollapsedIds(getContext());
        density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels; at density 2, gapWidth is 40 px and itemSpacing 4 px.
        gapWidth = 20f * density;
        itemSpacing = 2 * density;
        rippleRadius = 10 * density;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the icons at their stored pixel size without density scaling. layoutNode uses
        // collapseIcon's width and height as the icon slot and the indentation step, so these
        // sizes set the tree's geometry.
        options.inScaled = false;

        collapseIcon = BitmapFactory.decodeResource(getResources(), ThemeAttributes.resolveThemeAttribute(getContext(), AppResources.IconIds.collapse), options);
        expandIcon = BitmapFactory.decodeResource(getResources(), ThemeAttributes.resolveThemeAttribute(getContext(), AppResources.IconIds.expand), options);

        // Initialize strikePaint
        strikePaint = new Paint();
        strikePaint.setColor(Color.BLACK); // Set the color of the lines
        strikePaint.setStrokeWidth(7f); // Set the width of the lines

        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));


        outerCirclePaint = new Paint();
        outerCirclePaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getQuaternaryColor()));
        outerCirclePaint.setAntiAlias(true); // Smooth edges

        // Initialize text paints
        primaryTextPaint = new Paint();
        primaryTextPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTextColor()));
        primaryTextPaint.setTextSize(primaryTextSize);
        primaryTextPaint.setAntiAlias(true);

        secondaryTextPaint = new Paint();
        secondaryTextPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTertiaryColor()));
        secondaryTextPaint.setTextSize(secondaryTextSize);
        secondaryTextPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        nodeBackgroundPaint = new Paint();
        nodeBackgroundPaint.setAntiAlias(true);


        ripplePaint.setAntiAlias(true);
        ripplePaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));


        padding= AppTheme.getCurrent(getContext()).getStrokeWidth();


        // View fires this on release, after ACTION_DOWN has stored touchX and touchY, and only
        // when the long-click listener has not returned true for the same press.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchX != null && touchX != null) {
                    TreeNode node = findNodeAt(touchX,touchY);
                    if (node != null) {
                        RectF iconRect = node.getIconBounds();
                        // Clicks on the expand/collapse icon are handled in onTouchEvent
                        if (iconRect == null || !iconRect.contains(touchX, touchY)) {
                            if(listener != null) {

                                listener.onNodeClick(node.getId());
                            }
                        }
                    }
                }
            }
        });

// Implement the View.OnLongClickListener
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true suppresses the click on release. The result stays false only when
                // no touch point is stored or the press lands on the header image.
                boolean handled=false;
                if (touchX!= null && touchX!= null) {
                    TreeNode node = findNodeAt(touchX,touchY);
                    if (node != null) {
                        handled = true;
                        if(listener != null) {

                            listener.onNodeLongClick(node.getId());
                        }
                    } else {
                        if (headerBitmap != null) {
                            // Define the hitbox for the header image
                            RectF headerRect = new RectF(0, 0, headerBitmap.getWidth(), headerBitmap.getHeight());
                            if (headerRect.contains(touchX, touchY)) {
                                listener.onHeaderLongClick();
                            } else {
                                // handled is true for node and background long-clicks; header
                                // long-clicks return false.
                                handled = true;
                                if(listener != null) {
                                listener.onBackgroundLongClick();
                            }}
                        } else {
                            handled = true;
                            if(listener != null) {
                                listener.onBackgroundLongClick();
                            }
                        }
                    }
                }
                return  handled;
            }
        });
    }

    /**
     * Draws one node and then, unless its id is collapsed, its children recursively, in the same
     * preorder that layout used. Within a node the order is highlight circles, background, icon,
     * text lines, then the strike line, so later steps paint over earlier ones.
     */
    private void drawNode(Canvas canvas, TreeNode node) {
        // Highlight mode marks listed nodes with two concentric circles centered on the node's
        // right edge; highlightedIds must be set.
        if (highlightMode) {
            if (highlightedIds.contains(node.getId())) {

                    int centerY = (int) (node.getBounds().height() / 2f);


                    canvas.drawCircle(node.getBounds().right, node.getBounds().top+centerY, 10*density, outerCirclePaint);
                    canvas.drawCircle(node.getBounds().right, centerY+node.getBounds().top, 8*density, innerCirclePaint);

            }
        }

        if(selectedNode == node) {
            // The pressed node fills its padding-grown selection rectangle with its background
            // color. Every node needs a background color, because the Integer is unboxed here and
            // below and a null would throw.
            fillPaint.setColor(node.getBackgroundColor());
            canvas.drawRect(node.getSelectedRect(), fillPaint);
        }  else {
            fillPaint.setColor(node.getBackgroundColor());
            if(node.getHighlightColor()!=null) {
                nodeBackgroundPaint.setColor(node.getHighlightColor());
            }
            // Otherwise the full bounds are filled with the highlight color and the border-trimmed
            // highlightBounds with the background color, leaving a highlight strip at the left and
            // bottom. nodeBackgroundPaint is shared, so a node without a highlight color reuses
            // the color last set on it.
            canvas.drawRect(node.getBounds(),nodeBackgroundPaint);
            canvas.drawRect(node.getHighlightBounds(), fillPaint);
        }
        // Expanded nodes with children get expandIcon; any collapsed id gets collapseIcon, even
        // with no children; other leaves get no icon.
        boolean collapsed = collapsedIds.contains(node.getId());
        // Draw expand/collapse icon
        if (node.getChildren().size() > 0 && !collapsed) {
            canvas.drawBitmap(expandIcon, node.getIconBounds().left, node.getIconBounds().top, null);
        }
        if(collapsed) {
            canvas.drawBitmap(collapseIcon, node.getIconBounds().left, node.getIconBounds().top, null);
        }

        if(node.getText()!=null) {
            // The paint is shared by all nodes, so it is reset to the theme text color when this
            // node has none; otherwise the previous node's color would carry over.
            if(node.getTextColor() != null) {
                primaryTextPaint.setColor(node.getTextColor());
            } else {
                primaryTextPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTextColor()));
            }
            canvas.drawText(node.getText(), node.getTextPosition().x, node.getTextPosition().y, primaryTextPaint);
        }
        // Subtitle and detail use secondaryTextPaint, which takes the node's text color only when
        // one is set and otherwise keeps whatever color it last had.
        if(node.getSubtitle()!=null) {
            if(node.getTextColor() != null) {
                primaryTextPaint.setColor(node.getTextColor());
                secondaryTextPaint.setColor(node.getTextColor());
            }
            canvas.drawText(node.getSubtitle(), node.getSubtitlePosition().x, node.getSubtitlePosition().y, secondaryTextPaint);
        }
        if(node.getDetail()!=null) {
            if(node.getTextColor() != null) {
                primaryTextPaint.setColor(node.getTextColor());
            }
            canvas.drawText(node.getDetail(), node.getDetailPosition().x, node.getDetailPosition().y, secondaryTextPaint);
        }


        // Cancel mode strikes listed nodes with a 7 px-wide black line across the vertical middle,
        // inset 7 px from each side.
        if (cancelMode) {

            if (highlightedIds.contains(node.getId())) {
                int centerY = (int) (node.getBounds().height() / 2f);
                // Draw a line across the middle of the node to indicate it's cancelled
                canvas.drawLine(
                        node.getBounds().left + 7,
                        node.getBounds().top + centerY,
                        node.getBounds().right -7,
                        node.getBounds().top + centerY,
                        strikePaint
                );
            }
        }

        // Same rule as layout, so only laid-out nodes are drawn.
        if(!collapsedIds.contains(node.getId())) {
            for (TreeNode child : node.getChildren()) {
                drawNode(canvas, child);
            }
        }
    }

    /**
     * Lays out one node at the current contentHeight and advances contentHeight past it. Example
     * at density 2 (padding 10, textSpacing 8, itemSpacing 4) with contentHeight 100, depth 1,
     * text 200x30, a 48 px icon and gapWidth 40: textHeight is 148, bounds are (106, 90, 394,
     * 158), the text baseline is 138, the icon is (48, 100, 96, 148), the hit area is (48, 100,
     * 394, 148), and contentHeight becomes 172.
     */
    private void layoutNode(TreeNode node, int depth) {
        // Margins and dimensions
        float nodeVerticalPadding =  5f * density;
        // These spacings derive from itemSpacing, which is 2 dp after initialize.
        float textSpacing =  2f * itemSpacing ;
        float subtitleTextSpacing = 3f * itemSpacing ;
        float iconHorizontalPadding = 5f *  density;

        // Define Rect objects for text and icon dimensions
        Rect textRect = new Rect();
        Rect subTitleRect = new Rect();
        Rect detailRect = new Rect();

        // Measure text dimensions; textHeight is the bottom of the text block
        primaryTextPaint.getTextBounds(node.getText(), 0, node.getText().length(), textRect);
        float textWidth = textRect.width();
        float textHeight= contentHeight +textRect.height() + textSpacing +  nodeVerticalPadding;

        // An optional subtitle or detail widens the text block to its widest line and adds that
        // line's height plus spacing; null or empty strings add nothing.
        if(node.getSubtitle()!=null && !node.getSubtitle().isEmpty()) {
            secondaryTextPaint.getTextBounds(node.getSubtitle(), 0, node.getSubtitle().length(), subTitleRect);
            textWidth = subTitleRect.width() > textWidth ? subTitleRect.width() : textWidth;
            textHeight +=  subTitleRect.height()+ subtitleTextSpacing;
        }
        if(node.getDetail()!=null && !node.getDetail().isEmpty()) {
            secondaryTextPaint.getTextBounds(node.getDetail(), 0, node.getDetail().length(), detailRect);
            textWidth = detailRect.width() > textWidth ? detailRect.width() : textWidth;
            textHeight += subtitleTextSpacing + detailRect.height();
        }

        float iconWidth = collapseIcon.getWidth();
        if(depth==0 && headerBitmap != null) {
            iconWidth = headerBitmap.getWidth();
            iconHorizontalPadding = 0;
        }
        // Calculate bounds for the current node, indented by depth
        float top = contentHeight;
        // Each depth level indents by one icon width, leaving a slot of that width just left of
        // the node for its icon.
        float left =   (iconWidth * (depth+1))+iconHorizontalPadding;
        // The width is the widest text line plus gapWidth plus one icon width of extra room.
        float right = left + textWidth + gapWidth + collapseIcon.getWidth();
        // The node's bounds, built next, reach nodeVerticalPadding above contentHeight and the
        // same distance below the text block.
        float bottom = textHeight;

        // Set the calculated bounds for the current node (with depth adjusted top/left)
        RectF nodeBounds = new RectF(left, top-nodeVerticalPadding, right, bottom+nodeVerticalPadding);

        // The selection rectangle is the bounds grown by the theme stroke width on each side.
        float x1 = nodeBounds.left - padding;
        float y1 = nodeBounds.top - padding;
        float x2 = nodeBounds.right + padding;
        float y2 = nodeBounds.bottom + padding;
        RectF  selectedRect = new RectF(x1, y1, x2, y2);


        node.setBounds(nodeBounds);
        node.setSelectedRect(selectedRect);

        // Baselines for the three text lines, each 5 dp in from the left edge; the detail baseline
        // sits textSpacing plus the detail's own height below the subtitle baseline.
        float x = nodeBounds.left + (5 * density);
        float y = nodeBounds.top + textRect.height() + textSpacing + nodeVerticalPadding;
        node.setTextPosition(new PointF(x, y));

        x = nodeBounds.left + (5 * density);
        y = nodeBounds.top + textRect.height() + textSpacing + subTitleRect.height() + subtitleTextSpacing +nodeVerticalPadding ;
        node.setSubtitlePosition(new PointF(x, y));

        x = nodeBounds.left + (5 * density);
        y = nodeBounds.top + textRect.height() + textSpacing + subTitleRect.height() + subtitleTextSpacing + textSpacing + detailRect.height() + nodeVerticalPadding ;
        node.setDetailPosition(new PointF(x, y));


        // Set depth based on the current level in the hierarchy (indented based on depth)
        node.setDepth(depth);

        // Place the icon left of the node, vertically centered
        float iconTop = nodeBounds.top + nodeBounds.height()/2  - (collapseIcon.getHeight()/2);
        // The icon slot ends iconHorizontalPadding left of the node and is centered on the node's
        // height.
        float iconLeft = nodeBounds.left - (iconHorizontalPadding+collapseIcon.getWidth());
        float iconRight = nodeBounds.left - iconHorizontalPadding ;
        float iconBottom = iconTop +collapseIcon.getHeight();

        RectF iconBounds = new RectF(iconLeft, iconTop, iconRight, iconBottom);
        node.setIconBounds(iconBounds);

        left = iconBounds.left;  // content bounds include the icon
        // The hit area runs from the icon's left edge, so a touch on the icon finds this node. Its
        // vertical extent leaves out the padding that was added to nodeBounds.
        RectF completeBounds = new RectF(left, top, right, bottom);
        node.setContentBounds(completeBounds);

        // Add the node to the map
        nodesByRect.put(completeBounds, node);

        node.setDepth(depth);

        // Advancing by the padded height plus itemSpacing puts the next node's hit area below this
        // one's bottom, so hit areas never overlap and the map's order does not matter to
        // findNodeAt; onMeasure reports the final value.
        contentHeight +=node.getBounds().height();
        contentHeight +=itemSpacing;
    }

    /**
     * Lays out the nodes and, for each one not collapsed, its subtree one depth deeper, depth
     * first, so rows appear in preorder.
     */
    private void layoutNodes(List<TreeNode> nodes, int depth) {
        for (TreeNode node :nodes) {
            layoutNode(node, depth);
            if(!collapsedIds.contains(node.getId())) {
                layoutNodes(node.getChildren(), depth + 1); // Recursive layout for children
            }
        }
    }

    private float getFullContentHeight() {
        return contentHeight;
    }

    /**
     * Scans every stored hit area and returns the node whose area contains the point, or null
     * before the first setNodes or over empty space. Hit areas include the icon slot but not the
     * vertical or selection padding.
     */
    public TreeNode findNodeAt(float x, float y) {
        if(nodesByRect != null) {
            for (Map.Entry<RectF, TreeNode> entry : nodesByRect.entrySet()) {
                if (entry.getKey().contains(x, y)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Resets contentHeight and the hit map, then lays out the roots at depth 0 and their visible
     * subtrees. It must run again whenever the nodes, their text or the collapsed state change,
     * since geometry is computed only here; nodes must be non-null.
     */
    public void setNodes(List<TreeNode> nodes, boolean onlyRoots) {
        this.onlyRoots= onlyRoots;
        this.rootNodes = nodes;
        if(headerBitmap==null) {
            contentHeight = 0.f;
        } else {
            contentHeight =   headerRect.bottom + itemSpacing+ itemSpacing + itemSpacing;
        }
        nodesByRect = new HashMap<>();
        for (TreeNode node : rootNodes) {
            layoutNode(node,0);
            if(!collapsedIds.contains(node.getId())) {
                layoutNodes(node.getChildren(), 1); // Recursive layout for children
            }
        }
        // requestLayout makes onMeasure pick up the new contentHeight; invalidate redraws with the
        // new geometry.
        requestLayout();
        invalidate(); // Redraw the view whenever the nodes change
    }

    public TreeNode getSelectedNode()
    {
        return  selectedNode;
    }

    /**
     * Returns highlightedIds, the same set used by highlight mode, including the ids toggled by
     * touches.
     */
    public Set<Long> getCancelledIds()
    {
        return highlightedIds;
    }


    /**
     * Paints the ripple first, so nodes drawn afterward cover it where they overlap, then the
     * header, the nodes and, when there are no nodes, the empty text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the ripple effect if active
        if (rippleCenter != null) {
            ripplePaint.setAlpha(rippleAlpha);
            canvas.drawCircle(rippleCenter.x, rippleCenter.y, rippleRadius, ripplePaint);
        }

        // Draw the header bitmap and rectangle as the first entry
        if(headerBitmap != null) {
            fillPaint.setColor(getContext().getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
            nodeBackgroundPaint.setColor(getContext().getResources().getColor(AppTheme.getCurrent(getContext()).getTertiaryColor()));
            // Draw the header bitmap at the top
            canvas.drawBitmap(headerBitmap, 0f, 0f, null);
            // Draw the header rectangle over the bitmap
            canvas.drawRect(headerRect, fillPaint);
        }

        // Draw all nodes
        if(rootNodes != null) {
            for (TreeNode node : rootNodes) {
                drawNode(canvas, node);
            }
        }


        // Reads rootNodes.size(), so once emptyText is set, setNodes must have run, even with an
        // empty list, before a draw.
        if(emptyText != null && rootNodes.size() == 0)
        {
            float x = 25;
            canvas.save();

            if(emptyLayout == null) {
                // Wraps the text to the measured width less 25 px margins on both sides, centering
                // each line.
                emptyLayout = new StaticLayout(emptyText, emptyPaint, (int) (viewWidth - 25 * 2f), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            }

            // Centers the block vertically; e.g. viewHeight 1000 and a layout height of 120 give y
            // 440.
            float y = (viewHeight - emptyLayout.getHeight()) / 2f;
            emptyTextBounds.set(x, y, x + emptyLayout.getWidth(), y + emptyLayout.getHeight());
            // Clipping and then translating lets the layout draw from its own origin inside the
            // box; restore undoes both.
            canvas.clipRect(emptyTextBounds);
            // Translate the canvas to the top-left of the bounds
            canvas.translate(emptyTextBounds.left, emptyTextBounds.top);

            emptyLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Takes the parent's width and the larger of contentHeight and the offered height, whatever
     * the measure mode; e.g. content of 1500 with 800 offered measures 1500, and content of 400
     * measures 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int fullContentHeight = (int) getFullContentHeight();
        specHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Use the larger of the full content height or the height provided
        int finalHeight = fullContentHeight < specHeight ? specHeight : fullContentHeight;
        viewWidth = width;
        viewHeight = finalHeight;
         setMeasuredDimension(width, finalHeight);
    }

    /**
     * Acts on ACTION_DOWN rather than on release, so icon toggles, selection and highlight changes
     * happen at once. Every branch still passes the event to View's handler, which drives the
     * press state and the click and long-click listeners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint = new PointF(event.getX(), event.getY());
                touchX=event.getX();
                touchY=event.getY();
                    // A touch on the icon slot finds this node because its hit area starts at the
                    // icon's left edge.
                    TreeNode node = findNodeAt(event.getX(),event.getY());
                    if (node != null) {
                        RectF iconRect = node.getIconBounds();
                        if (iconRect != null && iconRect.contains(event.getX(), event.getY())) {
                            selectedNode= null;
                            // Only nodes whose expandState is the default -1 are toggled. After
                            // the toggle, the code below still selects the node and, in cancel or
                            // highlight mode, toggles its id.
                            if (node != null && node.expandState == -1) {
                                if(collapsedIds.contains(node.getId())) {
                                    // getId returns a Long, so this is List.remove(Object) and
                                    // removes the id by value, not by index.
                                    collapsedIds.remove(node.getId());
                                } else {
                                    collapsedIds.add(node.getId());
                                }
                                // Persists the new state, then lays out again so a collapsed
                                // node's descendants leave the hit map and the rows below move up.
                                CollapsedStateStore.saveCollapsedIds(getContext(), collapsedIds);
                                setNodes(rootNodes, onlyRoots); // Refresh the view
                            }
                        }
                        selectedNode=node;
                        // Each tap on a node flips its id's membership in the caller's set; the
                        // set must exist when either mode is on.
                        if(cancelMode || highlightMode) {
                            if (highlightedIds.contains(selectedNode.getId())) {
                                highlightedIds.remove(selectedNode.getId());
                            } else {
                                highlightedIds.add(selectedNode.getId());
                            }
                        }
                        invalidate();

                    } else {
                        boolean isTouchOnHeader = false;
                        if (headerBitmap != null) {
                            // Define the hitbox for the header image
                            RectF headerRect = new RectF(0, 0, headerBitmap.getWidth(), headerBitmap.getHeight());
                            if (headerRect.contains(touchX, touchY)) {
                                isTouchOnHeader = true;
                                listener.onHeaderClick();
                            }
                        }

                        if(!isTouchOnHeader) {
                            // A tap on empty space starts the ripple at the touch point with raw
                            // pixel start values; its first run comes 40 ms later.
                            rippleCenter = new PointF(event.getX(), event.getY());
                            rippleAlpha = 75;
                            rippleRadius = 15;
                            rippleHandler.postDelayed(rippleRunnable, 40);
                        }
                    }
                handled = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:

                touchDownPoint = null;  // Reset the touch down point
                // Selection lasts only while pressed: release or cancel clears it and redraws.
                if(selectedNode != null)
                {
                    selectedNode = null;
                    invalidate();
                }
                handled = super.onTouchEvent(event);

                break;

            case MotionEvent.ACTION_CANCEL:
                touchDownPoint = null;  // Reset the touch down point
                if(selectedNode != null)
                {
                    selectedNode = null;
                    invalidate();
                }
                handled = super.onTouchEvent(event);
                break;

            default:
                handled = super.onTouchEvent(event);

                break;
        }

        return handled;
    }


    /**
     * Also builds the paint for the empty text, using the theme primary color and a 40 px size.
     */
    public void setEmptyText(String text) {
        this.emptyText = text;
        emptyPaint = new TextPaint();
        emptyPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
        emptyPaint.setAntiAlias(true);
        emptyPaint.setTextSize(40f);

    }
    /**
     * Node callbacks receive the id of the node under the touch-down point; onBackgroundLongClick
     * fires for long presses that hit no node and are not on the header.
     */
    public interface TreeViewCallback {
        void onNodeClick(Long nodeId);
        void onNodeLongClick(Long nodeId);
        void onHeaderClick();
        public void onHeaderLongClick();
        public void onBackgroundLongClick();
    }

    public void setTreeViewCallback(TreeViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Enables cancel mode and keeps the set by reference. It shares highlightedIds with
     * setHighlightedIds, so the last call supplies the set for both modes.
     */
    public void setCancelledIds(Set<Long> ids) {
        cancelMode=true;
        highlightedIds = ids;
        invalidate();
    }

    /**
     * Enables highlight mode over the given set; like setCancelledIds, it stores the set itself,
     * which touches then modify.
     */
    public void setHighlightedIds(Set<Long> ids) {
        highlightMode=true;
        highlightedIds = ids;
        invalidate();
    }

}
