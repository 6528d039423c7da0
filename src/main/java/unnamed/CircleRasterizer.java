/*
 * Draws the ellipse that fills a rectangle with the integer midpoint method, one step per advance
 * call, keeping all progress in fields until advance returns true. The constructor picks the
 * starting phase from the size. Each advance updates the decision values and the x/y offsets.
 * fillCorners turns the offsets into four mirrored points and notices when y reaches the centre
 * row.
 */
package unnamed;

/**
 * Walks the outline of the ellipse inscribed in a rectangle, one step per call,
 * yielding its four mirrored corner points.
 */
public final class CircleRasterizer {
	private static int STATE_FIRST = 1;
	private static int STATE_SECOND = 2;
	private static int STATE_INIT = 3;
	private static int STATE_DONE = 4;
	
	private int radiusX;
	private int radiusY;
	private long radiusXSq;
	private long radiusYSq;
	private long radiusSq;
	private int phase;
	private int xVal;
	private int yVal;
	private int adjustX;
	private int adjustY;
	private Point origin;
	private long errorA;
	private long errorB;
	
	public CircleRasterizer(Rect bounds) {
		this.origin = new Point();
		
		int width = bounds.measureWidth();
		int height = bounds.measureHeight();
		
		// Odd and even sizes share one radius: width 7 gives radiusX 3 and adjustX 0, while width
		// 8 gives radiusX 3 and adjustX 1. The right and bottom points then sit one pixel further
		// out, so the span still covers 0 to 7.
		this.radiusX = width - 1 >> 1;
		this.radiusY = height - 1 >> 1;
		this.adjustX = width + 1 & 1;
		this.adjustY = height + 1 & 1;
		this.origin.setPosition(bounds.left, bounds.top);
		this.xVal = 0;
		this.yVal = this.radiusY;
		this.radiusXSq = this.radiusX * this.radiusX;
		this.radiusYSq = this.radiusY * this.radiusY;
		this.radiusSq = this.radiusXSq * this.radiusYSq;
		// Starting decision value for the x-stepping region, where y drops only once the value is
		// non-negative; with radii 3 and 2 it is 4 - 18 + 4 = -10.
		this.errorA = this.radiusYSq - this.radiusXSq * this.radiusY + (this.radiusXSq >> 1);
		
		// Empty rectangles go straight to the finishing state, and shapes two pixels thin or less
		// take the straight-line walk. All others start at phase 0, which emits the top point
		// first.
		if (width <= 0 || height <= 0) {
			this.phase = CircleRasterizer.STATE_INIT;
		} else if (width <= 2 || height <= 2) {
			this.phase = CircleRasterizer.STATE_DONE;
		} else if (this.radiusX + this.adjustX == 0 || this.radiusY + this.adjustY == 0) {
			this.phase = CircleRasterizer.STATE_INIT;
		} else {
			this.phase = 0;
		}
	}
	
	/**
	 * Writes the four points for the current step and returns true once the outline is finished;
	 * the points are written on the final call as well.
	 */
	public final boolean advance(Point tl, Point tr, Point bl, Point br) {
		boolean complete = false;
		
		if (this.phase == CircleRasterizer.STATE_FIRST) {
			if (this.errorA < 0L) {
				this.errorA += this.radiusYSq * ((this.xVal << 1) + 3);
			} else if (this.yVal > 0) {
				this.errorA += this.radiusYSq * ((this.xVal << 1) + 3) + this.radiusXSq * (2 - (this.yVal << 1));
				--this.yVal;
			}
			
			++this.xVal;
			complete = this.fillCorners(tl, tr, bl, br);
			
			// Reaching y = 0 before x has covered the radius keeps the walk stepping along the
			// centre row instead of finishing.
			if (this.phase == CircleRasterizer.STATE_INIT && this.xVal < this.radiusX) {
				this.phase = CircleRasterizer.STATE_FIRST;
				complete = false;
			}
			else if (this.radiusXSq * this.yVal <= this.radiusYSq * (this.xVal + 1) && !complete) {
				this.phase = CircleRasterizer.STATE_SECOND;
				this.errorB = -this.radiusSq + this.radiusYSq * this.xVal * this.xVal + this.radiusXSq * (this.yVal - 1) * (this.yVal - 1);
			}
			
			return complete;
		} else if (this.phase == CircleRasterizer.STATE_SECOND) {
			if (this.errorB < 0L) {
				this.errorB += this.radiusYSq * ((this.xVal << 1) + 2) + this.radiusXSq * (3 - (this.yVal << 1));
				++this.xVal;
			} else {
				this.errorB += this.radiusXSq * (3 - (this.yVal << 1));
			}
			
			--this.yVal;
			complete = this.fillCorners(tl, tr, bl, br);
			return complete;
		} else if (this.phase == CircleRasterizer.STATE_DONE) {
			complete = this.fillCorners(tl, tr, bl, br);
			
			if (this.radiusX == 0) {
				--this.yVal;
			} else {
				++this.xVal;
				if (this.xVal > this.radiusX + this.adjustX) {
					complete = true;
				} else {
					this.phase = CircleRasterizer.STATE_DONE;
					complete = false;
				}
			}
			return complete;
		} else if (this.phase == 0) {
			this.phase = CircleRasterizer.STATE_FIRST;
			complete = this.fillCorners(tl, tr, bl, br);
			return complete;
		} else {
			this.fillCorners(tl, tr, bl, br);
			return true;
		}
	}
	
	private boolean fillCorners(Point tl, Point tr, Point bl, Point br) {
		int left = this.radiusX - this.xVal + this.origin.x;
		int top = this.radiusY - this.yVal + this.origin.y;
		int right = this.radiusX + this.xVal + this.adjustX + this.origin.x;
		int bottom = this.radiusY + this.yVal + this.adjustY + this.origin.y;
		
		tl.setPosition(left, top);
		tr.setPosition(right, top);
		bl.setPosition(left, bottom);
		br.setPosition(right, bottom);
		
		if (this.yVal <= 0) {
			this.phase = CircleRasterizer.STATE_INIT;
			return this.adjustY == 0 || top > bottom;
		}
		
		return false;
	}
}
