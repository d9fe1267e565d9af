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
                stream.writeInt(this.width1);
                stream.writeInt(this.width2);
                stream.writeInt(this.height1);
                stream.writeInt(this.height2);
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
                this.width1 = stream.readInt();
                this.width2 = stream.readInt();
                this.height1 = stream.readInt();
                this.height2 = stream.readInt();
                this.tag = stream.readInt();
        }

        /**
         * Ширина: сумма width1 и width2.
         */
        @Override
        public final int measureWidth (FormatProvider format)
        {
                // For example, width1 = 10 and width2 = 6 give 16; the sum of two ints can
                // overflow.
                return this.width1 + this.width2;
        }

        /**
         * Высота: сумма height1 и height2.
         */
        @Override
        public final int measureHeight (FormatProvider format)
        {
                return this.height1 + this.height2;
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

        public int width1;
        
        public int width2;

        public int height1;

        public int height2;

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
         * @param width1 первая часть ширины.
         * @param width2 вторая часть ширины.
         * @param height1 первая часть высоты.
         * @param height2 вторая часть высоты.
         */
        public RectValue (String text, int tag, int width1, int width2, int height1, int height2)
        {
                super(text);

                // tag is written and read with the rest but takes no part in equals or size.
                this.tag = tag;

                this.width1 = width1;
                this.width2 = width2;
                this.height1 = height1;
                this.height2 = height2;
		
		this.flags = 0;
        }

	private int flags = 0;
}
