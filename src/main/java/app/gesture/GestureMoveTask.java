/*
 * Feeds one touch point to every registered gesture and advances each gesture's stroke matching.
 * run walks owner.pages and skips any PagingGesture that is disabled or finished. For the rest, it
 * records the first point, then compares later movement with the AngleRange at pageIndex. That
 * comparison either extends the current stroke, opens the next stroke, or abandons the gesture by
 * setting pageIndex to pages.size(). It mutates each gesture's lastPoint, angle, pageIndex and
 * active fields and the ranges' enabled flags, so points must arrive in touch order.
 */
package app.gesture;

import android.graphics.Rect;

import com.seldetra.common.Point2F;

import java.util.Iterator;

public final class GestureMoveTask implements Runnable
{
    public final PagerTouchHandler owner;
    public final Point2F point;
    public final long time;
    public final Rect bounds;
    public final Rect inset;

    public GestureMoveTask(PagerTouchHandler pagerTouchHandler, Point2F point2f, long time, Rect rect, Rect rect1)
    {
        owner = pagerTouchHandler;
        point = point2f;
        this.time = time;
        bounds = rect;
        inset = rect1;
    }

    @Override
    public final void run()
    {
        PagingGesture pagingGesture;
        Point2F point2f;
        AngleRange angleRange;
        double direction;
        Iterator iterator = owner.pages.iterator();
        while(iterator.hasNext()) {
            pagingGesture = (PagingGesture)iterator.next();

            if(pagingGesture.enabled) {

                // A pageIndex at or past the end marks a gesture that has completed or been
                // abandoned; it ignores further moves.
                if(pagingGesture.pageIndex >= pagingGesture.pages.size())
                    continue;
                // The first point of a touch only seeds the start time, start point and last
                // point.
                if(pagingGesture.lastPoint == null) {
                    pagingGesture.startTime = this.time;
                    pagingGesture.startPoint = this.point;
                    pagingGesture.lastPoint = this.point;
                } else {
                    point2f = new Point2F(this.point);
                    // Movement is measured from lastPoint, which only moves when a stroke accepts
                    // a point, so small steps add up until one crosses a threshold.
                    point2f.subtract(pagingGesture.lastPoint);

                    // a small movement only re-checks the trigger position
                    if(point2f.isWithinRadius(pagingGesture.gestureDeadzone / 4.0F)) {
                        // For example, with gestureDeadzone 40, any move within 10 of lastPoint
                        // lands here and only refreshes active, once pageIndex reaches
                        // defaultIndex.
                        if(!pagingGesture.active && pagingGesture.pageIndex >= pagingGesture.defaultIndex)
                            pagingGesture.active = pagingGesture.isActiveAt(this.point, bounds, inset);
                    }
                    else {
                        // 6.283185307179586 is 2π, so direction is the movement angle subtracted
                        // from a full turn.
                        direction = 6.283185307179586 - point2f.getAngle();

                        // still following the current stroke
                        if(pagingGesture.pageIndex >= 0) {
                            angleRange = (AngleRange)pagingGesture.pages.get(pagingGesture.pageIndex);
                            double baseAngle = pagingGesture.angle;
                            if(angleRange.enabled) {
                                // Wildcard ranges are matched relative to the gesture's base angle
                                // from its first stroke; other ranges use the absolute direction.
                                double relative = !angleRange.isWildcard() ? direction : PagingGesture.normalizeAngle(direction - baseAngle);
                                boolean stillMatches = angleRange.matches(relative, false);
                                if(!stillMatches) {
                                    angleRange.enabled = false;
                                    // On a miss the range is disabled, but the move can still
                                    // count if start is non-negative and the direction lies
                                    // between start and end, taken relative to the base angle when
                                    // pending is set.
                                    stillMatches = angleRange.start >= 0.0D && AngleRange.containsAngle(angleRange.start, angleRange.pending ? PagingGesture.normalizeAngle(direction - baseAngle) : direction, angleRange.end);
                                }
                                if(stillMatches) {
                                    pagingGesture.lastPoint = this.point;

                                    if(pagingGesture.pageIndex == 0) {
                                        Point2F fromStart = new Point2F(this.point);
                                        fromStart.subtract(pagingGesture.startPoint);
                                        // During the first stroke, the base angle is recomputed
                                        // from startPoint to the current point, so it follows the
                                        // whole first stroke rather than the latest step.
                                        pagingGesture.angle = 6.283185307179586 - fromStart.getAngle();
                                    }

                                    if(pagingGesture.pageIndex >= pagingGesture.defaultIndex)
                                        pagingGesture.active = pagingGesture.isActiveAt(this.point, bounds, inset);
                                    continue;
                                }
                            }
                        }

                        // A miss that is still within the full dead zone waits for more movement
                        // instead of ending the gesture.
                        if(point2f.isWithinRadius(pagingGesture.gestureDeadzone)) {
                            continue;
                        }

                        // begin the next stroke, or give up the gesture
                        if(++pagingGesture.pageIndex < pagingGesture.pages.size() && (pagingGesture.active || (this.time - pagingGesture.startTime) <= pagingGesture.timeout)) {
                            angleRange = (AngleRange)pagingGesture.pages.get(pagingGesture.pageIndex);
                            double baseAngle = pagingGesture.angle;
                            // The new range is tested with the second argument true, unlike the
                            // false used when continuing a stroke.
                            if(angleRange.matches(angleRange.isWildcard() ? PagingGesture.normalizeAngle(direction - baseAngle) : direction, true)) {
                                angleRange.enabled = true;
                                pagingGesture.lastPoint = this.point;
                                int index = pagingGesture.pageIndex;
                                if(index == 0) {
                                    // The first stroke fixes the base angle from this step's
                                    // direction.
                                    pagingGesture.angle = direction;
                                }
                                if(index >= pagingGesture.defaultIndex)
                                    pagingGesture.active = pagingGesture.isActiveAt(this.point, bounds, inset);
                                continue;
                            } else {
                                // Setting pageIndex to pages.size() stops matching for this
                                // gesture until its fields are reset.
                                pagingGesture.pageIndex = pagingGesture.pages.size();
                            }
                        } else {
                            pagingGesture.pageIndex = pagingGesture.pages.size();
                        }
                        // An abandoned gesture is never left active.
                        pagingGesture.active = false;
                    }
                }
            }
        }

    }
}
