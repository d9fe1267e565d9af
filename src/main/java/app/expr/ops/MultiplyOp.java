package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Multiplies any two numeric kinds. The result kind is the wider operand, with float ranked above
 * long, except where noted. Neither operand object is modified.
 */
public final class MultiplyOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget widget)
	{
		// Both sides report through widget.link, so leftValue is captured before right runs.
		left.handle(widget);
		final Object
				leftValue = widget.link;
		right.handle(widget);
		final Object
				rightValue = widget.link;
		if (leftValue instanceof IntValue)
		{
			// Products of int-sized operands are computed in 32 bits and wrap silently. For
			// example, 65536 * 65536 gives 0.
			if (rightValue instanceof IntValue)
				widget.link = new IntValue(((IntValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.link = new IntValue(((IntValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.link = new IntValue(((IntValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.link = new LongValue(((IntValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.link = new FloatValue(((IntValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ByteValue)
		{
			if (rightValue instanceof ByteValue)
				widget.link = new ByteValue(((ByteValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.link = new IntValue(((ByteValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.link = new ShortValue(((ByteValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.link = new LongValue(((ByteValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.link = new FloatValue(((ByteValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof LongValue)
		{
			if (rightValue instanceof LongValue)
				widget.link = new LongValue(((LongValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.link = new LongValue(((LongValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.link = new LongValue(((LongValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.link = new LongValue(((LongValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.link = new FloatValue(((LongValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ShortValue)
		{
			if (rightValue instanceof ShortValue)
				widget.link = new ShortValue(((ShortValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.link = new ShortValue(((ShortValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.link = new IntValue(((ShortValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.link = new LongValue(((ShortValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.link = new FloatValue(((ShortValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof FloatValue)
		{
			if (rightValue instanceof FloatValue)
				widget.link = new FloatValue(((FloatValue)leftValue).value * ((FloatValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.link = new FloatValue(((FloatValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.link = new FloatValue(((FloatValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.link = new FloatValue(((FloatValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.link = new FloatValue(((FloatValue)leftValue).value * ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else
			throw new TypeMismatchException(leftValue, rightValue);
	}

	@Override
	public final String toString()
	{
		return left+"*"+right;
	}
}
