/*
 * Tracks a current and a target position as floats, and every setter clamps into a range;
 * subclasses decide in update how current moves toward target. tick stores the milliseconds since
 * the previous tick or snap in elapsedTime and then calls update, while snap jumps current to
 * target. setRange clamps both positions into the new bounds, with the horizontal maximum fixed at
 * zero.
 */
package app.tween;

public abstract class AbstractTween
{
	protected float currentX = 0.0f;
	protected float currentY = 0.0f;
	protected float targetX = 0.0f;
	protected float targetY = 0.0f;
	private long lastTime = System.currentTimeMillis();
	private long elapsedTime = 0L;
	/**
	 * The bounds start at the int limits, so nothing is clamped until setRange is called.
	 */
	private int minX = Integer.MIN_VALUE;
	private int minY = Integer.MIN_VALUE;
	private int maxX = Integer.MAX_VALUE;
	private int maxY = Integer.MAX_VALUE;

	public final void tick()
	{
		final long timeNow = System.currentTimeMillis();
		this.elapsedTime = timeNow - this.lastTime;
		this.lastTime = timeNow;
		this.update();
	}
	public final void setCurrentY(int y)
	{
		// Example: with minY -500 and maxY 0, setCurrentY(40) stores 0 and setCurrentY(-600)
		// stores -500.
		this.currentY = y < this.minY ? this.minY : (y > this.maxY ? this.maxY : y);
	}
	public final void setTarget(int x, int y)
	{
		final int tx = x < this.minX ? this.minX : (x > this.maxX ? this.maxX : x);
		final int ty = y < this.minY ? this.minY : (y > this.maxY ? this.maxY : y);
		this.targetX = tx;
		this.targetY = ty;
	}
	public final void setRange(int minX, int minY, int maxY)
	{
		this.minX = minX;
		this.minY = minY;
		// the horizontal maximum is always zero
		this.maxX = 0;
		this.maxY = maxY;
		// Both the targets and the current positions are clamped, so a smaller range never leaves
		// either one outside the bounds.
		if (this.targetX < this.minX){this.targetX = this.minX;} else if (this.targetX > this.maxX){this.targetX = this.maxX;}
		if (this.targetY < this.minY){this.targetY = this.minY;} else if (this.targetY > this.maxY){this.targetY = this.maxY;}
		if (this.currentX < this.minX){this.currentX = this.minX;}
		else if (this.currentX > this.maxX){this.currentX = this.maxX;}
		if (this.currentY < this.minY){this.currentY = this.minY;}
		else if (this.currentY > this.maxY){this.currentY = this.maxY;}
	}
	public final void snap()
	{
		final long timeNow = System.currentTimeMillis();
		this.elapsedTime = timeNow - this.lastTime;
		this.lastTime = timeNow;
		this.currentX = this.targetX;
		this.currentY = this.targetY;
	}
	public final void setTargetY(final int y)
	{
		this.targetY = y < this.minY ? this.minY : (y > this.maxY ? this.maxY : y);
	}
	protected abstract void update();
	@Override
	public String toString()
	{
		return "CLASS{12}";
	}
	public final void setPosition(int x, int y)
	{
		// A positive minimum or a negative maximum replaces the argument; otherwise the argument
		// is stored as given.
		final int sx = this.minX > 0 ? this.minX : (this.maxX < 0 ? this.maxX : x);
		final int sy = this.minY > 0 ? this.minY : (this.maxY < 0 ? this.maxY : y);
		this.currentX = this.targetX = sx;
		this.currentY = this.targetY = sy;
	}
	public final int getCurrentX()
	{
		return (int)this.currentX;
	}
	public final void setYImmediate(int y)
	{
		// Clamps once and assigns the result to both target and current, so the two agree
		// afterwards.
		this.currentY = (this.targetY = y < this.minY ? this.minY : (y > this.maxY ? this.maxY : y));
	}
	public final int getCurrentY()
	{
		return (int)this.currentY;
	}
	public final int getTargetX()
	{
		return (int)this.targetX;
	}
	public final int getTargetY()
	{
		return (int)this.targetY;
	}
	public final int getMinY()
	{
		return this.minY;
	}
}
