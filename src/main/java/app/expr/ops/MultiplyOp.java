/*
 * Evaluates the left and then the right operand, multiplies the two numbers and stores a new value
 * object in widget.result whose kind is the wider of the two, ranked byte, short, int, long,
 * float. Both sides are evaluated before any kind check, so TypeMismatchException for a
 * non-numeric operand comes after both sides' effects. The mirrored blocks give the same result
 * kind for the same pair in either order.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class MultiplyOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget widget)
	{
		// Both sides report through widget.result, so leftValue is captured before right runs.
		left.handle(widget);
		final Object
				leftValue = widget.result;
		right.handle(widget);
		final Object
				rightValue = widget.result;
		// The outer test picks the left kind and the inner one the right kind; a left outside the
		// five numeric kinds throws without the right kind being inspected.
		if (leftValue instanceof IntValue)
		{
			// An int times byte, short or int is done in 32-bit arithmetic and wraps on overflow,
			// so IntValue 65536 * IntValue 65536 gives IntValue 0; a long right moves the multiply
			// to 64-bit arithmetic.
			if (rightValue instanceof IntValue)
				widget.result = new IntValue(((IntValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new IntValue(((IntValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new IntValue(((IntValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new LongValue(((IntValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new FloatValue(((IntValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ByteValue)
		{
			// Java promotes byte and short operands to int, so ByteValue 100 * ByteValue 100 is
			// computed as the int 10000 and handed to the ByteValue constructor unchanged; the
			// same holds for the short products in the block below.
			if (rightValue instanceof ByteValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new IntValue(((ByteValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new ShortValue(((ByteValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new LongValue(((ByteValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new FloatValue(((ByteValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof LongValue)
		{
			// A long left keeps 64-bit arithmetic for all integral rights and wraps on overflow;
			// only a float right switches to floating arithmetic.
			if (rightValue instanceof LongValue)
				widget.result = new LongValue(((LongValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new LongValue(((LongValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new LongValue(((LongValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new LongValue(((LongValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new FloatValue(((LongValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ShortValue)
		{
			// Short with short or byte stays ShortValue, while int, long and float rights widen
			// the result kind.
			if (rightValue instanceof ShortValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new IntValue(((ShortValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new LongValue(((ShortValue)leftValue).value * ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new FloatValue(((ShortValue)leftValue).value * ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof FloatValue)
		{
			// A float left always gives FloatValue; a long right is converted to the floating type
			// and may lose low digits before multiplying.
			if (rightValue instanceof FloatValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value * ((FloatValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value * ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value * ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value * ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value * ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else
			throw new TypeMismatchException(leftValue, rightValue);
	}

	@Override
	public final String toString()
	{
		// Prints the two operand texts around * with no parentheses added here.
		return left+"*"+right;
	}
}
