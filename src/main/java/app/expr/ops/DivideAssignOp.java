/*
 * Runs the left side, then the right side, and divides the left number by the right one,
 * converting the divisor toward the left kind first. The result kind always matches the left kind,
 * so a float divisor into an integral left is truncated rather than widening the result. A left or
 * right operand outside the five numeric kinds throws TypeMismatchException, but only after both
 * sides have run.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Divides in place. The compound assignment writes the quotient back into the lhs value object's
 * field, and a new value of the lhs kind is also placed in widget.result. Anything else holding that
 * lhs object sees the change.
 */
public final class DivideAssignOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget widget)
	{
		// The lhs is captured before the right side runs, because both sides report through
		// widget.result.
		left.handle(widget);
		final Object
				leftValue = widget.result;
		right.handle(widget);
		final Object
				rightValue = widget.result;
		// The compound operator narrows its result to the field's type implicitly, and each
		// divisor wider than the left kind is cast down explicitly before dividing.
		if (leftValue instanceof IntValue)
		{
			// Casting a long divisor to int keeps only its low 32 bits, so LongValue 4294967298
			// divides as 2, and a float divisor truncates toward zero, so 10 /= 2.9 gives 5; a
			// float between -1 and 1 becomes 0, and integer division by zero throws
			// ArithmeticException before the field is written.
			if (rightValue instanceof IntValue)
				widget.result = new IntValue(((IntValue)leftValue).value /= ((IntValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new IntValue(((IntValue)leftValue).value /= ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new IntValue(((IntValue)leftValue).value /= ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new IntValue(((IntValue)leftValue).value /= (int)((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new IntValue(((IntValue)leftValue).value /= (int)((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ByteValue)
		{
			// Divisors are narrowed to byte first, so IntValue 300 becomes 44 and ByteValue 88 /=
			// 300 leaves 2, while a divisor such as 256 narrows to 0 and throws
			// ArithmeticException.
			if (rightValue instanceof ByteValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value /= ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value /= (byte)((IntValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value /= (byte)((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value /= (byte)(int)((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new ByteValue(((ByteValue)leftValue).value /= (byte)(int)((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof LongValue)
		{
			// A float divisor into a long left is cast to long, truncating toward zero.
			if (rightValue instanceof LongValue)
				widget.result = new LongValue(((LongValue)leftValue).value /= ((LongValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new LongValue(((LongValue)leftValue).value /= ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new LongValue(((LongValue)leftValue).value /= ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new LongValue(((LongValue)leftValue).value /= ((IntValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new LongValue(((LongValue)leftValue).value /= (long)((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ShortValue)
		{
			// A short left follows the byte rules with short as the narrowing target, and long or
			// float divisors pass through int on the way.
			if (rightValue instanceof ShortValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value /= ((ShortValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value /= ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value /= (short)((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value /= (short)(int)((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new ShortValue(((ShortValue)leftValue).value /= (short)(int)((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof FloatValue)
		{
			// Floating division does not throw on a zero divisor; it gives an infinity or NaN,
			// which is written back like any other quotient.
			if (rightValue instanceof FloatValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value /= ((FloatValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value /= ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value /= ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value /= ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new FloatValue(((FloatValue)leftValue).value /= ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else
			throw new TypeMismatchException(leftValue, rightValue);
	}

	@Override
	public final String toString()
	{
		// Prints the operand texts around /= with no grouping added here.
		return left+"/="+right;
	}
}
