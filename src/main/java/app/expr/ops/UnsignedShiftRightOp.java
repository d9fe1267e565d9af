package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class UnsignedShiftRightOp extends BinaryOperation
{
	@Override
	public final void handle(Widget unit)
	{
		// The left result is captured before the right operand is evaluated, because both results
		// land in unit.result.
		left.handle(unit);
		Object firstVal = unit.result;
		
		right.handle(unit);
		Object secondVal = unit.result;
			
		// Java uses only the low 5 bits of the distance for an int and the low 6 bits for a long,
		// so shifting an int by 33 acts like shifting it by 1.
		if (firstVal instanceof IntValue)
		{
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					>>> ((IntValue)secondVal).value	
				);
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					>>> ((ByteValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					>>> ((ShortValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof LongValue)
			{
				// A long distance is cast to int first. The left operand is an int here, so the
				// shift is done in int width and only then widened.
				unit.result = new LongValue(
					((IntValue)firstVal).value
					>>> (int)((LongValue)secondVal).value	
				);
				return;	
			}
			if (secondVal instanceof FloatValue)
			{
				// A float distance is truncated toward zero before shifting, so 2.9 shifts by 2.
				unit.result = new FloatValue(
					((IntValue)firstVal).value
					>>> (int)((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		if (firstVal instanceof ByteValue)
		{
			if (secondVal instanceof ByteValue)	
			{
				// The byte is promoted to int with sign extension before >>>. For example, -1 >>>
				// 4 gives 268435455, not a small byte value.
				unit.result = new ByteValue(
					((ByteValue)firstVal).value 
					>>> ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((ByteValue)firstVal).value 
					>>> ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ShortValue(
					((ByteValue)firstVal).value 
					>>> ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((ByteValue)firstVal).value 
					>>> (int)((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((ByteValue)firstVal).value 
					>>> (int)((FloatValue)secondVal).value	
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
					>>> (int)((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					>>> ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					>>> ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					>>> ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((LongValue)firstVal).value
					>>> (int)((FloatValue)secondVal).value
				);	
				return;
			}
		}
		if (firstVal instanceof ShortValue)
		{
			if (secondVal instanceof ShortValue)
			{
				// Shorts sign-extend to int in the same way, so a negative short does not stay
				// within 16 bits after an unsigned shift.
				unit.result = new ShortValue(
					((ShortValue)firstVal).value
					>>> ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value
					>>> ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((ShortValue)firstVal).value
					>>> ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((ShortValue)firstVal).value
					>>> (int)((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((ShortValue)firstVal).value
					>>> (int)((FloatValue)secondVal).value
				);
				return;	
			}
		}
		// There is no branch for a Float left operand, so a Float on the left always reaches this
		// mismatch.
		throw new TypeMismatchException(firstVal, secondVal);
	}
	
	
	
			
	@Override
	public final String toString()
	{
		return left + ">>>" + right;
	}

}
