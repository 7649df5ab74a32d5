/*
 * Tooltip drawable that draws a shape with a pointer marker and a centred text label, scaled
 * around a pivot and shifted sideways to stay inside displayFrame. onBoundsChange rebuilds the
 * shape's edge from createMarkerEdge, while draw recomputes calculatePointerOffset on every call.
 * Both read displayFrame, locationOnScreenX and layoutMargin, so changes to those reach the marker
 * only at the next bounds change. Intrinsic size comes from the text paint, the padding and the
 * minimum sizes.
 */
package app.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import app.animation.AnimationHelper;
import app.shape.CornerOffsetModel;
import app.shape.CornerTreatment;
import app.shape.ShapeAppearanceBuilder;
import app.shape.ShapeAppearanceModel;
import app.shape.ShapeDrawableBase;
import app.text.TextDrawableDelegate;
import app.text.TextDrawableHelper;

public final class TooltipDrawable extends ShapeDrawableBase implements TextDrawableDelegate {
   public final Paint.FontMetrics fontMetrics;
   public final TextDrawableHelper textDrawableHelper;
   public final AnimationHelper animationHelper;
   public final Rect displayFrame;
   /**
    * With null text only the shape is drawn, and the text counts as zero width.
    */
   public CharSequence text;
   public final Context context;
   public int minWidth;
   public int padding;
   public int arrowSize;
   public int layoutMargin;
   public int locationOnScreenX;
   public int minHeight;
   /**
    * Scale factors and the vertical pivot used by draw; the pivot is a fraction of the bounds
    * height. The defaults of 1, 1 and 0.5 leave the drawing unscaled.
    */
   public float tooltipScaleX;
   public float tooltipScaleY;
   public float tooltipPivotY;
   /**
    * Multiplied by 255 for the label alpha, so 0.5 gives 127.
    */
   public float labelOpacity;

   public TooltipDrawable(Context context, int defStyleRes) {
      super(context, null, 0, defStyleRes);
      this.fontMetrics = new Paint.FontMetrics();
      this.textDrawableHelper = new TextDrawableHelper(this);
      this.animationHelper = new AnimationHelper(2, this);
      this.displayFrame = new Rect();
      this.tooltipScaleX = 1.0F;
      this.tooltipScaleY = 1.0F;
      this.tooltipPivotY = 0.5F;
      this.labelOpacity = 1.0F;
      this.context = context;
      TextPaint textPaint = this.textDrawableHelper.textPaint;
      // Centred alignment lets draw pass the bounds' centre x as the text's x position.
      textPaint.density = context.getResources().getDisplayMetrics().density;
      textPaint.setTextAlign(Paint.Align.CENTER);
   }

   @Override
   public final void draw(Canvas canvas) {
      canvas.save();
      float pointerOffset = this.calculatePointerOffset();
      double arrow = (double)this.arrowSize;
      double sqrt = Math.sqrt(2.0D);
      double arrowSize = (double)this.arrowSize;
      // Scaling is applied around the horizontal centre and at tooltipPivotY of the height, before
      // the translation.
      canvas.scale(this.tooltipScaleX, this.tooltipScaleY, this.getBounds().left + this.getBounds().width() * 0.5F, this.getBounds().top + this.getBounds().height() * this.tooltipPivotY);
      // Shifts horizontally by the pointer offset and upward by sqrt(2)·arrowSize − arrowSize;
      // with arrowSize 10 that is about 4.14 pixels.
      canvas.translate(pointerOffset, (float)-(sqrt * arrow - arrowSize));
      super.draw(canvas);
      if(this.text != null) {
         Rect bounds = this.getBounds();
         float centerY = (float)bounds.centerY();
         TextDrawableHelper helper = this.textDrawableHelper;
         helper.textPaint.getFontMetrics(this.fontMetrics);
         Paint.FontMetrics metrics = this.fontMetrics;
         // Baseline that centres the text vertically. Ascent is negative, so centerY 50 with
         // ascent −20 and descent 6 gives 50 − (−14 / 2) = 57.
         int baseline = (int)(centerY - (metrics.descent + metrics.ascent) / 2.0F);
         TextPaint textPaint = helper.textPaint;
         // The opacity is set after the text appearance updates the paint, so labelOpacity is the
         // alpha that gets drawn; without a text appearance the paint keeps its alpha.
         if(helper.textAppearance != null) {
            textPaint.drawableState = this.getState();
            helper.textAppearance.updateDrawState(this.context, textPaint, helper.fontCallback);
            textPaint.setAlpha((int)(this.labelOpacity * 255.0F));
         }

         CharSequence text = this.text;
         canvas.drawText(text, 0, text.length(), (float)bounds.centerX(), (float)baseline, textPaint);
      }

      // Restoring undoes the scale and shift, so later drawing on the canvas is unaffected.
      canvas.restore();
   }

