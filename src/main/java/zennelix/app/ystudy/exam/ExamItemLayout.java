/*
 * Vertical white container that draws a rounded teal outline around its children. It also draws a
 * small upward arrow on the top edge, placed at the horizontal fraction set by setMul.
 */
package zennelix.app.ystudy.exam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class ExamItemLayout extends LinearLayout {

	private Paint paint, whitePaint;
	private int padding, margin;
	private float lineWidth, mul;

	public ExamItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
				.getDisplayMetrics());

		mul = 0.5f;

		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources()
				.getDisplayMetrics());

		lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
				.getDisplayMetrics());

		setOrientation(LinearLayout.VERTICAL);
		// The 15dp top padding leaves room above the outline for the arrow; with no bottom
		// padding, the outline runs to the bottom edge minus one line width.
		setPadding(margin, padding, margin, 0);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF02C7AF);
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Paint.Style.STROKE);

		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);
		// The white stroke is wider so it fully covers the outline segment under the arrow base.
		whitePaint.setStrokeWidth(lineWidth * 1.5f);
		whitePaint.setStyle(Paint.Style.STROKE);

		setBackgroundColor(Color.WHITE);
	}

	public void setMul(float mul) {
		this.mul = mul;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF rectF = new RectF(lineWidth + margin, padding, getWidth() - lineWidth - margin, getHeight() - lineWidth);
		canvas.drawRoundRect(rectF, padding, padding, paint);

		// A mul of zero or less draws no arrow. Example: width 600px and mul 0.5 put the tip at
		// x=300 on the top edge, with the base spanning padding/2 on each side at y=padding; the
		// white line then erases the outline there so the arrow opens into the box.
		if (mul > 0) {
			Path path = new Path();
			path.moveTo(getWidth() * mul - padding / 2, padding);
			path.lineTo(getWidth() * mul, 0);
			path.lineTo(getWidth() * mul + padding / 2, padding);
			canvas.drawPath(path, paint);

			Path path2 = new Path();
			path2.moveTo(getWidth() * mul - padding / 2 + lineWidth / 1.5f, padding);
			path2.lineTo(getWidth() * mul + padding / 2 - lineWidth / 1.5f, padding);
			canvas.drawPath(path2, whitePaint);
		}
	}

}
