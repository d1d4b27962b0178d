/*
 * Keeps an ordered list of child panes (series, axes, border panes, labels, legend, title), lays
 * them out around a central plotting rectangle, draws them in layers and answers hit-test,
 * selection and scaling queries over them. The order of paneList matters throughout: it sets the
 * drawing order within each layer, the stacking of border panes on each side, and the group index
 * that BuildSeriesGroup gives each series. SetPixelBounds must run before Draw and the
 * pixel-to-real conversions, because it computes mSeriesPixBorder, which they all read. Adding,
 * moving or removing a series rebuilds the SeriesGroup and can remap the PlotControl column ids.
 * Changes to axis bounds reach the series through UpdateSeriesToAxisBounds.
 */
package Graphing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * The view is itself a pane: its own background and frame come from LGPane, and it forwards
 * graphics, printing flags, layout and selection to the panes in paneList.
 */
public class LGView extends LGPane implements Serializable  { 
    /**
     * Raw list of LGPane in insertion order. AddPane, MoveSeries, TryRemovePane and
     * UpdateLocations are the methods here that reorder it; getPanes hands out the live list.
     */
    protected ArrayList paneList; 
    /**
     * Inner plotting rectangle left after the border panes are stacked on all four sides. Written
     * only by SetPixelBounds and read by Draw, the intersect lines, the real-coordinate
     * conversions and series layout.
     */
    protected LGPixRect mSeriesPixBorder = new LGPixRect(); 
    /**
     * Replaced wholesale by every BuildSeriesGroup call; it holds the series in paneList order. It
     * is null after LGViewDestructor.
     */
    protected SeriesGroup mSeriesGroupP; 

    public boolean mShowLegend;
    public boolean mShowTitle;
    public boolean mDrawBorder; 
    public boolean mDrawFilled; 

    /**
     * Sets the width of the state range in SemiSmartPickStateBounds as 2 * mNumStateSeries + 1;
     * nothing in this class changes it from 0.
     */
    public int mNumStateSeries = 0; 
    
    /**
     * Null for views built with the no-argument constructor; while null, BuildSeriesGroup and
     * TryRemovePane leave column ids alone, but clearStatsFlags needs it set.
     */
    private PlotControl plotControl = null;

    public LGView()  { 
        paneList = new ArrayList(); 
        mSeriesGroupP = null; 
        mShowLegend = true;
        mShowTitle = true;
        mDrawBorder = false; 
        mDrawFilled = false; 
        
        mPaneColor = new Color(0, 0, 0);        
        // With the list still empty this builds an empty group named "", and plotControl is still
        // null, so no column ids are touched.
        BuildSeriesGroup(false); 
    } 
    
    public LGView(PlotControl plotControl)  { 
        // this() runs before plotControl is assigned, so the first BuildSeriesGroup never reads
        // column ids from the PlotControl.
        this();
        this.plotControl = plotControl;
    } 

    /**
     * Drops all children and the group; every method that walks paneList relies on the list
     * existing, so the view is not meant to be used after this call.
     */
    public void LGViewDestructor() { 
        paneList.clear(); 
        paneList = null; 
        mSeriesGroupP = null; 
    } 

