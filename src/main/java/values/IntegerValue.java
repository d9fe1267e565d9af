/*
 * A Value that holds one int code and takes its size from whatever value the FormatProvider maps
 * that code to, so measuring always goes through the provider. Instances built by readValue start
 * with code 0 until readFrom fills it. The private constructor serves the shared static instances.
 * Writing and reading move only the code, and equality and hash depend on it alone.
 */
package values;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 * Хранит целый код. Размеры берутся у значения, полученного по этому коду.
 */
public final class IntegerValue extends Value
{
        /**
         * Конструктор целого числа-кода.
         */
        protected IntegerValue()
        {
	}

        /**
         * Конструктор целого числа-кода.
         * @param code код, который будет храниться в экземпляре.
         */
        private IntegerValue(int code)
        {
		this.code = code;
        }

        /**
         * Получение ширины прямоугольника, ограничивающего значение.
         */
        @Override
        public final int measureWidth (FormatProvider format)
        {
		// Width is not stored: format.getValue(code) is looked up on each call and that value's
		// own measureWidth answers, so the result changes if the provider maps the code to another
		// value.
		return format.getValue(code).measureWidth(format);
        }

        /**
         * Получение высоты прямоугольника, ограничивающего значение.
         */
        @Override
        public final int measureHeight (FormatProvider format)
        {
                return format.getValue(code).measureHeight(format);
        }

	/**
	 * Writes exactly the int code; readFrom must read the same single int, or the stream falls out
	 * of step with the values that follow.
	 */
	@Override
	public final void writeBody (ObjectWriter os) throws IOException
	{
		os.writeInt(code);
	}

	@Override
	public final void readFrom (ObjectReader is) throws IOException
	{
		code = is.readInt();
	}

	@Override
	public final boolean equals (Object obj)
	{
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final IntegerValue that = (IntegerValue)obj;
		return this.code == that.code;
	}

	/**
	 * The hash is the code itself, matching equals, so readValue's cache finds an earlier
	 * IntegerValue with the same code and returns it.
	 */
	@Override
	public final int hashCode ()
	{
		return code;
	}

        @Override
        public final String toString()
        {
		return "CLASS{32}";
        }

        /**
         * Shared instances named by their code; these fields are public and not final, so code
         * that reassigns one changes what every later reader of that field gets.
         */
        public static Value type16 = new IntegerValue(16);
        public static Value type17 = new IntegerValue(17);
        public static Value type18 = new IntegerValue(18);
        public static Value type72 = new IntegerValue(72);
        public static Value type73 = new IntegerValue(73);
        public static Value type74 = new IntegerValue(74);

        public static Value type19 = new IntegerValue(19);
        public static Value type20 = new IntegerValue(20);
        public static Value type21 = new IntegerValue(21);
        public static Value type22 = new IntegerValue(22);
        private static Value type23 = new IntegerValue(23);
        public static Value type24 = new IntegerValue(24);
        public static Value type25 = new IntegerValue(25);
        public static Value type26 = new IntegerValue(26);
        public static Value type27 = new IntegerValue(27);
            public static Value type28 = new IntegerValue(28);
            public static Value type54 = new IntegerValue(54);
            public static Value type59 = new IntegerValue(59);
            public static Value type60 = new IntegerValue(60);
            public static Value type61 = new IntegerValue(61);
            public static Value type69 = new IntegerValue(69);
            public static Value type70 = new IntegerValue(70);

        public static Value type31 = new IntegerValue(31);
        public static Value type32 = new IntegerValue(32);
        public static Value type33 = new IntegerValue(33);
        public static Value type34 = new IntegerValue(34);

        /**
         * Names the controls use for the numbered values.
         */
        public static Value buttonNormal = type16;
        /**
         * Each alias holds the same object as its numbered field when the class initializes, for
         * example buttonHover is type17, so the two are identical; reassigning one field
         * afterwards does not change the other.
         */
        public static Value buttonHover = type17;
        public static Value buttonPressed = type18;
        public static Value toggleNormal = type19;
        public static Value toggleHover = type20;
        public static Value togglePressed = type21;
        public static Value toggleCheck = type22;
        public static Value toggleChecked = type24;
        public static Value textFieldNormal = type25;
        public static Value textFieldHover = type26;
        public static Value panelNormal = type27;
        public static Value panelHover = type28;
        public static Value marqueeTrack = type69;
        public static Value marqueeBar = type70;

	/**
	 * Целочисленный код для хранения в экземпляре.
	 */
	public int code;
}
