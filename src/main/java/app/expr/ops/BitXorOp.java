/*
 * Evaluates the left operand and then the right, each leaving its value in widget.result, then
 * dispatches on the pair of integral kinds and stores a new value of the wider kind in
 * widget.result. Both operands are fully evaluated before any kind is checked, so the right side's
 * effects happen even when the left value is already unusable.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Bitwise xor for the integral kinds only. FloatValue and any other operand throw
 * TypeMismatchException.
 */
public final class BitXorOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget widget)
	{
		// The left result is saved before the right side overwrites widget.result.
		left.handle(widget);
		final Object
				leftValue = widget.result;
		right.handle(widget);
		final Object
				rightValue = widget.result;
		// The outer test picks the left kind and the inner test the right kind; a left value
		// outside the four integral kinds throws here without the right kind being inspected.
		if (leftValue instanceof IntValue)
		{
			// An int left with a narrower right stays IntValue, and only a long right widens the
			// result to LongValue; for example IntValue 6 ^ ByteValue 3 gives IntValue 5.
			if (rightValue instanceof IntValue)
				widget.result = new IntValue(((IntValue)leftValue).value ^ ((IntValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new IntValue(((IntValue)leftValue).value ^ ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new IntValue(((IntValue)leftValue).value ^ ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new LongValue(((IntValue)leftValue).value ^ ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ByteValue)
		{
			// Byte with byte keeps ByteValue, while a short, int or long right promotes the result
			// to that kind, matching the mirrored branches in the other blocks.
			if (rightValue instanceof ByteValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value ^ ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new IntValue(((ByteValue)leftValue).value ^ ((IntValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new ShortValue(((ByteValue)leftValue).value ^ ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new LongValue(((ByteValue)leftValue).value ^ ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof LongValue)
		{
			// Any pairing that involves a long yields LongValue, whichever side the long is on.
			if (rightValue instanceof LongValue)
				widget.result = new LongValue(((LongValue)leftValue).value ^ ((LongValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new LongValue(((LongValue)leftValue).value ^ ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new LongValue(((LongValue)leftValue).value ^ ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new LongValue(((LongValue)leftValue).value ^ ((IntValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ShortValue)
		{
			if (rightValue instanceof ShortValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value ^ ((ShortValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value ^ ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new IntValue(((ShortValue)leftValue).value ^ ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new LongValue(((ShortValue)leftValue).value ^ ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else
			throw new TypeMismatchException(leftValue, rightValue);
	}

	@Override
	public final String toString()
	{
		// The two sides are joined with no parentheses added here, so any grouping in the printed
		// text depends on the operands' own toString.
		return left+"^"+right;
	}
}
