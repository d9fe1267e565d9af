/*
 * Implements remainder-assignment. Both operands are evaluated in order through the shared Widget,
 * and a compound %= writes the remainder into the left operand's value object. A new value object
 * carrying the same number then becomes widget.result. The result kind always matches the left
 * operand. A wider right operand is cast down to the left's kind first, so a fractional divisor is
 * truncated toward zero. StringValue operands and any pairing not listed throw
 * TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class ModAssignOp extends BinaryOperation
{
	@Override
	public final void handle(Widget widget)
	{
		// The left value is read before the right operand is evaluated, because both results are
		// written to widget.result.
		left.handle(widget);
		Object leftValue = widget.result;
		
		right.handle(widget);
		Object rightValue = widget.result;
			
		// the remainder is stored back into the left operand and keeps its type
		if (leftValue instanceof IntValue)
		{
			// Because leftValue itself is mutated, the left operand's object holds the remainder
			// after this call. widget.result gets a separate object with the same number.
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value %= (
					((IntValue)rightValue).value	
				));
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value %= (
					((ByteValue)rightValue).value	
				));
				return;	
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value %= (
					((ShortValue)rightValue).value
					)	
				);
				return;	
			}
			if (rightValue instanceof LongValue)
			{
				// The long divisor is cut to int first and keeps only its low 32 bits. 4294967301L
				// becomes 5, so 17 %= it gives 2.
				widget.result = new IntValue(
					((IntValue)leftValue).value %= (
					(int)((LongValue)rightValue).value
					)	
				);
				return;	
			}
			if (rightValue instanceof FloatValue)
			{
				// The (int) cast truncates toward zero, so 10 %= 3.7 divides by 3 and leaves 1. A
				// divisor such as 0.5 becomes 0.
				widget.result = new IntValue(
					((IntValue)leftValue).value %= 
					(int)((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		// Plain if blocks behave like else-if here because every matched pair returns. An
		// unmatched right falls through the later type tests, which all fail, and reaches the
		// throw.
		if (leftValue instanceof ByteValue)
		{
			if (rightValue instanceof ByteValue)	
			{
				widget.result = new ByteValue(
					((ByteValue)leftValue).value %= 
					((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				// The int divisor is narrowed to byte before the remainder. 300 becomes 44, so 100
				// %= 300 gives 12.
				widget.result = new ByteValue(
					((ByteValue)leftValue).value %= 
					(byte)((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new ByteValue(
					((ByteValue)leftValue).value %= 
					(byte)((ShortValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof LongValue)
			{
				// The long divisor goes through int and then byte, and each step keeps only the
				// low bits.
				widget.result = new ByteValue(
					((ByteValue)leftValue).value %=
					(byte)(int)((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new ByteValue(
					((ByteValue)leftValue).value %= 
					(byte)(int)((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		if (leftValue instanceof LongValue)
		{
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value %= 
					((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value %= 
					((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value %= 
					((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value %= 
					((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				// The (long) cast truncates the float divisor toward zero. For example, 9 %= 2.9
				// divides by 2 and leaves 1.
				widget.result = new LongValue(
					((LongValue)leftValue).value %= 
					(long)((FloatValue)rightValue).value
				);	
				return;
			}
		}
		if (leftValue instanceof ShortValue)
		{
			if (rightValue instanceof ShortValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value %= 
					((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value %= 
					((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				// The int divisor is narrowed to short, keeping its low 16 bits, before the
				// remainder is taken.
				widget.result = new ShortValue(
					((ShortValue)leftValue).value %= 
					(short)((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value %= 
					(short)(int)((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value %= 
					(short)(int)((FloatValue)rightValue).value
				);
				return;	
			}
		}
		if (leftValue instanceof FloatValue)
		{
			if (rightValue instanceof FloatValue)
			{
				// Only the FloatValue-left group keeps fractional divisors. For example, 7.5 %=
				// 2.0 gives 1.5.
				widget.result = new FloatValue(
					((FloatValue)leftValue).value %=
					((FloatValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value %= 
					((ByteValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value %= 
					((ShortValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof IntValue)
			{	
				widget.result = new FloatValue(
					((FloatValue)leftValue).value %= 
					((IntValue)rightValue).value
				);
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value %= 
					((LongValue)rightValue).value
				);	
				return;
			}
		}
		// Reached for StringValue operands, nulls and any right kind outside the five numeric
		// kinds.
		throw new TypeMismatchException(leftValue, rightValue);
	}
	
	@Override
	public final String toString()
	{
		// Operands are printed as-is around %= with no parentheses.
		return left + "%=" + right;
	}

}
