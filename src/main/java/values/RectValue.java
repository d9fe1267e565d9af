package values;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 * Хранит строку с именем изображения, четыре размера и код.
 */
public final class RectValue extends StringValue
{
        /**
         * Тело метода записи: строка, размеры и код.
         */
        @Override
        public final void writeBody (ObjectWriter stream) throws IOException
        {
                // The name comes first, then four ints in a fixed order that readFrom mirrors.
                super.writeBody(stream);
                stream.writeInt(this.marginLeft);
                stream.writeInt(this.marginRight);
                stream.writeInt(this.marginTop);
                stream.writeInt(this.marginBottom);
                stream.writeInt(this.tag);
        }

        /**
         * Тело метода чтения: строка, размеры и код.
         */
        @Override
        public final void readFrom (ObjectReader stream) throws IOException
        {
                // Must read in exactly the order writeBody writes.
                super.readFrom(stream);
                this.marginLeft = stream.readInt();
                this.marginRight = stream.readInt();
                this.marginTop = stream.readInt();
                this.marginBottom = stream.readInt();
                this.tag = stream.readInt();
        }

        /**
         * Ширина: сумма marginLeft и marginRight.
         */
        @Override
        public final int measureWidth (FormatProvider format)
        {
                // For example, marginLeft = 10 and marginRight = 6 give 16; the sum of two ints can
                // overflow.
                return this.marginLeft + this.marginRight;
        }

        /**
         * Высота: сумма marginTop и marginBottom.
         */
        @Override
        public final int measureHeight (FormatProvider format)
        {
                return this.marginTop + this.marginBottom;
        }

        /**
         * Equality is inherited and compares only class and text, so readValue's cache treats
         * rects with the same name as one value. The +2 separates this hash from a StringValue
         * with the same text.
         */
        @Override
        public final int hashCode ()
        {
                return (text == null ? 0 : text.hashCode()) + 2;
        }

        @Override
        public final String toString()
        {
                return "CLASS{10}";
        }

        public int marginLeft;
        
        public int marginRight;

        public int marginTop;

        public int marginBottom;

        /**
         * Код.
         */
        private int tag;

        /**
         * Пустой экземпляр; данные считываются из потока.
         */
        public RectValue()
        {
        }

        /**
         * Конструктор данных для хранения в экземпляре.
         * @param text имя.
         * @param tag код.
         * @param marginLeft первая часть ширины.
         * @param marginRight вторая часть ширины.
         * @param marginTop первая часть высоты.
         * @param marginBottom вторая часть высоты.
         */
        public RectValue (String text, int tag, int marginLeft, int marginRight, int marginTop, int marginBottom)
        {
                super(text);

                // tag is written and read with the rest but takes no part in equals or size.
                this.tag = tag;

                this.marginLeft = marginLeft;
                this.marginRight = marginRight;
                this.marginTop = marginTop;
                this.marginBottom = marginBottom;
		
		this.flags = 0;
        }

	private int flags = 0;
}