    /**
     * Every child draws with the same Graphics2D as the view, so text antialiasing set here
     * applies to them too.
     */
    public void SetGraphics(Graphics2D gp) {
        super.SetGraphics(gp);
        gp.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ListIterator li = paneList.listIterator(); 
        LGPane paneP; 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            paneP.SetGraphics(gp); 
        } 
    } 

    /**
     * Layers from bottom to top: the view's own background, optional frame and fill of the series
     * area, axis gridlines, series and other non-axis non-label panes, selection highlights, axis
     * bodies, and finally labels. Within a layer, panes draw in paneList order, so a later series
     * covers an earlier one.
     */
    public void Draw() { 
        super.Draw(); 
        if (mDrawBorder == true) { 
            LGApplyColor(mPaneColor); 
            LGFrameRect(mSeriesPixBorder); 
            LGRestoreColor(); 
        } 
        if (mDrawFilled == true) { 
            // The fill is left out when printing in black and white, so only screen output and
            // colour prints get the solid series background.
            if ((IsPrinting() == false) || (IsColorPrint() == true)) { 
                LGApplyColor(mPaneColor); 
                LGSolidRect(mSeriesPixBorder); 
                LGRestoreColor(); 
            } 
        } 
        ListIterator li; 
        LGPane paneP; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            // Printing flags reach each child in this first pass, before any child draws in the
            // passes below.
            paneP.SetPrintingFlag(IsPrinting()); 
            paneP.SetColorPrintFlag(IsColorPrint()); 
            paneP.SetOpaquePrintFlag(IsOpaquePrint()); 
            // Gridlines for every axis are drawn before any series so the data sits over them.
            if (paneP instanceof LGAxis) { 
                if (mDrawFilled == true) { 
                    ((LGAxis) paneP).DrawAllGridlines(); 
                } else { 
                    ((LGAxis) paneP).DrawAllGridlines(); 
                } 
            } 
        } 

        // Second pass: everything except labels and axes, which wait for later passes so they stay
        // on top of the data.
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if ((paneP instanceof LGLabel == false) && 
                    (paneP instanceof LGAxis == false)) { 
                paneP.Draw(); 
            } 
        } 

        // Selection highlights go after the data but before axes and labels, so those are not
        // covered by them.
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP.IsSelected() == true) { 
                paneP.DrawSelected(); 
            } 
        } 
        // Axes are drawn after the series so tick marks and axis lines stay visible over the data.
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGAxis == true) { 
                paneP.Draw(); 
            } 
        } 
        // Labels are last so they overlay everything else in the view.
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGLabel == true) { 
                paneP.Draw(); 
            } 
        } 
    } 

    /**
     * Marks every border pane as temporarily hidden, lays the view out again with its current
     * bounds, draws, then clears the marks. No layout runs after the marks are cleared, so the
     * rectangles computed while they were set stay in place until the next SetPixelBounds call.
     */
    public void DrawJustSeries() { 
        ListIterator li; 
        LGPane paneP; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGBorderPane) { 
                ((LGBorderPane) paneP).mTempHidden = true; 
            } 
        } 
        LGPixRect tempRect = new LGPixRect(); 
        GetPixelBounds(tempRect); 
        // Feeding the current bounds back in forces SetPixelBounds to recompute mSeriesPixBorder
        // and the border pane rectangles while the hidden marks are set.
        SetPixelBounds(tempRect); 
        Draw(); 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGBorderPane) { 
                ((LGBorderPane) paneP).mTempHidden = false; 
            } 
        } 
    } 

    /**
     * Returns 0 when there is no series, 1 when there are series but none has points, and 2 as
     * soon as one series has at least one point.
     */
    public int AnyPoints() { 
        int result = 0; 
        LGPane paneP; 
        LGSeries sp; 
        ListIterator li; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGSeries == true) { 
                result = 1; 
                sp = (LGSeries) paneP; 
                if (sp.GetNumPoints() > 0) { 
                    result = 2; 
                    break; 
                } 
            } 
        } 
        return result; 
    } 

    /**
     * Draws a vertical line through the full height of the series area at pixel x; x must lie
     * strictly between the left and right edges, so a value on an edge draws nothing.
     */
    public void DrawIntersectLine(int x) 
    { 
        if ((mSeriesPixBorder.left < x) && (x < mSeriesPixBorder.right)) { 
            LGMoveTo(x, mSeriesPixBorder.top); 
            LGLineTo(x, mSeriesPixBorder.bottom); 
        } 
    } 

    /**
     * Same bounds test as DrawIntersectLine, but the line goes through ReversableLine on the given
     * component instead of the pane's own move/line calls.
     */
    public void DrawReversableIntersectLine(int x, 
            JComponent sheet) { 
        if ((mSeriesPixBorder.left < x) && (x < mSeriesPixBorder.right)) { 
            ReversableLine(x, mSeriesPixBorder.top, 
                    x, mSeriesPixBorder.bottom, sheet); 
        } 
    } 

    /**
     * Appends the pane, so it draws last in its layer and stacks after the existing border panes
     * on its side. Axes get a back-reference to this view and legends are bound to it; only adding
     * a series rebuilds the group, with column-id remapping.
     */
    public void AddPane(LGPane p) { 
        paneList.add(p); 
        if (p instanceof LGAxis) { 
            ((LGAxis) p).tempyView = this; 
        } 
        if (p instanceof LGLegend) { 
            ((LGLegend) p).SetView(this); 
        } 
        if (p instanceof LGSeries) { 
            BuildSeriesGroup(true); 
        } 
    } 

    /**
     * goUp moves the series to index 0 of the whole list, before every other pane, so it draws
     * first among series and takes group index 0. Otherwise it goes to the end. The rebuild then
     * renumbers the series and remaps column ids to follow them.
     */
    public void MoveSeries(LGSeries sp, boolean goUp) { 
        paneList.remove((LGPane) sp); 
        if (goUp == true) { 
            paneList.add(0, (LGPane) sp); 
        } else { 
            paneList.add((LGPane) sp); 
        } 
        BuildSeriesGroup(true); 
    } 

    /**
     * A series is removed only if it is in the list and at least one other series remains, so the
     * last series can never be removed. An axis is removed only when no series uses it. A label is
     * always removed. Any other pane type is left in place and false is returned.
     */
    public boolean TryRemovePane(LGPane p) { 
        boolean result = false; 
        if (p instanceof LGSeries) { 
            LGSeries sp = (LGSeries) p; 
            LGAxis ap = null; 
            LGPane s = null; 
            ListIterator li; 
            boolean otherSeries = false; 
            boolean thisSeries = false; 
            li = paneList.listIterator(); 
            while (li.hasNext() == true) { 
                s = (LGPane) li.next(); 
                if (s instanceof LGSeries) { 
                    if (s == sp) { 
                        thisSeries = true; 
                    } else { 
                        otherSeries = true; 
                    } 
                } 
            } 
            if ((thisSeries == true) && (otherSeries == true)) { 
                result = true; 
                ap = sp.GetAxis(0); 
                // A count of 1 means this series is the only user of the axis, so the axis goes
                // with it. A series that has the same axis in both slots counts 2, so that axis
                // stays.
                if (GetNumSeriesUsingAxis(ap) == 1) { 
                    paneList.remove((LGPane) ap); 
                } 
                ap = sp.GetAxis(1); 
                if (GetNumSeriesUsingAxis(ap) == 1) { 
                    paneList.remove((LGPane) ap); 
                } 
                paneList.remove((LGPane) sp); 

                if (plotControl != null) { 
                    // Runs after the series has left paneList because removeColumnId sizes its new
                    // array from the current series count. Example: columns {2,0,1}, removing
                    // group index 0 gives {1,0}.
                    removeColumnId(sp.GetGroupIndex()); 
                } 

                // No remap here: removeColumnId already shifted the ids down, and the rebuild
                // numbers the remaining series 0..n-2 in list order, which matches that shift.
                BuildSeriesGroup(false); 
            } else { 
                result = false; 
            } 
        } else if (p instanceof LGAxis) { 
            LGAxis ap = (LGAxis) p; 
            if (GetNumSeriesUsingAxis(ap) == 0) { 
                paneList.remove((LGPane) ap); 
                result = true; 
            } else { 
                result = false; 
            } 
        } else if (p instanceof LGLabel) { 
            paneList.remove(p); 
            result = true; 
        } 
        return result; 
    } 

    /**
     * Lays out the view in three steps: reorder legend and title, set the view's own bounds, then
     * inset the series area by the total border size on each side. Location codes follow the
     * insets: 0 top, 1 left, 2 bottom, 3 right. Example with HeightSign 1, top 0, bottom 400, one
     * top pane 20 high and bottom panes 15 and 25: series top = 0 + 19 = 19 and series bottom =
     * 400 - 41 = 359.
     */
    public void SetPixelBounds(LGPixRect r) 
    { 

        // LGPixRect takes top, left, bottom, right in that order. The copy keeps later changes to
        // the caller's rectangle out of the layout.
        LGPixRect tempRect =  
        new LGPixRect(r.top, r.left, r.bottom, r.right); 

        // Must come before the border sizes are read, since moving the legend or title changes
        // each border pane's index on its side.
        UpdateLocations(); 

        super.SetPixelBounds(tempRect); 

        mSeriesPixBorder.left = tempRect.left + (GetBorderSize(1,  
                GetNumBorderItems(1)) - 1) * WidthSign(); 
        mSeriesPixBorder.top = tempRect.top + (GetBorderSize(0,  
                GetNumBorderItems(0)) - 1) * HeightSign(); 
        mSeriesPixBorder.right = tempRect.right - (GetBorderSize(3,  
                GetNumBorderItems(3)) - 1) * WidthSign(); 
        // The bottom edge subtracts size + 1 where the other sides subtract size - 1; the bottom
        // pane rectangles below start right at this edge.
        mSeriesPixBorder.bottom = tempRect.bottom - (GetBorderSize(2,  
                GetNumBorderItems(2)) + 1) * HeightSign(); 


        LGPixRect bpr = new LGPixRect(); 

        LGPane paneP; 
        LGBorderPane bpp; 
        short k; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGBorderPane) { 
                bpp = (LGBorderPane) paneP; 
                // k counts the earlier panes at the same location, so GetBorderSize(l, k) is the
                // space already used by panes stacked before this one.
                k = GetIndex(bpp);  
                switch (bpp.getLocation()) { 
                // Top panes stack inward from the outer edge. Panes 20 and 10 high with top 0 give
                // rows 0..19 and 20..29, and the series area starts at 29.
                case 0: 
                    bpr.left = mSeriesPixBorder.left; 
                    bpr.top = tempRect.top + HeightSign() * GetBorderSize(0, k); 
                    bpr.right = mSeriesPixBorder.right;  
                    bpr.bottom = bpr.top + HeightSign() * (bpp.GetSemiStaticHeight() - 1); 
                    break; 
                case 1: 
                    // Left panes also start at the outer edge, with the first pane in the list
                    // outermost.
                    bpr.left = tempRect.left + WidthSign() * GetBorderSize(1, k); 
                    bpr.top = mSeriesPixBorder.top; 
                    bpr.right = bpr.left + WidthSign() * (bpp.GetSemiStaticWidth() - 1); 
                    bpr.bottom = mSeriesPixBorder.bottom; 
                    break; 
                case 2: 
                    bpr.left = mSeriesPixBorder.left; 
                    // Bottom panes stack outward from the series area. With bottom 400 and panes
                    // 15 and 25 (total 40): k=0 gives top 400 - 41 = 359 and bottom 373; k=1 gives
                    // top 400 - 26 = 374 and bottom 398.
                    bpr.top = tempRect.bottom -  
                    HeightSign() * (GetBorderSize(2, GetNumBorderItems (2)) -  
                            (GetBorderSize(2, k) - 1)); 
                    bpr.right = mSeriesPixBorder.right; 
                    bpr.bottom = bpr.top + HeightSign() * (bpp.GetSemiStaticHeight() - 1); 
                    break; 
                case 3: 
                    // Right panes stack outward from the series area. With right 500 and widths 30
                    // and 20 (total 50): k=0 gives 451..480 and k=1 gives 481..500, while the
                    // series area ends at 451.
                    bpr.left = tempRect.right -  
                    WidthSign() *(GetBorderSize(3, GetNumBorderItems(3)) -  
                            GetBorderSize(3, k) - 1); 
                    bpr.top = mSeriesPixBorder.top; 
                    bpr.right = bpr.left + WidthSign() * (bpp.GetSemiStaticWidth() - 1); 
                    bpr.bottom = mSeriesPixBorder.bottom; 
                    break; 
                default: 
                    // An unknown location ends the whole layout here, so panes later in the list
                    // keep their previous bounds.
                    return; 
                } 
                bpp.SetPixelBounds(bpr); 
            } 
            if (paneP instanceof LGSeries) { 
                // Every series shares the same rectangle, which is why the coordinate conversions
                // below work for all of them.
                paneP.SetPixelBounds(mSeriesPixBorder); 
            } 
            if (paneP instanceof LGLabel) { 
                LGLabel lp = (LGLabel) paneP; 
                // Labels are set to their own box again, built in top, left, bottom, right order,
                // so the border layout does not move them.
                paneP.SetPixelBounds(new LGPixRect( 
                        lp.boxRect.top,  
                        lp.boxRect.left,  
                        lp.boxRect.bottom,  
                        lp.boxRect.right)); 
            } 
        } 
    } 

    /**
     * Labels are hit-tested first, so a label over a series or axis wins. Otherwise the first pane
     * in list order that contains the point is returned, or null if none does.
     */
    public LGPane GetPaneAtPoint(int pixX, int pixY) { 
        LGPane paneP; 
        LGPane result = null; 
        ListIterator li; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGLabel) { 
                if (paneP.PixelInPane(pixX, pixY) ==  
                    true) { 
                    result = paneP; 
                    break; 
                } 
            } 
        } 
        if (result == null) { 
            li = paneList.listIterator(); 
            while (li.hasNext() == true) { 
                paneP = (LGPane) li.next(); 
                if (paneP.PixelInPane(pixX, pixY) == true) { 
                    result = paneP; 
                    break; 
                } 
            } 
        } 
        return result; 
    } 

    /**
     * Sets the selection flag of the view and of chosen children. A child is skipped when avoid is
     * of every listed type the child is, and panes of none of the listed types are always skipped.
     * Example: avoid is a series and status is false, so axes, labels, legend and title are
     * deselected and the series keep their state. With avoid null, every pane of a listed type is
     * set.
     */
    public void GlobalSelect(LGPane avoid, boolean status)  
    { 
        // Passing another view as avoid leaves this view's own flag unchanged.
        if ((avoid == null) || (avoid instanceof LGView == false))  
        { 
            SetSelectedFlag(status); 
        } 
        ListIterator li; 
        LGPane p; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) 
        { 
            p = (LGPane) li.next(); 
            if ((p != null) &&  
                    (((p instanceof LGSeries == false) || (avoid instanceof LGSeries == true)) &&  
                            ((p instanceof LGLabel  == false) || (avoid instanceof LGLabel  == true)) && 
                            ((p instanceof LGValueAxis  == false) || (avoid instanceof LGValueAxis  == true)) &&  
                            ((p instanceof LGAbsTimeAxis  == false) || (avoid instanceof LGAbsTimeAxis  == true)) && 
                            ((p instanceof LGLegend  == false) || (avoid instanceof LGLegend  == true)) &&  
                            ((p instanceof LGTitle  == false) || (avoid instanceof LGTitle  == true)))) { 
                continue; 
            } 
            p.SetSelectedFlag(status); 
        } 
    } 

    public LGPane GetPaneAtIndex(int n)  
    { 
        // n indexes the full pane list, not just series; ArrayList throws for an index outside
        // 0..size-1.
        return (LGPane) paneList.get(n); 
    } 


    /**
     * Returns the live list, not a copy; panes added through it miss the linking and group rebuild
     * that AddPane does.
     */
    public ArrayList getPanes(){
    	return paneList;
    }

    public int GetNumPanes()  
    { 
        return paneList.size(); 
    } 

    public int GetNumSeries() 
    { 
        int result = 0; 
        LGPane paneP; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            paneP = (LGPane) li.next(); 
            if (paneP instanceof LGSeries) { 
                result++; 
            } 
        } 
        return result; 
    } 

    /**
     * Counts in the same order as GetNumSelectedPanes: the view itself is position 0 when
     * selected, then selected children in list order. Returns null when n is past the last
     * selected pane.
     */
    public LGPane GetSelectedPaneAtIndex(int n)  
    { 
        int temp = 0; 
        LGPane paneP; 
        ListIterator li; 
        if (IsSelected() == true)  
        { 
            if (0 == n) { 
                return (LGPane) this; 
            } 
            temp++; 
        } 
        li = paneList.listIterator(); 
        while (li.hasNext() == true)  
        { 
            paneP = (LGPane) li.next(); 
            if (paneP.IsSelected() == true)  
            { 
                if (temp == n) { 
                    return paneP; 
                } 
                temp++; 
            } 
        } 
        return null; 
    } 

    public int GetNumSelectedPanes()  
    { 
        int n = 0; 
        ListIterator li; 
        if (IsSelected() == true) { 
            n++; 
        } 
        LGPane paneP; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true)  
        { 
            paneP = (LGPane) li.next(); 
            if (paneP.IsSelected() == true)  
            { 
                n++; 
            } 
        } 
        return n; 
    } 



    /**
     * Returns a new rectangle each time so callers cannot change the stored series area.
     */
    public LGPixRect GetSeriesBorderPixelBounds() { 
        LGPixRect tempRect =  
        new LGPixRect(mSeriesPixBorder.top, mSeriesPixBorder.left,  
                mSeriesPixBorder.bottom, mSeriesPixBorder.right); 
        return tempRect; 
    } 

    /**
     * Sums the heights (top/bottom) or widths (left/right) of the border panes at location l whose
     * index on that side is below k. k = 0 gives 0, and k = GetNumBorderItems(l) gives the whole
     * side.
     */
    public int GetBorderSize(int l, int k) { 
        int result = 0; 
        LGBorderPane bp; 
        LGPane p; 
        short s; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGBorderPane) { 
                bp = (LGBorderPane)(p); 
                if (l == bp.getLocation()) { 
                    s = GetIndex(bp); 
                    if (k > s) { 
                        switch (l) { 
                        case 0: 
                        case 2: 
                            result += bp.GetSemiStaticHeight(); 
                            break; 
                        case 1: 
                        case 3: 
                            result += bp.GetSemiStaticWidth(); 
                            break; 
                        default: 
                            break; 
                        } 
                    } 
                } 
            } 
        } 
        return result; 
    } 

    public short GetNumBorderItems(int l) { 
        short result = 0; 
        LGPane p; 
        LGBorderPane bp; 
        ListIterator li; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGBorderPane) { 
                bp = (LGBorderPane)(p); 
                if (l == bp.getLocation()) { 
                    result++; 
                } 
            } 
        } 
        return result; 
    } 

    /**
     * Number of border panes at p's location that come before p in the list. If p is not in the
     * list, the result is the count of all panes at that location.
     */
    public short GetIndex(LGBorderPane p) { 
        short result = 0; 
        LGBorderPane pbp; 
        ListIterator li; 
        LGPane lp; 
        li = paneList.listIterator(); 
        boolean done = false; 
        while ((li.hasNext() == true) && (done == false)) { 
            lp = (LGPane) li.next(); 
            if (lp instanceof LGBorderPane) { 
                pbp = (LGBorderPane)(lp); 
                if (p == pbp) { 
                    done = true; 
                    break; 
                } 
                if (p.getLocation() == pbp.getLocation()) { 
                    result++; 
                } 
            } 
        } 
        return result; 
    } 

    /**
     * The common coordinate space is fixed at -1..1 on both axes; minmax needs at least four
     * slots, ordered xmin, xmax, ymin, ymax.
     */
    public void GetSeriesBorderRealBounds(double [] minmax) { 
        minmax[0] = -1.0; 
        minmax[1] = 1.0; 
        minmax[2] = -1.0; 
        minmax[3] = 1.0; 
    } 

    /**
     * Maps a window given in the -1..1 space onto each unlocked axis: value = (n + 1) * (max -
     * min) / 2 + min. Example: an axis at 0..100 with xmin -0.5 and xmax 0.5 becomes 25..75. Top
     * and bottom axes take the x pair; left and right axes take the y pair.
     */
    public void SetSeriesBorderRealBounds(double xmin, double xmax,  
            double ymin, double ymax) { 
        double [] tempX = new double[2]; 
        double [] tempY = new double[2]; 

        double [] localX = new double[2]; 
        double [] localY = new double[2]; 


        LGPane p; 
        LGAxis hp; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGAxis) { 
                hp = (LGAxis) p; 

                switch (hp.getLocation()) { 
                case 0: 
                case 2:  
                    if (hp.getLocked()==false) { 
                        hp.GetRealBounds(tempY); 

                        localX[0] = ((xmin - -1.0) *  
                                (tempY[1] - tempY[0]))/(2) + tempY[0]; 
                        localX[1] = ((xmax - -1.0) *  
                                (tempY[1] - tempY[0]))/(2) + tempY[0];                                       
                        hp.SetRealBounds(localX[0], localX[1]); 
                    } 
                    break; 
                case 1:  
                case 3:  
                    if (hp.getLocked()==false) { 
                        hp.GetRealBounds(tempX); 

                        localY[0] =  
                            ((ymin - -1.0) * (tempX[1] - tempX[0]))/(2) 
                            + tempX[0]; 
                        localY[1] =  
                            ((ymax - -1.0) * (tempX[1] - tempX[0]))/(2)  
                            + tempX[0]; 
                        hp.SetRealBounds(localY[0], localY[1]);  
                    } 
                    break; 
                default: 
                    break; 
                } 
                // Runs for locked axes too, so every series is resynchronised with every axis even
                // when that axis kept its range.
                UpdateSeriesToAxisBounds(hp);   
            } 
        } 
    } 

    /**
     * Converts a pixel column to the -1..1 space: the left edge gives -1 and the right edge gives
     * 1. Example: left 100, right 300, pixel 200 gives 0. The division is in double, so a
     * zero-width area gives infinity or NaN rather than an exception.
     */
    public double RealXSeriesBorder(int pixCoord) { 
        double result = ((pixCoord - mSeriesPixBorder.left) * 2.0) /  
        ((double) mSeriesPixBorder.right - mSeriesPixBorder.left) -  
        1.0; 
        return result; 
    } 

    /**
     * Pixel rows grow downward, so the top edge gives +1 and the bottom edge -1. Example: top 20,
     * bottom 220, pixel 120 gives 200 / -200 + 1 = 0.
     */
    public double RealYSeriesBorder(int pixCoord) { 
        double result = ((pixCoord - mSeriesPixBorder.top) * 2.0) /  
        ((double) mSeriesPixBorder.top - mSeriesPixBorder.bottom) +  
        1.0; 
        return result; 
    } 

    public void CommonRealBounds(double [] minmax) {  
        GetSeriesBorderRealBounds(minmax);   
    }  

    public double CommonRealX(int pixCoord) { 
        return RealXSeriesBorder(pixCoord); 
    } 

    public double CommonRealY(int pixCoord) { 
        return RealYSeriesBorder(pixCoord); 
    } 

    /**
     * Walks series from last to first, scoring each by the pixel distance to its nearest
     * intersection (skipped for series with special case 3) and to its nearest data point. The
     * strict < means a later series wins ties. If nothing scores below 10000, nearSeries stays 0,
     * so series 0 is returned when limit is 0 or above 10000. A limit of 0 disables the distance
     * cut-off.
     */
    public LGSeries FindNearestSeries(int x, int y, int limit) { 
        LGSeries result = null; 
        LGPixPoint pix = new LGPixPoint(); 
        LGRealPoint rp = new LGRealPoint(); 
        LGPane p; 
        LGSeries sp; 
        // walking backwards, so the index starts at the last series
        short index = (short) (GetNumSeries() - 1); 
        short nearSeries = 0; 
        double smallestDiff = 10000.0; 
        int nearPointIndex; 

        ListIterator li; 
        li = paneList.listIterator(paneList.size()); 
        while (li.hasPrevious() == true) { 
            p = (LGPane) li.previous(); 
            try { 
                // Non-series panes fail this cast and are skipped through the caught exception.
                sp = (LGSeries) p; 
            } 
            catch (java.lang.ClassCastException e) { 
                sp = null; 
            } 
            if (sp != null) { 
                if (sp.GetSpecialCase(3) == false) {     
                    if (sp.NearestIntersect(rp, x, y) == true) { 
                        pix.x = sp.PixX(rp.x); 
                        pix.y = sp.PixY(rp.y);      
                        if (Distance(x, y, pix.x, pix.y) <  
                                smallestDiff) { 
                            smallestDiff = Distance(x, y, pix.x,  
                                    pix.y); 
                            nearSeries = index; 
                        } 
                    } 
                } 
                nearPointIndex = sp.FindNearestPoint(x, y); 
                if (nearPointIndex != -1) { 
                    sp.GetPointLocation(nearPointIndex, pix);                      
                    double dist = 0.0; 
                    dist = Distance(x, y, pix.x, pix.y); 
                    if (dist < smallestDiff) { 
                        smallestDiff = dist; 
                        nearSeries = index; 
                    } 
                } 
                index--; 
            } 
        } 
        // The second pass turns the winning series position back into a pane, counting only series
        // in forward order.
        index = 0; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            try { 
                sp = (LGSeries) p; 
            } 
            catch (java.lang.ClassCastException e) { 
                sp = null; 
            } 
            if (sp != null) { 
                if ((nearSeries == index) &&  
                        ((smallestDiff < limit) || (limit == 0))) { 
                    result = sp; 
                    break; 
                }  
                index++; 
            } 
        } 
        return result; 
    } 

    /**
     * Picks the series whose nearest point is closest to x horizontally; y only takes part through
     * each series' own FindNearestPoint. index[0] receives that point's index. A series returning
     * -1 leaves xDiff at a value not below smallestDiff, so it cannot win. If nothing is within
     * 1000 pixels, the first series is returned with index 0. Null is returned only when there are
     * no series.
     */
    public LGSeries FindNearestPoint(int [] index, int x, int y) { 
        LGSeries result = null; 
        LGPixPoint pixPoint = new LGPixPoint(); 
        LGPane p; 
        int index2 = 0;  
        short seriesIndex = 0; 
        short nearSeries = 0; 
        double smallestDiff = 1000.0; 
        double xDiff = 1000.0; 
        index[0] = 0; 
        LGSeries sp; 
        ListIterator li; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            try { 
                sp = (LGSeries) p; 
            } 
            catch (java.lang.ClassCastException e) { 
                sp = null; 
            } 
            if (sp != null) { 
                index[0] = sp.FindNearestPoint(x, y); 
                if (index[0] != -1) { 
                    sp.GetPointLocation(index[0], pixPoint); 
                    xDiff = Math.abs(pixPoint.x - x); 
                } 
                // Strict < keeps the earliest series in list order on ties.
                if (xDiff < smallestDiff) { 
                    smallestDiff = xDiff; 
                    nearSeries = seriesIndex; 
                    index2 = index[0]; 
                } 
                seriesIndex++; 
            } 
        } 
        seriesIndex = 0; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            try { 
                sp = (LGSeries) p; 
            } 
            catch (java.lang.ClassCastException e) { 
                sp = null; 
            } 
            if (sp != null) { 
                if (nearSeries == seriesIndex) { 
                    index[0] = index2; 
                    result = sp; 
                    break; 
                }  
                seriesIndex++; 
            } 
        } 
        return result; 
    } 

    /**
     * For each series, reads its four bounds (xmin, xmax, ymin, ymax), replaces the x pair when
     * its axis 0 is thisAxis and the y pair when its axis 1 is thisAxis, then writes all four
     * back. Unaffected series are also written back, with their own values. A null axis does
     * nothing.
     */
    public void UpdateSeriesToAxisBounds(LGAxis thisAxis) {
        if (thisAxis == null){
            return;
        }
        LGPane p;
        LGSeries sp;
        double [] newbounds;
        double [] values;

        ListIterator li;
        li = paneList.listIterator();
        while (li.hasNext() == true){

            p = (LGPane) li.next();
            if (p instanceof LGSeries){
                newbounds=new double[4];
                sp = (LGSeries) p;
                sp.GetRealBounds(newbounds);
                if (sp.GetAxis(0).equals(thisAxis)){
                    values = new double[2];
                    values[0] = newbounds[0];
                    values[1] = newbounds[1];
                    thisAxis.GetRealBounds(values);
                    newbounds[0] = values[0];
                    newbounds[1] = values[1];
                }
                if (sp.GetAxis(1) == thisAxis){
                    values = new double[2];
                    values[0] = newbounds[2];
                    values[1] = newbounds[3];
                    thisAxis.GetRealBounds(values);
                    newbounds[2] = values[0];
                    newbounds[3] = values[1];
                }
                sp.SetRealBounds(newbounds[0],newbounds[1],
                        newbounds[2],newbounds[3]);

            }

        }

    }

    /**
     * Counts axis slots, not series, so a series with ap in both slots adds 2.
     */
    public short GetNumSeriesUsingAxis(LGAxis ap) { 
        short result = 0; 
        LGPane p; 
        LGSeries sp; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGSeries) { 
                sp = (LGSeries) p; 
                if (sp.GetAxis(0) == ap) { 
                    result++; 
                } 
                if (sp.GetAxis(1) == ap) { 
                    result++; 
                } 
            } 
        } 
        return result; 
    } 

    /**
     * Counts how many other series use each palette colour, comparing red, green and blue only,
     * and gives sp the least-used colour. Ties go to the lowest palette index. Example: counts
     * {2,0,0} give index 1.
     */
    public void SmartPickColor(LGSeries sp) { 
        short [] localColorArray = new short[sSmartColorArray.length]; 
        short lowest; 
        int winner = 0; 
        int i; 
        for (i = 0; i < sSmartColorArray.length; i++) { 
            localColorArray[i] = 0; 
        } 
        LGPane p; 
        LGSeries sp2; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if ((p instanceof LGSeries == true) && ((LGSeries) p != sp)) { 
                for (i = 0; i < sSmartColorArray.length; i++) { 
                    Color c; 
                    sp2 = (LGSeries) p; 
                    c = sp2.getPaneColor(); 
                    if ((c.getRed() == sSmartColorArray[i].getRed()) && 
                            (c.getGreen() == sSmartColorArray[i].getGreen()) && 
                            (c.getBlue() == sSmartColorArray[i].getBlue())) { 
                        localColorArray[i]++; 
                    } 
                } 
            } 
        } 
        lowest = localColorArray[0]; 
        for (i = 0; i < sSmartColorArray.length; i++) { 
            if (localColorArray[i] < lowest) { 
                lowest = localColorArray[i]; 
                winner = i;                  
            } 
        } 
        sp.setPaneColor(sSmartColorArray[winner]); 
    } 

    public void autoPickColor(LGSeries sp) {
    	// Lowercasing makes the substring tests below ignore case.
    	String sDesc = sp.m_HOBOseries.getSDesc().toLowerCase();
    	Color finalSeriesColor = Color.black;
    	
    	if (sDesc.indexOf( "temp") != -1) {
    	}
    	else if (sDesc.indexOf( "dew point") != -1) {
    	}
    	else if (sDesc.indexOf("rh") != -1) {
    	}
    	else if (sDesc.indexOf("pres") != -1) {
    	}
    	else if (sDesc.indexOf("intensity") != -1) {
    	}
    	else if (sDesc.indexOf( "wind speed") != -1) {
    	}
    	else if (sDesc.indexOf( "gust speed") != -1) {
    	}
    	else if (sDesc.indexOf( "solar rad") != -1) {
    	}
    	else if (sDesc.indexOf( "co2") != -1) {
    	}
    	else if (sDesc.indexOf( "rain") != -1) {
    	}
    	else if (sDesc.indexOf( "par") != -1) {
    	}
    	else if (sDesc.indexOf( "wind direction") != -1) {
    	}
    	else if (sDesc.indexOf( "soil moisture") != -1) {
    	}
    	else if (sDesc.indexOf( "leaf wetness") != -1) {
    	}
    	else if (sDesc.indexOf( "counts") != -1) {    		 
    	}
    	sp.setPaneColor(finalSeriesColor);
	}

	/**
	 * Same least-used choice as SmartPickColor over point types 0..11. Types outside that range
	 * are not counted, and ties go to the lower type. Example: counts {1,1,0,...} give type 2.
	 */
	public void SmartPickPointType(LGSeries sp) { 
        short [] pointTypeCountArray = new short[12]; 
        short lowest; 
        int winner = 0; 
        int i; 
        for (i = 0; i < 12; i++) { 
            pointTypeCountArray[i] = 0; 
        } 
        LGPane p; 
        LGSeries sp2; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if ((p instanceof LGSeries == true) && ((LGSeries) p != sp)) { 
                for (i = 0; i < 12; i++) { 
                	sp2 = (LGSeries) p;
                    if (sp2.mPointType == i) { 
                        pointTypeCountArray[i]++; 
                    } 
                } 
            } 
        } 
        lowest = pointTypeCountArray[0]; 
        for (i = 0; i < 12; i++) { 
            if (pointTypeCountArray[i] < lowest) { 
                lowest = pointTypeCountArray[i]; 
                winner = i;                  
            } 
        } 
        sp.mPointType = (short) winner; 
    } 

    /**
     * Returns the first axis in list order whose name equals shortName exactly, where findXorY 0
     * looks at top/bottom axes and 1 at left/right. For a horizontal LGAbsTimeAxis, findAbsTime
     * true skips type 0, false skips type 1, and type 1 must also have a start time exactly equal
     * to axisTime. Returns null when nothing matches.
     */
    public LGAxis FindAxisType(String shortName, 
            short findXorY, boolean findAbsTime, double axisTime) { 
        LGPane p; 
        LGAxis ap; 
        ListIterator li; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGAxis == true) { 
                ap = (LGAxis) p; 
                switch (ap.getLocation()) { 
                case 0: 
                case 2: 
                    try { 
                        LGAbsTimeAxis tp = (LGAbsTimeAxis) p; 
                        if ((findAbsTime == true) &&  
                                (tp.getType() == 0)) { 
                            // continue applies to the while loop, so it moves on to the next pane,
                            // not just out of the switch.
                            continue; 
                        } 
                        if ((findAbsTime == false) &&  
                                (tp.getType() == 1)) { 
                            continue; 
                        } 
                        if ((findAbsTime == true) &&  
                                (tp.getType() == 1)) { 
                            if (tp.getStartTime() != axisTime) { 
                                continue; 
                            } 
                        } 
                    } 
                    catch (java.lang.ClassCastException e) { 
                        e.printStackTrace(); 
                    } 
                    if ((findXorY == 0) &&  
                            (shortName.compareTo(ap.getName()) == 0)) { 
                        return ap; 
                    } 
                    break; 
                case 1: 
                case 3: 
                    if ((findXorY == 1) && (shortName.compareTo(ap.getName()) == 0)) { 
                        return ap; 
                    } 
                    break; 
                default:  
                    break; 
                } 
            } 
        } 
        return null; 
    } 

    /**
     * Same side selection as the name lookup, but matched on exact double equality of mUniqID.
     */
    public LGAxis FindAxisType(double uniqID, short findXorY) {
        LGPane p; 
        LGAxis ap; 
        ListIterator li; 
        li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGAxis == true) { 
                ap = (LGAxis) p; 
                switch (ap.getLocation()) { 
                case 0: 
                case 2: 
                	if ((findXorY == 0) && (uniqID == ap.mUniqID)) { 
                        return ap; 
                    } 
                    break; 
                case 1: 
                case 3: 
                	if ((findXorY == 1) && (uniqID == ap.mUniqID)) { 
                        return ap; 
                    } 
                    break; 
                default:  
                    break; 
                } 
            } 
        } 
        return null; 
    } 
        
    /**
     * Counts state series (special case 0) unless numStateSeries is given. Sets the lower bound to
     * -2 * count + 1 and the width to 2 * mNumStateSeries + 1; the 1.1 and -0.1 set first are
     * always overwritten. Example: mNumStateSeries 3 and 2 states used give -3..4.
     */
    public void SemiSmartPickStateBounds(double [] minmax, Integer numStateSeries) 
    { 
        int statesUsed = 0; 
        minmax[1] = 1.1; 
        minmax[0] = -0.1; 
        if (numStateSeries == null) 
        { 
            LGPane p; 
            LGSeries sp; 
            ListIterator li = paneList.listIterator(); 
            while (li.hasNext() == true) 
            { 
                p = (LGPane) li.next(); 
                if (p instanceof LGSeries) 
                { 
                    sp = (LGSeries) p; 
                    if (sp.GetSpecialCase(0) == true) 
                    { 
                        statesUsed++; 
                    } 
                } 
            } 
        } else { 
            statesUsed = numStateSeries; 
        } 
        int maxRange = 2 * mNumStateSeries + 1;         
        minmax[0] = -2 * statesUsed + 1; 
        minmax[1] = minmax[0] + maxRange; 
    } 

    /**
     * Counts series with special case 3 and picks a 40-wide window that slides down by one per
     * indicator, repeating every ten: 1 gives 0..40, 10 gives -9..31, and 11 gives 0..40 again.
     * With none, 0 % 10 is 0, so the result is -9..31 and the 0..2 set first is overwritten.
     */
    public void SemiSmartPickNamedEventBounds(double [] minmax) { 
        int pointIndicatorsUsed = 0; 
        minmax[0] = 0; 
        minmax[1] = 2; 
        LGPane p; 
        LGSeries sp; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGSeries) { 
                sp = (LGSeries) p; 
                if (sp.GetSpecialCase(3) == true) { 
                    pointIndicatorsUsed++; 
                } 
            } 
        } 
        switch (pointIndicatorsUsed % 10) { 
        case 1: 
            minmax[0] = 0; 
            minmax[1] = 40; 
            break; 
        case 2: 
            minmax[0] = -1; 
            minmax[1] = 39; 
            break; 
        case 3: 
            minmax[0] = -2; 
            minmax[1] = 38; 
            break; 
        case 4: 
            minmax[0] = -3; 
            minmax[1] = 37; 
            break; 
        case 5: 
            minmax[0] = -4; 
            minmax[1] = 36; 
            break; 
        case 6: 
            minmax[0] = -5; 
            minmax[1] = 35; 
            break; 
        case 7: 
            minmax[0] = -6; 
            minmax[1] = 34; 
            break; 
        case 8: 
            minmax[0] = -7; 
            minmax[1] = 33; 
            break; 
        case 9: 
            minmax[0] = -8; 
            minmax[1] = 32; 
            break; 
        case 0: 
            minmax[0] = -9; 
            minmax[1] = 31; 
            break; 
        default:  
            break; 
        } 
    } 

    /**
     * Each BuildSeriesGroup call makes a new group, so a group held by a caller stops tracking the
     * view after the next rebuild.
     */
    public SeriesGroup GetSeriesGroup() { 
        return mSeriesGroupP; 
    } 

    /**
     * Rebuilds the group from paneList, giving the series group indices 0..n-1 in list order. The
     * group takes the name of the last title in the list, or "" if there is none. With remapping
     * on, each column entry that held a series' old index gets its new one. Example: list [B(old
     * 1), A(old 0)] with columns {1,0} gives {0,1}, so each column still shows the same series.
     */
    public void BuildSeriesGroup(boolean updateColumnIds) { 
        int[] oldColumns = null;
        int[] newColumns = null;
        if (plotControl == null) {
            updateColumnIds = false;
        } else { 
            oldColumns = plotControl.getColumnIds();
            if (oldColumns == null) {
                updateColumnIds = false; 
            } 
            // One slot per series; a column whose old id matches no series keeps 0.
            newColumns = new int[GetNumSeries()];
        } 

        if (mSeriesGroupP != null) { 
             mSeriesGroupP = null; 
        } 
        
        mSeriesGroupP = new SeriesGroup(); 
        mSeriesGroupP.SetName("");

        LGPane p; 
        LGSeries sp;
        int nextSeriesId = 0;
        ListIterator li = paneList.listIterator();
        while (li.hasNext() == true) { 
            p = (LGPane) li.next();
            if (p instanceof LGSeries) { 
                sp = (LGSeries) p;
                mSeriesGroupP.AddSeries(sp);                
                if (updateColumnIds) { 
                    int oldId = sp.GetGroupIndex();
                    // Only the first column holding oldId is rewritten for each series.
                    for (int j=0; j<oldColumns.length; j++) {
                        if (oldColumns[j] == oldId) {
                            newColumns[j] = nextSeriesId;
                            break;
                        } 
                    }                 
                } 
                // The new index is assigned after the lookup above, which needs the old index.
                sp.SetGroupIndex(nextSeriesId++);             
            } 
            if (p instanceof LGTitle) { 
                LGTitle tp = (LGTitle) p; 
                mSeriesGroupP.SetName(tp.getName());                 
            } 
        } 
        if (updateColumnIds) {
            plotControl.setColumnIds(newColumns); 
        } 
    } 

    
    /**
     * Rewrites the first column equal to oldId; it changes the array returned by getColumnIds in
     * place and does not pass it back through setColumnIds.
     */
    protected void updateColumnId(int oldId, int newId) { 
        int[] columns = plotControl.getColumnIds();
        if (columns == null) {
            return;
        } 
        for (int i=0; i<columns.length; i++) {
            if (columns[i] == oldId) {
                columns[i] = newId;
                return;
            } 
        }        
    } 
    
    /**
     * Drops every entry equal to rCol and lowers each higher entry by one so the ids stay
     * contiguous. Example: {2,0,1} with rCol 0 gives {1,0}.
     */
    protected void removeColumnId(int rCol) { 
        int[] columns = plotControl.getColumnIds();
        if (columns == null) {
            return;
        } 
        int[] newColumns = new int[GetNumSeries()];
        int j=0;
        for (int i=0; i<columns.length; i++) {
            if (columns[i] == rCol) {
            } else {
                if (columns[i] > rCol) { 
                    newColumns[j] = columns[i]-1;
                } else { 
                    newColumns[j] = columns[i];
                } 
                j++; 
            }
        }
        plotControl.setColumnIds(newColumns);
    } 
    
    /**
     * Union of the base bounds of series using ap: the y pair (indices 2, 3) for axis slot 1 and
     * the x pair (0, 1) for slot 0. The result is then widened by 0.00001 on each side. With no
     * attached series it is -0.00001..0.00001. Example: y ranges 0..10 and 5..20 give
     * -0.00001..20.00001.
     */
    public void UnionAttachedSeries(LGAxis ap, double [] minmax) { 
        double [] tempRect = new double[4];
        boolean initialized = false; 
        minmax[0] = 0.0; 
        minmax[1] = 0.0; 
        LGPane p; 
        LGSeries sp; 
        ListIterator li = paneList.listIterator();
        while (li.hasNext() == true) {
            p = (LGPane) li.next();
            if (p instanceof LGSeries) {
                sp = (LGSeries) p; 
                sp.GetRealBaseBounds(tempRect); 
                if (ap == sp.GetAxis(1)) { 
                    if (initialized == false) { 
                        initialized = true; 
                        minmax[0] = tempRect[2]; 
                        minmax[1] = tempRect[3]; 
                    } else { 
                        if (minmax[0] > tempRect[2]) {  
                            minmax[0] = tempRect[2];  
                        } 
                        if (minmax[1] < tempRect[3]) {  
                            minmax[1] = tempRect[3]; 
                        } 
                    } 
                } 
                if (ap == sp.GetAxis(0)) { 
                    if (initialized == false) { 
                    	minmax[0] = tempRect[0];
                    	minmax[1] = tempRect[1];
                        initialized = true; 
                    } else { 
                        if (minmax[0] > tempRect[0]) { 
                        	minmax[0] = tempRect[0]; 
                        } 
                        if (minmax[1] < tempRect[1]) { 
                        	minmax[1] = tempRect[1]; 
                        } 
                    } 
                } 
            } 
        } 
        minmax[0] -= 0.00001; 
        minmax[1] += 0.00001; 
    } 

    /**
     * Fits every axis to its attached data, smart-scales it, sets it and pushes the new bounds to
     * the series. minmax is reused across axes but reset inside UnionAttachedSeries.
     */
    public void UnionAll() { 
        LGPane p; 
        LGAxis ap; 
        double [] minmax = new double[2]; 
        minmax[0] = 0.0; 
        minmax[1] = 0.0; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGAxis) { 
                ap = (LGAxis) p; 
                UnionAttachedSeries(ap, minmax); 
                if (ap instanceof LGAbsTimeAxis) { 
                    // Takes back the 0.00001 padding before time scaling; value axes keep it.
                    minmax[0] += 0.00001; 
                    minmax[1] -= 0.00001; 
                    ULGMarker.SmartScaleTime(minmax); 
                } 
                if (ap instanceof LGValueAxis) { 
                    ULGMarker.SmartScaleValue(minmax); 
                } 
                ap.SetRealBounds(minmax[0], minmax[1]); 
                UpdateSeriesToAxisBounds(ap); 
            } 
        } 
    } 

    
    /**
     * Like UnionAll, but rescales each axis from its current bounds instead of the data. A time
     * axis is first shrunk by 0.00001 at each end.
     */
    public void SmartScaleAll() { 
        LGPane p; 
        LGAxis ap; 
        double [] minmax = new double [2]; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGAxis) { 
                ap = (LGAxis) p;
                ap.GetRealBounds(minmax); 
                if (ap instanceof LGAbsTimeAxis) { 
                    minmax[0] += 0.00001; 
                    minmax[1] -= 0.00001; 
                    ULGMarker.SmartScaleTime(minmax); 
                } 
                if (ap instanceof LGValueAxis) { 
                    ULGMarker.SmartScaleValue(minmax); 
                } 
                ap.SetRealBounds(minmax[0], minmax[1]); 
                UpdateSeriesToAxisBounds(ap); 
            } 
        } 
    } 

    /**
     * axisType 0 picks top (0) only when top has fewer border panes than bottom, so ties go to
     * bottom (2). Any other axisType picks right (3) when right has no more panes than left, else
     * left (1). An empty view gives 2 and 3.
     */
    public int SmartPickLocation(int axisType) { 
        int result = 0; 
        if (axisType == 0) { 
            if (GetNumBorderItems(0) < GetNumBorderItems(2)) { 
                result = 0; 
            } else { 
                result = 2; 
            } 
        } else { 
            if (GetNumBorderItems(3) <= GetNumBorderItems(1)) { 
                result = 3; 
            } else { 
                result = 1; 
            } 
        } 
        return result; 
    } 

    /**
     * Moves the last legend and the last title found to the front of the list when on top or left,
     * and to the end when on bottom or right. Given the stacking order in SetPixelBounds, that
     * puts each one outermost on its side. The title is moved after the legend, so on a shared
     * side the title ends up outside the legend.
     */
    public void UpdateLocations() { 
        LGPane p; 
        LGLegend lp = null;
        LGTitle tp = null;  
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGLegend) { 
                lp = (LGLegend) p; 
            } 
            if (p instanceof LGTitle) { 
            	tp = (LGTitle) p; 
            } 
        } 
        if (lp != null) { 
            if ((lp.getLocation() == 0) ||  
                    (lp.getLocation() == 1)) { 
                paneList.remove(lp); 
                paneList.add(0, lp); 
            } 
            if ((lp.getLocation() == 3) ||  
                    (lp.getLocation() == 2)) { 
                paneList.remove(lp); 
                paneList.add(lp); 
            } 
        } 
        if (tp != null) { 
            if ((tp.getLocation() == 0) ||  
                    (tp.getLocation() == 1)) { 
                paneList.remove(tp); 
                paneList.add(0, tp); 
            } 
            if ((tp.getLocation() == 3) ||  
                    (tp.getLocation() == 2)) { 
                paneList.remove(tp); 
                paneList.add(tp); 
            } 
        } 
    } 

    /**
     * Reads the series group, not paneList, so it reflects the last BuildSeriesGroup.
     */
    public boolean GetPointIndicatorFlag() { 
        LGSeries sp;
        for (int i=0; i<mSeriesGroupP.GetNumSeries(); i++) { 
            sp = mSeriesGroupP.GetSeriesAtIndex(i);
            if (sp.mPointIndicator == true) { 
                return true; 
            } 
        } 
        return false; 
    } 

    public void ClearPointIndicators() { 
        for (int i=0; i<mSeriesGroupP.GetNumSeries(); i++) { 
        	LGSeries sp = mSeriesGroupP.GetSeriesAtIndex(i);
            if (sp != null) {              
                sp.mPointIndicator = false; 
                // Crosshair tag 0 is removed together with the indicator flag.
                sp.RemoveCrosshairTag(0);
            } 
        }         
    } 
    
    /**
     * Turns off statistics and bars on every axis, then hides the statistics pane through
     * plotControl, which must be set.
     */
    public void clearStatsFlags() {        
    	LGPane p; 
        LGAxis ap; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGAxis) { 
                ap = (LGAxis) p; 
                ap.setStatsFlag(false); 
                ap.setStatsShowBars(false); 
            } 
        } 
        plotControl.plotManager.hideStatsPane();
    } 
    /**
     * Each label attached to sp is detached and left floating at its anchor pixel position, with
     * the value hidden and the point index reset to 0. sp must not be null.
     */
    public void freeLabels(LGSeries sp) { 
        LGPane p; 
        LGLabel lp; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
            if (p instanceof LGLabel) { 
                lp = (LGLabel) p; 
                if ((lp.GetSeries() != null) && sp.equals(lp.GetSeries()) ){
                    lp.SetSeries(null); 
                    lp.setFreeFloat(true);
                    lp.setFreeFloatLocationInPix(lp.anchorX, lp.anchorY);   
                    lp.setShowValue(false);
                    lp.setPointIndex(0);
                } 
            } 
        }         
    } 
    
    /**
     * Returns the column 0 value at the selected point of the first series in group order that has
     * an indicator, or 0.0 when none does.
     */
    public double GetPointIndicatorTime() { 
        LGSeries sp;
        for (int i=0; i<mSeriesGroupP.GetNumSeries(); i++) {
            sp = mSeriesGroupP.GetSeriesAtIndex(i);
            if (sp.mPointIndicator == true) { 
                return sp.GetValueAtIndex(sp.mSelectedPoint,0);
            } 
        } 
        return 0.0; 
    } 

    public void setLegendVisible(boolean b) {
        // Flag and each legend's mHidden are both set so they stay in step.
        mShowLegend = b;
        LGPane p; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
             if (p instanceof LGLegend) {
                 ((LGLegend) p).mHidden = !b; 
             } 
        } 
    } 

    public boolean isShowLegend() {
		return mShowLegend;
	}

    public void setTitleVisible(boolean b) {
        // Flag and each title's mHidden are both set so they stay in step.
        mShowTitle = b;
        LGPane p; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
             if (p instanceof LGTitle) {
                 ((LGTitle) p).mHidden = !b; 
             } 
        } 
    } 
    
    public boolean isShowTitle() {
		return mShowTitle;
	}

	/**
	 * Runs the view's own setup and then each child's, in list order, with the same Graphics2D.
	 */
	public void InitNonSerialized(Graphics2D gp) { 
        super.InitNonSerialized(gp); 
        LGPane p; 
        ListIterator li = paneList.listIterator(); 
        while (li.hasNext() == true) { 
            p = (LGPane) li.next(); 
             p.InitNonSerialized(gp);  
        } 
    } 
    
    protected void setPlotControl(PlotControl plotControl) { 
        this.plotControl = plotControl;
    } 

    protected PlotControl getPlotControl() { 
        return this.plotControl;
    } 
    
    /**
     * col is a position in the current series group, which matches the group index that
     * BuildSeriesGroup gave that series.
     */
    public String getTimeZoneID(int col)
    {
        SeriesGroup sg=this.GetSeriesGroup();
        LGSeries series=null;
        try
        {
            series=sg.GetSeriesAtIndex(col);
        }
        catch(IndexOutOfBoundsException iobe){
            // An out-of-range column falls back to the ID of the JVM default zone.
            return TimeZone.getDefault().getID();
        }
        
        return series.getTimeZoneID();
    }
}