   @Override
   public final int getIntrinsicHeight() {
      // Height is the text size or minHeight, whichever is larger.
      return (int)Math.max(this.textDrawableHelper.textPaint.getTextSize(), (float)this.minHeight);
   }

   @Override
   public final int getIntrinsicWidth() {
      // Width is twice the padding plus the text width, but at least minWidth: padding 8, text
      // width 40 and minWidth 32 give 56.
      float horizontalPadding = (float)(this.padding * 2);
      CharSequence text = this.text;
      float textWidth;
      if(text == null) {
         textWidth = 0.0F;
      } else {
         textWidth = this.textDrawableHelper.getTextWidth(text.toString());
      }

      return (int)Math.max(horizontalPadding + textWidth, (float)this.minWidth);
   }

   @Override
   public final void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // The marker edge depends on the bounds, so the shape model is rebuilt with a fresh edge on
      // every bounds change, using the offset fields as they stand at that moment.
      ShapeAppearanceModel model = drawableState.shapeAppearanceModel;
      ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder(model);
      builder.edgeTreatment = this.createMarkerEdge();
      this.setShapeAppearanceModel(new ShapeAppearanceModel(builder));
   }

   // Horizontal shift that keeps the tooltip inside the display frame.
   public final float calculatePointerOffset() {
      int offset;
      // Right overflow is checked first. With frame right 1080, bounds right 300, screen x 800 and
      // margin 16 the value is −36, so the tooltip shifts 36 left. Otherwise a positive left
      // overflow shifts it right, and a fit gives 0.
      if(this.displayFrame.right - this.getBounds().right - this.locationOnScreenX - this.layoutMargin < 0) {
         offset = this.displayFrame.right - this.getBounds().right - this.locationOnScreenX - this.layoutMargin;
      } else {
         if(this.displayFrame.left - this.getBounds().left - this.locationOnScreenX + this.layoutMargin <= 0) {
            return 0.0F;
         }

         offset = this.displayFrame.left - this.getBounds().left - this.locationOnScreenX + this.layoutMargin;
      }

      return (float)offset;
   }

   // Marker edge whose offset is clamped so the arrow stays within the drawable's width.
   public final CornerOffsetModel createMarkerEdge() {
      // Negated so the marker moves opposite to the shift draw applies. Example: width 100 and
      // arrowSize 10 give a limit of (100 − 14.14) / 2 ≈ 42.93, so an offset of 60 becomes 42.93
      // while 36 stays 36.
      float offset = -this.calculatePointerOffset();
      double width = (double)this.getBounds().width();
      double arrow = (double)this.arrowSize;
      double sqrt = Math.sqrt(2.0D);
      float maxOffset = (float)(width - sqrt * arrow) / 2.0F;
      float clamped = Math.min(Math.max(offset, -maxOffset), maxOffset);
      return new CornerOffsetModel(new CornerTreatment(this.arrowSize), clamped);
   }
}
