/*
 * A tween with no animation: each update moves current straight to target.
 */
package app.tween;

public final class SnapTween extends AbstractTween
{
	@Override
	protected final void update()
	{
		this.currentX = this.targetX;
		this.currentY = this.targetY;
	}
	@Override
	public final String toString()
	{
		return "CLASS{20}";
	}
}
