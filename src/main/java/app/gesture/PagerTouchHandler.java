/*
 * Receives raw touch events for paging gestures and passes each accepted one to a background
 * executor as a GestureMoveTask. On the first event of a touch, it disables each gesture in pages
 * whose canTrigger rejects the start point. A second pointer sets consumed, after which every
 * event is dropped. initialized and consumed are never reset in this class, and pages must be
 * assigned before the first event. Construction queues a setup task on the executor and registers
 * a GestureUpdateTask with the EventBus.
 */
package app.gesture;

import android.graphics.Rect;
import android.view.MotionEvent;

import util.BackgroundExecutor;

import app.browser.overlay.OverlayLayer;
import app.events.EventBus;
import app.http.AppUtils;
import app.media.AppController;
import app.media.Constants;
import app.ui.DispatchRunnable;

import com.seldetra.common.Point2F;

import java.util.ArrayList;

//ページ切り替えジェスチャーのタッチ入力を処理する
public final class PagerTouchHandler {
    public static final AppController controller = AppController.INSTANCE;
    public static final int tapSlop = AppUtils.dpToPx(50);
    public static final int flingSlop = AppUtils.dpToPx(35);
    public static final int edgeWidth = AppUtils.dpToPx(84);
    public static final int edgeHitSlop = AppUtils.dpToPx(50);
    public static final int minSwipe = AppUtils.dpToPx(30);
    public static final int maxSwipe = AppUtils.dpToPx(80);
    public static String getPrimaryGesture() { return Constants.defaultInstance.edgeGestureAction.getValue(); }           //primary gestureの設定値を取得
    public static String getSecondaryGesture() { return Constants.defaultInstance.horizontalGestureAction.getValue(); }       //secondary gestureの設定値を取得
    /**
     * For example, with the window's left and top at 0, a point at (30, 15) sums to 45 and is
     * inside a slot of 50.
     */
    public static boolean isNearEdge(Point2F point, Rect window, boolean isLeft, boolean isTop, int slot) {    //指定した角からのマンハッタン距離が許容値以内かどうか
        final int startX = isLeft ? window.left : window.right;
        final int startY = isTop ? window.top : window.bottom;
        return Math.abs(point.x - startX) + Math.abs(point.y - startY) <= slot;
    }

    //変数
    public final BackgroundExecutor dispatcher;
    public ArrayList<PagingGesture> pages;
    public boolean initialized;
    public boolean consumed;

    //コンストラクタ[イニシャライザ]
    public PagerTouchHandler(OverlayLayer container) {
        this.initialized = false;
        this.consumed = false;
        this.dispatcher = new BackgroundExecutor();
        dispatcher.execute(new DispatchRunnable(this, container, 14, false));
        EventBus bus = EventBus.instance;
        bus.listeners.add(new GestureUpdateTask(this, 0));
    }

    //メソッド:タッチ入力を処理する
    public final void onTouchEvent(MotionEvent event, Rect layout, Rect ins) {
        //ローカル値の準備
        if(consumed) return;
        // consumed is set before any dispatch, so even the event that brings the second pointer is
        // dropped.
        if(event.getPointerCount() > 1) { consumed = true; return; }                        //マルチタッチになった場合は以降のイベントを無視する
        // Raw screen coordinates are used because they are compared against window rectangles, not
        // view-local positions.
        final Point2F point = new Point2F(event.getRawX(), event.getRawY());                 //画面上の座標
        final long t = event.getEventTime();                                                //時間値を取得
        // Because of the copy, later changes the caller makes to its Rect don't reach canTrigger
        // or the queued task.
        ins = new Rect(ins);                                                                //レクタングルのコピーを作成

        //タッチ開始の初期化
        if(!initialized) {
            initialized = true;
            for(final PagingGesture gesture : pages) {
                if(!gesture.canTrigger(point, ins)) {   //開始できないジェスチャーは無効化する
                    // A pageIndex equal to pages.size() points past the last range, which is how a
                    // gesture is shut out for this touch.
                    gesture.pageIndex = gesture.pages.size();
                }
            }
        }

        //タッチイベントを発行
        dispatcher.execute(new GestureMoveTask(this, point, t, layout, ins));
    }
}
