/*
 * Evaluates left then right, widens the two numbers to a common type by Java's numeric promotion,
 * and stores a new BooleanValue with the outcome of ==. The comparison is symmetric: each mirrored
 * pair of branches, such as ByteValue against LongValue and LongValue against ByteValue, gives the
 * same answer for the same numbers. Both operands run before any kind is checked, so a mismatch is
 * reported only after both sides' effects have happened.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Compares two numeric operands of any mix of the five numeric kinds and leaves a BooleanValue in
 * widget.result. Booleans and any other operand kind are rejected.
 */
public final class EqualityOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget widget)
	{
		// Each operand writes its result into widget.result. The left result must be read out before
		// the right side runs, or it would be overwritten.
		left.handle(widget);
		final Object
				leftValue = widget.result;
		right.handle(widget);
		final Object
				rightValue = widget.result;
		// Byte, short and int values compare after widening to int, so ByteValue 5 equals IntValue
		// 5; an int against a long widens to long, and an int against a FloatValue is converted to
		// the floating type, where a very large int may round to equal a nearby float.
		if (leftValue instanceof IntValue)
		{
			// Every row lists all five numeric kinds on the right. Adding a kind means adding a
			// branch here and a new outer block, or that pairing falls through to
			// TypeMismatchException.
			if (rightValue instanceof IntValue)
				widget.result = new BooleanValue(((IntValue)leftValue).value == ((IntValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new BooleanValue(((IntValue)leftValue).value == ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new BooleanValue(((IntValue)leftValue).value == ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new BooleanValue(((IntValue)leftValue).value == ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new BooleanValue(((IntValue)leftValue).value == ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ByteValue)
		{
			// Byte against short, int or long compares exact values, since each of these widenings
			// keeps the number unchanged.
			if (rightValue instanceof ByteValue)
				widget.result = new BooleanValue(((ByteValue)leftValue).value == ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new BooleanValue(((ByteValue)leftValue).value == ((IntValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new BooleanValue(((ByteValue)leftValue).value == ((ShortValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new BooleanValue(((ByteValue)leftValue).value == ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new BooleanValue(((ByteValue)leftValue).value == ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof LongValue)
		{
			// Against a FloatValue the long is converted to the floating type and may round, so
			// LongValue 9007199254740993 equals FloatValue 9007199254740992.
			if (rightValue instanceof LongValue)
				widget.result = new BooleanValue(((LongValue)leftValue).value == ((LongValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new BooleanValue(((LongValue)leftValue).value == ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new BooleanValue(((LongValue)leftValue).value == ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new BooleanValue(((LongValue)leftValue).value == ((IntValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new BooleanValue(((LongValue)leftValue).value == ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof ShortValue)
		{
			// Short compares against the narrower byte and the wider int or long without any loss.
			if (rightValue instanceof ShortValue)
				widget.result = new BooleanValue(((ShortValue)leftValue).value == ((ShortValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new BooleanValue(((ShortValue)leftValue).value == ((ByteValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new BooleanValue(((ShortValue)leftValue).value == ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new BooleanValue(((ShortValue)leftValue).value == ((LongValue)rightValue).value);
			else if (rightValue instanceof FloatValue)
				widget.result = new BooleanValue(((ShortValue)leftValue).value == ((FloatValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else if (leftValue instanceof FloatValue)
		{
			// Floating equality follows IEEE rules: a NaN operand makes the result false even
			// against another NaN, and 0.0 equals -0.0.
			if (rightValue instanceof FloatValue)
				widget.result = new BooleanValue(((FloatValue)leftValue).value == ((FloatValue)rightValue).value);
			else if (rightValue instanceof ByteValue)
				widget.result = new BooleanValue(((FloatValue)leftValue).value == ((ByteValue)rightValue).value);
			else if (rightValue instanceof ShortValue)
				widget.result = new BooleanValue(((FloatValue)leftValue).value == ((ShortValue)rightValue).value);
			else if (rightValue instanceof IntValue)
				widget.result = new BooleanValue(((FloatValue)leftValue).value == ((IntValue)rightValue).value);
			else if (rightValue instanceof LongValue)
				widget.result = new BooleanValue(((FloatValue)leftValue).value == ((LongValue)rightValue).value);
			else
				throw new TypeMismatchException(leftValue, rightValue);
		}
		else
			throw new TypeMismatchException(leftValue, rightValue);
	}

	@Override
	public final String toString()
	{
		// The output is the two operand texts around == with no grouping added, so nested
		// operators print without parentheses from this class.
		return left+"=="+right;
	}
}
