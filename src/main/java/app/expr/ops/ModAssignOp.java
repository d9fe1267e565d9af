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
	public final void handle(Widget unit)
	{
		// The left value is read before the right operand is evaluated, because both results are
		// written to unit.result.
		left.handle(unit);
		Object firstVal = unit.result;
		
		right.handle(unit);
		Object secondVal = unit.result;
			
		// the remainder is stored back into the left operand and keeps its type
		if (firstVal instanceof IntValue)
		{
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value %= (
					((IntValue)secondVal).value	
				));
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value %= (
					((ByteValue)secondVal).value	
				));
				return;	
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value %= (
					((ShortValue)secondVal).value
					)	
				);
				return;	
			}
			if (secondVal instanceof LongValue)
			{
				// The long divisor is cast to int before the remainder. A long such as 4294967296
				// becomes 0 and throws ArithmeticException.
				unit.result = new IntValue(
					((IntValue)firstVal).value %= (
					(int)((LongValue)secondVal).value
					)	
				);
				return;	
			}
			if (secondVal instanceof FloatValue)
			{
				// The float divisor is truncated to int, so 0.5 becomes 0 and throws
				// ArithmeticException instead of producing NaN.
				unit.result = new IntValue(
					((IntValue)firstVal).value %= 
					(int)((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		if (firstVal instanceof ByteValue)
		{
			if (secondVal instanceof ByteValue)	
			{
				unit.result = new ByteValue(
					((ByteValue)firstVal).value %= 
					((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				// The divisor is narrowed to byte first, so 300 becomes 44 and 256 becomes 0,
				// which throws.
				unit.result = new ByteValue(
					((ByteValue)firstVal).value %= 
					(byte)((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ByteValue(
					((ByteValue)firstVal).value %= 
					(byte)((ShortValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof LongValue)
			{
				// A long divisor is narrowed through int to byte, keeping only its low 8 bits.
				unit.result = new ByteValue(
					((ByteValue)firstVal).value %=
					(byte)(int)((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new ByteValue(
					((ByteValue)firstVal).value %= 
					(byte)(int)((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		if (firstVal instanceof LongValue)
		{
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value %= 
					((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value %= 
					((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value %= 
					((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value %= 
					((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				// The float divisor is truncated to long, so a fractional divisor below 1 throws
				// instead of giving a float remainder.
				unit.result = new LongValue(
					((LongValue)firstVal).value %= 
					(long)((FloatValue)secondVal).value
				);	
				return;
			}
		}
		if (firstVal instanceof ShortValue)
		{
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value %= 
					((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value %= 
					((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				// The divisor is narrowed to short, so 65536 becomes 0 and throws
				// ArithmeticException.
				unit.result = new ShortValue(
					((ShortValue)firstVal).value %= 
					(short)((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value %= 
					(short)(int)((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value %= 
					(short)(int)((FloatValue)secondVal).value
				);
				return;	
			}
		}
		if (firstVal instanceof FloatValue)
		{
			if (secondVal instanceof FloatValue)
			{
				// For a Float left operand, a zero divisor of any type yields NaN rather than
				// throwing.
				unit.result = new FloatValue(
					((FloatValue)firstVal).value %=
					((FloatValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value %= 
					((ByteValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value %= 
					((ShortValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof IntValue)
			{	
				unit.result = new FloatValue(
					((FloatValue)firstVal).value %= 
					((IntValue)secondVal).value
				);
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value %= 
					((LongValue)secondVal).value
				);	
				return;
			}
		}
		// Reached for unsupported types, including null operands.
		throw new TypeMismatchException(firstVal, secondVal);
	}
	
	@Override
	public final String toString()
	{
		return left + "%=" + right;
	}

}
