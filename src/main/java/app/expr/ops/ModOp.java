/*
 * Computes the remainder of two operands without changing either one. left and right are evaluated
 * in order through the shared Widget, and widget.result is replaced by a new value object. As with
 * addition, the result takes the wider operand's kind in the order ByteValue, ShortValue,
 * IntValue, LongValue, FloatValue. Only these five numeric kinds are accepted. A StringValue, null
 * or any other pairing reaches TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class ModOp extends BinaryOperation
{
	@Override
	public final void handle(Widget widget)
	{
		// Left is evaluated before right, and both write their result into widget.result, so the left
		// value must be captured here before the right operand overwrites it.
		left.handle(widget);
		Object leftValue = widget.result;
		
		right.handle(widget);
		Object rightValue = widget.result;
			
		// The sign of Java's % follows the left operand: -7 % 3 gives -1, and 7 % -3 gives 1. A
		// zero divisor throws ArithmeticException for integral operands and gives NaN for floating
		// ones.
		if (leftValue instanceof IntValue)
		{
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					% ((IntValue)rightValue).value	
				);
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					% ((ByteValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					% ((ShortValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof LongValue)
			{
				// An int dividend with a long divisor yields LongValue. For example, 10 % 4L gives
				// LongValue 2.
				widget.result = new LongValue(
					((IntValue)leftValue).value
					% ((LongValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof FloatValue)
			{
				// Mixed with FloatValue, the remainder keeps its fraction: 7 % 2.5 gives
				// FloatValue 2.0.
				widget.result = new FloatValue(
					((IntValue)leftValue).value
					% ((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		// Plain if blocks suffice because each matched pair returns. An unmatched right fails
		// every later type test and falls through to the throw.
		if (leftValue instanceof ByteValue)
		{
			if (rightValue instanceof ByteValue)	
			{
				widget.result = new ByteValue(
					((ByteValue)leftValue).value 
					% ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((ByteValue)leftValue).value 
					% ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				// Byte with short gives ShortValue, and short with byte below does too. Pairs that
				// involve IntValue or wider kinds take the wider kind.
				widget.result = new ShortValue(
					((ByteValue)leftValue).value 
					% ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((ByteValue)leftValue).value 
					% ((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((ByteValue)leftValue).value 
					% ((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		if (leftValue instanceof LongValue)
		{
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					% ((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					% ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					% ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					% ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((LongValue)leftValue).value
					% ((FloatValue)rightValue).value
				);	
				return;
			}
		}
		if (leftValue instanceof ShortValue)
		{
			if (rightValue instanceof ShortValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value
					% ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value
					% ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((ShortValue)leftValue).value
					% ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((ShortValue)leftValue).value
					% ((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((ShortValue)leftValue).value
					% ((FloatValue)rightValue).value
				);
				return;	
			}
		}
		// FloatValue on the left always yields FloatValue. For example, 5.5 % 2 gives 1.5.
		if (leftValue instanceof FloatValue)
		{
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					% ((FloatValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					% ((ByteValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					% ((ShortValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof IntValue)
			{	
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					% ((IntValue)rightValue).value
				);
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					% ((LongValue)rightValue).value
				);	
				return;
			}
		}
		// Reached for non-numeric operands on either side, including StringValue, which ModOp does
		// not concatenate.
		throw new TypeMismatchException(leftValue, rightValue);
	}
	

	@Override
	public final String toString()
	{
		// No parentheses are added, so an AddOp as the left operand prints as a+b%c. That is the
		// same text an AddOp with a ModOp on its right prints.
		return left + "%" + right;
	}

}
