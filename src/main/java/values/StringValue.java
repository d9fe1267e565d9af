package values;

import app.data.ClipStack;
import app.graphics.ImageAsset;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 * Хранит ссылку на строку.
 */
public class StringValue extends Value
{
        /**
         * Тело метода записи. Записывает себя в поток.
         */
        @Override
        public void writeBody (ObjectWriter stream) throws IOException
        {
                // Writes only the name; subclasses add their own fields after it.
                stream.writeString(text);
        }
        
        /**
         * Тело метода чтения. Считывает себя из потока.
         */
        @Override
        public void readFrom (ObjectReader stream) throws IOException
        {
                text = stream.readString();
        }

        /**
         * Получение ширины прямоугольника, ограничивающего значение.
         */
        @Override
        public int measureWidth (FormatProvider format)
        {
              	// The width comes from the named image and is 0 when the cache has no such image.
              	ImageAsset image = Mine.cache.ResourceCache.INSTANCE.getImage(text);
		if (image != null)
          	  return image.getWidth();
		return 0;
        }

        /**
         * Рисует изображение так, что точка (x, y) приходится на середину
         * его нижнего края.
         */
        public final void draw (ClipStack canvas, int x, int y)
        {
              	// For example, a 40 by 20 image at (100, 50) is drawn from (80, 30). Nothing is
              	// drawn when there is no image.
              	ImageAsset image = Mine.cache.ResourceCache.INSTANCE.getImage(text);
		if (image != null)
          	  canvas.drawImage(text, image, x - image.getWidth() / 2, y - image.getHeight());
        }

        /**
         * Получение высоты прямоугольника, ограничивающего значение.
         */
        @Override
        public int measureHeight (FormatProvider format)
        {
              	ImageAsset image = Mine.cache.ResourceCache.INSTANCE.getImage(text);
		if (image != null)
          	  return image.getHeight();
		return 0;
        }

	@Override
	public boolean equals (Object obj)
	{
		if (obj == null)
			return false;
		// An exact class check, so a StringValue never equals an EmptyValue or a RectValue with
		// the same text.
		if (getClass() != obj.getClass())
			return false;
		final StringValue that = (StringValue)obj;
		// Two null texts count as equal.
		if (this.text == null)
			return that.text == null;
		return this.text.equals(that.text);
	}

	@Override
	public int hashCode ()
	{
		return text == null ? 0 : text.hashCode();
	}
        
	@Override
	public String toString()
        {
                return "CLASS{14}";
        }

        /**
         * Хранит имя изображения.
         */
        public String text;
        
        /**
         * Конструктор пустого экземпляра; данные считываются из потока.
         */
        public StringValue()
        {
        }

        /**
         * Конструктор информации для хранения в экземпляре.
         * @param text строка, которая будет храниться в экземпляре.
         */
       	public StringValue(String text)
        {
                this.text = text;
        }
}
