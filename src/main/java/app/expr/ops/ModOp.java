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
	public final void handle(Widget unit)
	{
		// Left is evaluated before right, and both write their result into unit.result, so the left
		// value must be captured here before the right operand overwrites it.
		left.handle(unit);
		Object firstVal = unit.result;
		
		right.handle(unit);
		Object secondVal = unit.result;
			
		// The result takes the wider of the two operand types, with Float widest. Integer
		// remainder by zero throws ArithmeticException, while a Float divisor of zero gives NaN.
		if (firstVal instanceof IntValue)
		{
			if (secondVal instanceof IntValue)
			{
				// The sign follows the dividend, so -7 % 3 is -1 and 7 % -3 is 1.
				// Integer.MIN_VALUE % -1 is 0 and does not throw.
				unit.result = new IntValue(
					((IntValue)firstVal).value
					% ((IntValue)secondVal).value	
				);
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					% ((ByteValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					% ((ShortValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof LongValue)
			{
				// The int is widened to long before the remainder, so the result is exact for any
				// long divisor.
				unit.result = new LongValue(
					((IntValue)firstVal).value
					% ((LongValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof FloatValue)
			{
				// The int is converted to float first, so dividends above 2^24 may lose low digits
				// before the remainder is taken.
				unit.result = new FloatValue(
					((IntValue)firstVal).value
					% ((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		if (firstVal instanceof ByteValue)
		{
			if (secondVal instanceof ByteValue)	
			{
				// Java promotes both bytes to int before applying %, so the expression is an int
				// even though it is wrapped in a ByteValue.
				unit.result = new ByteValue(
					((ByteValue)firstVal).value 
					% ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((ByteValue)firstVal).value 
					% ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ShortValue(
					((ByteValue)firstVal).value 
					% ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((ByteValue)firstVal).value 
					% ((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((ByteValue)firstVal).value 
					% ((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		if (firstVal instanceof LongValue)
		{
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					% ((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					% ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					% ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					% ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((LongValue)firstVal).value
					% ((FloatValue)secondVal).value
				);	
				return;
			}
		}
		if (firstVal instanceof ShortValue)
		{
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value
					% ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value
					% ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((ShortValue)firstVal).value
					% ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((ShortValue)firstVal).value
					% ((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((ShortValue)firstVal).value
					% ((FloatValue)secondVal).value
				);
				return;	
			}
		}
		// A Float left operand is handled only here. Any other combination falls through to the
		// mismatch below.
		if (firstVal instanceof FloatValue)
		{
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					% ((FloatValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					% ((ByteValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					% ((ShortValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof IntValue)
			{	
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					% ((IntValue)secondVal).value
				);
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					% ((LongValue)secondVal).value
				);	
				return;
			}
		}
		// Reached for any operand type outside the numeric set, including null, because instanceof
		// is false for null.
		throw new TypeMismatchException(firstVal, secondVal);
	}
	

	@Override
	public final String toString()
	{
		return left + "%" + right;
	}

}
